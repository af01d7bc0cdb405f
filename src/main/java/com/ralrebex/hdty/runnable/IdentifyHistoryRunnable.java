/*
 * Fetches the identify history from IdentifyHistoryService and reports the outcome to the
 * activity's handler as a Message. run always goes to loadServer, and loadLocal and save are
 * empty. A parsed IdentifyHistories object travels in a what=11 message. A service exception, a
 * null reply, a non-zero code, a null parse or bad JSON each end in an empty what=12 message.
 */
package com.ralrebex.hdty.runnable;

import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.activity.BaseNetActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.IdentifyHistories;
import com.ralrebex.hdty.service.IdentifyHistoryService;

import org.json.JSONObject;

public class IdentifyHistoryRunnable implements BaseRunnable {

    private BaseNetActivity mContext;

    private Handler mHandler;

    public IdentifyHistoryRunnable(BaseNetActivity context) {
        mContext = context;
        // The handler is read from the activity once, at construction, so messages go to whatever
        // handler the activity held at that moment.
        mHandler = context.handler;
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
        // ret stays null if the service call throws, which skips parsing and lands on the what=12
        // send at the end.
        String ret = null;
        try {
            ret = IdentifyHistoryService.getService().getIdentifyHistoryString(mContext);
            Console.e("jxj getIdentifyHistoryString", ret);
        } catch (Exception e) {
        }
        if (ret != null) {
            try {
                JSONObject jo = new JSONObject(ret);
                // A missing Response key throws JSONException rather than returning null; it is
                // caught below and control falls through to the what=12 send.
                JSONObject response = jo.getJSONObject("Response");
                if (response != null) {
                    String returnCode = response.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        IdentifyHistories ih = IdentifyHistories.json2IdentifyHistoryList(mContext, response);
                        if (ih != null) {
                            Message msg = new Message();
                            msg.what = 11;
                            msg.obj = ih;
                            mHandler.sendMessage(msg);
                            // This return keeps the success path from also reaching the failure
                            // send after the try block.
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                Console.printStackTrace(e);
            }
        }
        mHandler.sendEmptyMessage(12);
    }

    @Override
    public void save() {
    }

}
