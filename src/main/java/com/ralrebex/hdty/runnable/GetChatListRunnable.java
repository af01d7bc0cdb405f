/*
 * Fetches the current user's chat list from UserChatService on the calling thread and reports the
 * outcome to the supplied Handler. A reply whose "Response" object has result-code "0" is parsed
 * into UserChats and delivered as message 11 with that object in obj. A service exception, a null
 * reply, a JSON error or any other result code sends an empty message 12 instead.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.UserChats;
import com.ralrebex.hdty.service.UserChatService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetChatListRunnable implements Runnable {

    private static final String TAG = "GetChatListRunnable";
    private Handler mHandler;
    private Context mContext;

    public GetChatListRunnable(Context context, Handler handler) {
        mHandler = handler;
        mContext = context;
    }

    @Override
    public void run() {
        UserChatService service = UserChatService.getService();
        // ret starts null, so a service call that returns nothing reaches the final else and sends
        // 12.
        String ret = null;
        try {
            ret = service.getUserChatList(mContext);
        } catch (Exception e) {
            Console.printStackTrace(e);
            mHandler.sendEmptyMessage(12);
            // Returning here keeps the exception case from falling into the parsing block below.
            return;
        }
        if (ret != null) {
            try {
                JSONObject jsonObject = new JSONObject(ret);
                // getJSONObject throws JSONException when "Response" is absent, and the catch
                // below turns that into message 12.
                JSONObject rson = jsonObject.getJSONObject("Response");
                if (rson != null) {
                    String returnCode = rson.getString("result-code");
                    // The result code is compared as a string, and "0" is the only value treated
                    // as success.
                    if (returnCode != null && "0".equals(returnCode)) {
                        UserChats c = UserChats.json2UserChats(rson);
                        if (c != null) {
                            Message msg = new Message();
                            msg.what = 11;
                            msg.obj = c;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        mHandler.sendEmptyMessage(12);
                    }
                } else {
                    mHandler.sendEmptyMessage(12);
                }
            } catch (JSONException e) {
                Console.printStackTrace(e);
                mHandler.sendEmptyMessage(12);
            }
        } else {
            mHandler.sendEmptyMessage(12);
        }
    }
}
