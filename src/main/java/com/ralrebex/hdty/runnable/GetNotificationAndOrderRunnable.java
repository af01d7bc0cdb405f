/*
 * Requests the user's notification and order settings and reports to the supplied handler. It
 * posts what 16 with a UserSettings when the response's "result-code" is "0" and parsing gives an
 * object. It posts what 15 for a request exception, a non-"0" code, unparsable JSON or a null
 * body. The context is used both for the request and for building the settings.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.UserSettings;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONObject;

public class GetNotificationAndOrderRunnable implements BaseRunnable {
    private Context mContext;
    private Handler mHandler;
    
    public GetNotificationAndOrderRunnable(Context mContext, Handler mHandler) {
        super();
        this.mContext = mContext;
        this.mHandler = mHandler;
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
        // Declared outside the request's try, so a network failure and a bad body are handled by
        // separate blocks, each posting 15.
        String ret = null;
        try {
            ret = UserService.getService().getNotificationAndOrder(mContext);
            Console.d("jxj:", "s getNotificationAndOrder " + ret);
        } catch (Exception e) {
            Console.d("jxj:", "f getNotificationAndOrder " + e.getMessage());
            // A failed request posts what 15, the failure SettingActivity shows, once.
            mHandler.sendEmptyMessage(15);
            return;
        }

        if (ret != null) {
            try {
                JSONObject j = new JSONObject(ret);
                JSONObject j0 = j.getJSONObject("Response");
                if (j0 != null) {
                    String returnCode = j0.getString("result-code");
                    // A "0" code whose UserSettings comes back null posts neither 16 nor 15.
                    if (returnCode != null && "0".equals(returnCode)) {
                        UserSettings us = UserSettings.json2UserSettingList(mContext, j0);
                        if (us != null) {
                            Message m = new Message();
                            m.what = 16;
                            m.obj = us;
                            mHandler.sendMessage(m);
                        }
                    } else {
                        mHandler.sendEmptyMessage(15);
                    }
                } else {
                    mHandler.sendEmptyMessage(15);
                }
            } catch (Exception e) {
                // Catches org.json's JSONException for a missing "Response" or "result-code", as
                // well as anything thrown by json2UserSettingList.
                mHandler.sendEmptyMessage(15);
            }
        } else {
            mHandler.sendEmptyMessage(15);
        }
    }

    @Override
    public void save() {
    }
}
