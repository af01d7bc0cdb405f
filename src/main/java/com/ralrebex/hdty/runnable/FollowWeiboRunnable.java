/*
 * Asks UserService to follow a Weibo account for userId and reports back through the handler field
 * of SettingAboutActivity. Each outcome sends one message whose obj is weiboType. It sends 56 when
 * the reply's "is_out" is "1" and 323 when "result-code" is "0". Everything else sends 324,
 * including a null reply or unparsable JSON.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.SettingAboutActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowWeiboRunnable implements BaseRunnable {

    private SettingAboutActivity activity;

    private String userId;

    private String weiboType;
    public FollowWeiboRunnable(SettingAboutActivity activity, String userId, String weiboType) {
        this.activity = activity;
        this.userId = userId;
        this.weiboType = weiboType;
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
        UserService userService = UserService.getService();
        String ret = null;
        ret = userService.followWeibo(activity, userId, weiboType);
        Message msg = new Message();
        msg.obj = weiboType;
        if (ret != null) {
            Console.print(ret);
            try {
                JSONObject jsonObject = new JSONObject(ret);
                JSONObject response = jsonObject.getJSONObject("Response");
                if (response != null) {
                    // "is_out" is checked before "result-code", so an "is_out" of "1" sends 56
                    // even when the result code is "0".
                    if(response.has("is_out")) {
                        String isout = response.getString("is_out");
                        if(isout != null && isout.equals("1")){
                            msg.what = 56;
                            activity.handler.sendMessage(msg);
                            return;
                        }
                    }

                    // 请求成功
                    String result_code = response.getString("result-code");
                    if (result_code != null && "0".equals(result_code)) {

                        msg.what = 323;
                        activity.handler.sendMessage(msg);
                        return;
                    }

                }
            } catch (JSONException e) {
                // A JSONException is only logged, and control then falls through to the 324
                // message below.
                Console.printStackTrace(e);
            }
        }
        // Reached whenever neither earlier return ran.
        msg.what = 324;
        activity.handler.sendMessage(msg);
    }

    @Override
    public void save() {

    }

}
