/*
 * Asks UserService to join one chat room and reports the outcome to the activity's handler. run
 * always calls loadServer, and loadLocal and save are empty. A service exception sends what=12
 * with arg1=1, and a result-code of "0" sends 206. Any other code sends 207 with the code string
 * as obj. A null reply, a missing Response or unparsable JSON sends 207 with obj left unset.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.BaseActivity;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinChatRoomRunnable implements BaseRunnable {

    private BaseActivity mActivity;

    private String mChatRoomID;
    
    public JoinChatRoomRunnable(BaseActivity activity, String chatRoomID) {
        mActivity = activity;
        mChatRoomID = chatRoomID;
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
        UserService service = UserService.getService();
        String ret = null;
        try {
            ret = service.joinChatRoom(mActivity, mChatRoomID);
        } catch (Exception e) {
            // This failure uses what=12 with arg1=1 rather than the 207 used for reply problems,
            // so a handler switching on what sees a thrown request as a separate case.
            Message msg = new Message();
            msg.what = 12;
            msg.arg1 = 1;
            ((BaseActivity) mActivity).handler.sendMessage(msg);
            return;
        }
        if (ret != null) {
            try {
                JSONObject jo = new JSONObject(ret);
                JSONObject response = jo.getJSONObject("Response");
                if (response != null) {
                    String returnCode = response.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        Message msg = new Message();
                        // Every branch ends in return, so exactly one of the three message codes
                        // is sent per call.
                        msg.what = 206;
                        ((BaseActivity) mActivity).handler.sendMessage(msg);
                        return;
                    } else {
                        Message msg = new Message();
                        msg.what = 207;
                        // obj carries the server's code as a String; the other 207 paths leave obj
                        // null, which is how a refusal with a code differs from an unreadable
                        // reply.
                        msg.obj = returnCode;
                        ((BaseActivity) mActivity).handler.sendMessage(msg);
                        return;
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 207;
                    ((BaseActivity) mActivity).handler.sendMessage(msg);
                    return;
                }
            } catch (JSONException e) {
                Message msg = new Message();
                msg.what = 207;
                ((BaseActivity) mActivity).handler.sendMessage(msg);
                return;
            }
        } else {
            Message msg = new Message();
            msg.what = 207;
            ((BaseActivity) mActivity).handler.sendMessage(msg);
            return;
        }
    }

    @Override
    public void save() {
    }

}
