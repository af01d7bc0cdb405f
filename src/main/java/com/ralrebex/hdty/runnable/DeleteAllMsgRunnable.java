/*
 * Asks the server to delete every system message for the given context and reports to the handler
 * with an empty message. It sends 328 when result-code is "0" and 329 for a service exception, a
 * null reply, another code or unparsable JSON. No data goes back with either message.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.SysMsgService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除所有系统消息
 */
public class DeleteAllMsgRunnable implements Runnable {

    private static final String TAG = "DeleteAllMsgRunnable";
    private Context mContext;

    private Handler mHandler;

    public DeleteAllMsgRunnable(Context context, Handler handler) {
        mHandler = handler;
        mContext = context;
    }

    @Override
    public void run() {
        SysMsgService service = SysMsgService.getService();
        String ret = null;
        try {
            ret = service.deleteAllMessage(mContext);
        } catch (Exception e) {
            // The stack trace is logged before 329 is sent, so the cause stays visible while the
            // handler sees only the code.
            Console.printStackTrace(e);
            mHandler.sendEmptyMessage(329);
            return;
        }

        if (ret != null) {
            try {
                JSONObject jsonObject = new JSONObject(ret);
                // A missing Response or result-code key throws JSONException, which also ends in
                // 329.
                JSONObject response = jsonObject.getJSONObject("Response");
                if (response != null) {
                    String returnCode = response.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        mHandler.sendEmptyMessage(328);
                    } else {
                        mHandler.sendEmptyMessage(329);
                    }
                } else {
                    mHandler.sendEmptyMessage(329);
                }
            } catch (JSONException e) {
                Console.printStackTrace(e);
                mHandler.sendEmptyMessage(329);
            }
        } else {
            mHandler.sendEmptyMessage(329);
        }
    }
}
