/*
 * Sends the user's profile fields to the user endpoint as one update request and reports success
 * or failure to PersonalInformationActivity's handler. The constructor copies each needed field
 * out of the Account, so later reassignments on that Account do not change the request. run then
 * calls loadServer, which builds an ordered Parameter list, turns it into a query string with
 * URLHelper and issues an HTTP GET. Result-code "0" sends 16; anything else, including any
 * exception during the request or parsing, sends an empty 15.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.PersonalInformationActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonalSettingUpdateRunnable implements BaseRunnable {

    private static final String TAG = "PSUR";

    private PersonalInformationActivity activity;

    /**
     * cmdType is fixed at "upd" and goes out as the cmd parameter; nothing in this class changes
     * it.
     */
    private String cmdType = "upd";

    private String user_id;

    private String nick_name;

    private String real_name;

    /**
     * sex and card_type are ints and go out as their decimal text, e.g. sex 1 becomes "1".
     */
    private int sex;

    private String birthday;

    private String province;

    private String city;

    private int    card_type;

    private String card_num;

    private String address;

    private String postalcode;

    private String email;

    private String clothesSize;

    private String shoeSize;

    private String autoGraph;


    public PersonalSettingUpdateRunnable(PersonalInformationActivity activity, Account account) {

        this.activity = activity;

        this.user_id = account.userId;
        this.nick_name = account.nickName;
        this.real_name = account.real_name;
        this.sex = account.sex;
        this.birthday = account.birthday ;
        this.province = account.province ;
        this.city =account.city ;
        this.card_type = account.card_type ;
        this.card_num= account.card_number ;
        this.address=account.address ;
        this.postalcode = account.postalcode ;
        this.email =account.email ;
        this.clothesSize = account.clothesSize;
        this.shoeSize = account.shoeSize ;
        this.autoGraph = account.autograph ;


    }

    @Override
    public void run() {

        loadServer();

    }

    @Override
    public void loadLocal() {
    }

    @Override
    public void loadServer() {
        // Each Parameter is a fresh object added in a fixed order: Action=user and cmd first, then
        // the profile fields. Some wire names differ from the field names, e.g. card_num goes out
        // as card_number and clothesSize as clothes_size.
        List<Parameter> params = new ArrayList<Parameter>();
        Parameter p = new Parameter();
        p.setName("Action");
        p.setValue("user");
        params.add(p);

        p = new Parameter();
        p.setName("cmd");
        p.setValue(cmdType);
        params.add(p);

        p = new Parameter();
        p.setName("nick_name");
        p.setValue(nick_name);
        params.add(p);

        p = new Parameter();
        p.setName("real_name");
        p.setValue(real_name);
        params.add(p);

        p = new Parameter();
        p.setName("sex");
        // Integer.valueOf(...).toString() turns the int into its decimal text, so an unset 0 is
        // sent as "0" rather than left out.
        p.setValue(Integer.valueOf(sex).toString());
        params.add(p);

        p = new Parameter();
        p.setName("birthday");
        p.setValue(birthday);
        params.add(p);

        p = new Parameter();
        p.setName("province");
        p.setValue(province);
        params.add(p);

        p = new Parameter();
        p.setName("city");
        p.setValue(city);
        params.add(p);

        p = new Parameter();
        p.setName("card_type");
        p.setValue(Integer.valueOf(card_type).toString());
        params.add(p);

        p = new Parameter();
        p.setName("card_number");
        p.setValue(card_num);
        params.add(p);

        p = new Parameter();
        p.setName("address");
        p.setValue(address);
        params.add(p);

        p = new Parameter();
        p.setName("postalcode");
        p.setValue(postalcode);
        params.add(p);

        p = new Parameter();
        p.setName("email");
        p.setValue(email);
        params.add(p);

        p = new Parameter();
        p.setName("clothes_size");
        p.setValue(clothesSize);
        params.add(p);

        p = new Parameter();
        p.setName("shoe_size");
        p.setValue(shoeSize);
        params.add(p);

        p = new Parameter();
        p.setName("autograph");
        p.setValue(autoGraph);
        params.add(p);


        // All sixteen parameters become one query string here, which the GET below sends to
        // URLHelper.HOST_USER.
        String paramsString = URLHelper.getParamsString(activity, params, true);
        HttpClient client = new HttpClient();
        // One try covers the request, the logging and the parsing, so a network error, an
        // unparsable reply or a missing key all end in message 15.
        try {
            String ret = client.httpGet(URLHelper.HOST_USER, paramsString);
            Console.e(TAG, ret);
            JSONObject jo = new JSONObject(ret);
            JSONObject response = jo.getJSONObject("Response");
            if (response != null) {
                String returnCode = response.getString("result-code");
                if (returnCode != null && "0".equals(returnCode)) {
                    Message msg = new Message();
                    // Success sends only what=16; no result data is passed back to the activity.
                    msg.what = 16;
                    activity.handler.sendMessage(msg);
                }else {
                    activity.handler.sendEmptyMessage(15);
                }
            } else {
                activity.handler
                        .sendEmptyMessage(15);
            }
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(15);
        }
    }

    @Override
    public void save() {
    }
}
