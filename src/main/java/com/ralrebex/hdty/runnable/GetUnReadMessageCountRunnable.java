package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.UnReadCount;
import com.ralrebex.hdty.service.SysMsgService;

import org.json.JSONObject;

/**
 * Polls the unread message count: what 16 with UnReadCount on success, 15 when the reply is
 * unusable, 12 when the request throws.
 */
public class GetUnReadMessageCountRunnable implements BaseRunnable {
    private Context mContext;
    private Handler mHandler;

    public GetUnReadMessageCountRunnable(Context mContext, Handler mHandler) {
        super();
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    @Override
    public void run() {
        // run never returns, so this runnable holds its thread for as long as that thread lives.
        while (true) {
            try {
                // Because the sleep comes first, the first count arrives 30 s after start, and
                // later ones every 30 s plus the request time.
                Thread.sleep(30000);
                loadServer();
            } catch (InterruptedException e) {
                // The tab screen is gone: the poll ends with it.
                return;
            }
        }
    }

    @Override
    public void loadLocal() {

    }

    @Override
    public void loadServer() {
        String ret = null;
        try {
            ret = SysMsgService.getService().getUnreadCount(mContext);
            Console.d("jxj:", "s getUnreadCount " + ret);
        } catch (Exception e) {
            Console.d("jxj:", "f getUnreadCount " + e.getMessage());
            mHandler.sendEmptyMessage(12);
        }
        if (ret != null) {
            try {
                JSONObject j = new JSONObject(ret);
                JSONObject j0 = j.getJSONObject("Response");
                if (j0 != null) {
                    String returnCode = j0.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        UnReadCount urc = UnReadCount.json2UnReadCount(mContext, j0);
                        if (urc != null) {
                            Message m = new Message();
                            m.what = 16;
                            m.obj = urc;
                            mHandler.sendMessage(m);
                        }
                    } else {
                        mHandler.sendEmptyMessage(15);
                    }
                } else {
                    mHandler.sendEmptyMessage(15);
                }
            } catch (Exception e) {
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
