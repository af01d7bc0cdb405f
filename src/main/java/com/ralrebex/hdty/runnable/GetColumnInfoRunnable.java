/*
 * Fetches column name and time information for one activity id from ActionService. The parsed
 * ColumnNameTimeInfo is sent to the Handler as message 231. Every other outcome ends in a single
 * message 232 at the end: a service exception, a null reply, a parse failure or a result code
 * other than "0".
 */
package com.ralrebex.hdty.runnable;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.ColumnNameTimeInfo;
import com.ralrebex.hdty.service.ActionService;

import org.json.JSONObject;

/**
 * 获取栏目信息
 */
public class GetColumnInfoRunnable implements BaseRunnable {
    private static final String TAG = GetColumnInfoRunnable.class.getName();
    private Activity mActivity;
    private Handler mHandler;
    private String mActivityID;

    public GetColumnInfoRunnable(Activity activity, Handler handler, String splashact) {
        this.mActivity = activity;
        this.mHandler = handler;
        // The splashact argument is kept as the id later passed to getColumnInfo.
        this.mActivityID = splashact;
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
        ActionService service = ActionService.getService();
        String ret = null;
        try {
            ret = service.getColumnInfo(mActivity, mActivityID);
        } catch (Exception e) {
            // A service exception is only logged. ret stays null, so control reaches message 232.
            Console.printStackTrace(e);
        }
        if (ret != null) {
            Console.dAll(TAG, ret);
            try {
                JSONObject jsonObject = new JSONObject(ret);
                JSONObject rson = jsonObject.getJSONObject("Response");
                if (rson != null) {
                    String returnCode = rson.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        ColumnNameTimeInfo column = ColumnNameTimeInfo.json2ColumnInfo(mActivity, rson);
                        Message msg = new Message();
                        msg.what = 231;
                        msg.obj = column;
                        mHandler.sendMessage(msg);
                        // Returning here keeps message 232 from also being sent after success.
                        return;
                    }
                }
            } catch (Exception e) {
                // Catching Exception rather than only JSONException means errors from
                // json2ColumnInfo also end in message 232.
                Console.printStackTrace(e);
            }
        }
        mHandler.sendEmptyMessage(232);
    }

    @Override
    public void save() {
    }

}
