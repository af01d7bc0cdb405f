/*
 * Loads the user's friend list from FriendService and sends a parsed Friends object to the Handler
 * as message 11. A service exception sends 337. A null reply, a JSON error or a result code other
 * than "0" sends 12, so the handler receives different codes for a failed request and an unusable
 * reply.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Friends;
import com.ralrebex.hdty.service.FriendService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendsRunnable implements Runnable {

    private static final String TAG = GetFriendsRunnable.class.getName();
    private Handler mHandler;
    private Context mContext;

    public GetFriendsRunnable(Context context, Handler handler) {
        this.mHandler = handler;
        mContext = context;
    }

    @Override
    public void run() {
        FriendService service = FriendService.getService();
        String ret = null;
        try {
            ret = service.getFriends(mContext);
        } catch (Exception e) {
            Console.printStackTrace(e);
            // Returning after 337 keeps the exception case out of the parsing block.
            mHandler.sendEmptyMessage(337);
            return;
        }
        if (ret != null) {
            // The raw reply is logged before parsing.
            Console.d(TAG, ret);
            try {
                JSONObject jsonObject = new JSONObject(ret);
                JSONObject rson = jsonObject.getJSONObject("Response");
                if (rson != null) {
                    String returnCode = rson.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        Friends f = Friends.json2Friends(rson);
                        if (f != null) {
                            // Message.obtain takes a message from the system pool instead of
                            // allocating a new one.
                            Message msg = Message.obtain();
                            msg.what = 11;
                            msg.obj = f;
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
