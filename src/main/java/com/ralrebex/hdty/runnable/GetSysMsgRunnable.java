/*
 * Fetches one page of system notices and posts a SysMessages to the activity's handler as what 11,
 * or what 12 when anything goes wrong. All the work sits in one try, so every failure falls
 * through to the same 12 at the end: request exceptions, parsing errors, a null reply, a non-"0"
 * result code or a null SysMessages.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.BaseNetActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.SysMessages;
import com.ralrebex.hdty.service.SysMsgService;

import org.json.JSONObject;

public class GetSysMsgRunnable implements BaseRunnable {
    private static final String TAG = GetSysMsgRunnable.class.getName();
    private BaseNetActivity mActivity;
    /**
     * Turned into a string for getNotices by concatenating with "", so page 3 is sent as "3".
     */
    private int mPage;

    public GetSysMsgRunnable(BaseNetActivity mActivity, int curPage) {
        this.mActivity = mActivity;
        this.mPage = curPage;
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
        try {
            SysMsgService ss = SysMsgService.getService();
            String ret = ss.getNotices(mActivity, mPage + "");
            if (ret != null) {
                Console.d(TAG, ret);
                JSONObject j = new JSONObject(ret);
                JSONObject j0 = j.getJSONObject("Response");
                if (j0 != null) {
                    String returnCode = j0.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        SysMessages sysMsgs = SysMessages.json2Messages(mActivity, j0);
                        if (sysMsgs != null) {
                            Message m = new Message();
                            m.what = 11;
                            m.obj = sysMsgs;
                            mActivity.handler.sendMessage(m);
                            // Without this return the trailing 12 would follow the success
                            // message.
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
        mActivity.handler.sendEmptyMessage(12);
    }

    @Override
    public void save() {

    }

}
