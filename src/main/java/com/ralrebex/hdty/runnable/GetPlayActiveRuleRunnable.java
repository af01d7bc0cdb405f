/*
 * Fetches the rule text of a daily play activity for the given activity ID and hands it to the
 * supplied handler. A "0" result code with a "rule" field posts what 233 carrying the rule string.
 * Everything else ends at the single 234 at the bottom, including a null reply, bad JSON or a
 * missing "rule".
 */
package com.ralrebex.hdty.runnable;

import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.activity.BaseActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.PlayEverydayService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 得到互动每日玩法的规则
 */
public class GetPlayActiveRuleRunnable implements BaseRunnable {
    private static final String TAG = GetPlayActiveRuleRunnable.class.getName();
    private BaseActivity mActivity;
    /**
     * Sent as-is to PlayEverydayService.getActiveRule; mActivity is used only as that call's
     * context.
     */
    private String mActiveID = null;
    private Handler mHandler = null;

    public GetPlayActiveRuleRunnable(BaseActivity context, Handler handler, String activeID) {
        this.mActivity = context;
        this.mActiveID = activeID;
        this.mHandler = handler;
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
        PlayEverydayService sc = PlayEverydayService.getService();
        String ret = sc.getActiveRule(mActivity, mActiveID);
        if (ret != null) {
            Console.dAll(TAG, ret);
            try {
                JSONObject j = new JSONObject(ret);
                JSONObject j0 = j.getJSONObject("Response");
                if (j0 != null) {
                    String returnCode = j0.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        if (j0.has("rule")) {
                            String rule = j0.getString("rule");
                            Message mm = new Message();
                            mm.what = 233;
                            mm.obj = rule;
                            mHandler.sendMessage(mm);
                            // The return skips the failure message at the end of the method.
                            return;
                        }
                    }
                }
            } catch (JSONException e) {
                // The exception is only logged; control falls through to the 234 below.
                Console.printStackTrace(e);
            }
        }
        mHandler.sendEmptyMessage(234);
    }

    @Override
    public void save() {
    }
}
