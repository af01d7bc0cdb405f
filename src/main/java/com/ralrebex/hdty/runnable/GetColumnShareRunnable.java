/*
 * Fetches share text for one column from UserService and reports to the Handler. Result code "0"
 * sends message 305 with the "content" string. A service exception, a null reply, a JSON error or
 * any other result code sends 306. run only performs the server load, and loadLocal and save do
 * nothing.
 */
package com.ralrebex.hdty.runnable;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取栏目内容分享
 */
public class GetColumnShareRunnable implements BaseRunnable {
    private Activity activity;
    private Handler mHandler;
    private String mColumnId;

    public GetColumnShareRunnable(Activity activity, Handler handler, String columnId) {
        this.activity = activity;
        mHandler = handler;
        mColumnId = columnId;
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
        // ret starts as "" but is always replaced by the service result, and a null result reaches
        // the final else and sends 306.
        String ret = "";
        try {
            ret = service.getColumnShareContent(activity, mColumnId);
            // The raw reply is logged at error level before any parsing.
            Console.e("abc getColumnShareContent:", ret);
        } catch (Exception e) {
            mHandler.sendEmptyMessage(306);
            return;
        }
        if (ret != null) {
            try {
                JSONObject jsonObject = new JSONObject(ret);
                // A missing "Response" object throws JSONException, which the catch turns into
                // 306.
                JSONObject rson = jsonObject.getJSONObject("Response");
                if (rson != null) {
                    String returnCode = rson.getString("result-code");
                    // Only result-code "0" sends 305. optString yields "" when
                    // "content" is absent.
                    if ("0".equals(returnCode)) {
                        Message msg = new Message();
                        msg.what = 305;
                        String content = rson.optString("content");
                        msg.obj = content;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(306);
                    }
                }
            } catch (JSONException e) {
                mHandler.sendEmptyMessage(306);
            }
        } else {
            mHandler.sendEmptyMessage(306);
        }

    }

    @Override
    public void save() {
    }

}
