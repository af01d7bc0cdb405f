/*
 * Sends a friend invitation for one target ID through FriendService and reports the result to a
 * caller-supplied Handler. It implements plain Runnable and does all its work in run. Only a
 * result-code of "0" in the Response object yields message 330. A thrown service call, a null
 * reply, another code, a missing key or malformed JSON each yield 331.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.FriendService;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendRunnable implements Runnable {

    private Handler mHandler;

    private Context mContext;

    private String mTargetID;

    public InviteFriendRunnable(Context context, Handler handler,String targetId) {
        mHandler = handler;
        mContext = context;
        mTargetID = targetId;
    }

    @Override
    public void run() {
        FriendService service = FriendService.getService();
        String ret = null;
        // A service exception is logged and reported as 331 at once, and the return keeps the
        // null-reply branch below from sending a second 331.
        try {
            ret = service.inviteFriend(mContext, mTargetID);
        } catch (Exception e) {
            Console.printStackTrace(e);
            mHandler.sendEmptyMessage(331);
            return;
        }
        if (ret != null) {
            try {
                JSONObject jo = new JSONObject(ret);
                JSONObject response = jo.getJSONObject("Response");
                if (response != null) {
                    String returnCode = response.getString("result-code");
                    // getString throws on a missing key rather than returning null, so a missing
                    // code reaches the JSONException branch; any code other than "0" goes to 331
                    // here.
                    if (returnCode != null && "0".equals(returnCode)) {
                        mHandler.sendEmptyMessage(330);
                    } else {
                        mHandler.sendEmptyMessage(331);
                    }
                } else {
                    mHandler.sendEmptyMessage(331);
                }
            } catch (JSONException e) {
                Console.printStackTrace(e);
                mHandler.sendEmptyMessage(331);
            }
        } else {
            mHandler.sendEmptyMessage(331);
        }
    }

}
