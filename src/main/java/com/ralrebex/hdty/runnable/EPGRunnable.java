/*
 * Loads a programme guide for one column type from the server and keeps only programmes that end
 * after the given time. The result goes to the activity's handler as message 30 with an EPGTVs
 * object, or as an empty 31 on failure. run dispatches on fromLocal, and loadLocal is empty, so
 * the local path sends nothing.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.BaseActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.EPGColumn;
import com.ralrebex.hdty.model.EPGTV;
import com.ralrebex.hdty.model.EPGTVs;
import com.ralrebex.hdty.service.EPGService;

import org.json.JSONObject;

import java.util.Iterator;

public class EPGRunnable implements BaseRunnable {
    private static final String TAG = EPGRunnable.class.getSimpleName();
    private BaseActivity activity;
    private boolean fromLocal;
    private String time;
    private String columnTypeId;

    /**
     * 节目单
     *
     * @param activity     上下文
     * @param fromLocal    是否走本地
     * @param time         时间
     * @param columnTypeId 栏目类型ID
     */
    public EPGRunnable(BaseActivity activity, boolean fromLocal, String time, String columnTypeId) {
        Console.d(TAG, "columnTypeId " + columnTypeId + ", time " + time);
        this.activity = activity;
        this.fromLocal = fromLocal;
        this.time = time;
        this.columnTypeId = columnTypeId;
    }

    public void run() {
        if (fromLocal) {
            loadLocal();
        } else {
            loadServer();
        }
    }

    @Override
    public void loadLocal() {
        // Do nothing
    }

    @Override
    public void loadServer() {
        EPGTVs epgTVs;
        EPGService service = EPGService.getService();
        String ret = null;
        try {
            // The third argument of getEPG is always null here.
            ret = service.getEPG(activity, time, null, columnTypeId);
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(31);
            return;
        }
        if (ret != null) {
            Console.dAll("", ret);
            try {
                JSONObject jsonObject = new JSONObject(ret);
                JSONObject response = jsonObject.getJSONObject("Response");
                if (response != null) {
                    String returnCode = response.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        epgTVs = EPGTVs.json2EPGTVs(activity, response);
                        // When the parser returns null, no message is sent at all, neither 30 nor
                        // 31.
                        if (epgTVs != null) {
                            // The guide holds the day's programmes; its pages show those from the time on.
                            Iterator<EPGTV> tvs = epgTVs.tvList.iterator();
                            while (tvs.hasNext()) {
                                EPGTV tv = tvs.next();
                                Iterator<EPGColumn> it = tv.columns.columns.iterator();
                                while (it.hasNext()) {
                                    // end and time are compared as strings, so the order is
                                    // lexicographic and matches time order only when both share
                                    // one fixed-width format. With time "12:00", ends "11:30" and
                                    // "12:00" are dropped and "12:30" is kept.
                                    if (it.next().end.compareTo(time) <= 0) {
                                        // Removing through the iterator keeps the walk over the
                                        // list valid without ConcurrentModificationException.
                                        it.remove();
                                    }
                                }
                                // A channel whose programmes have all ended is dropped, so every
                                // channel sent to the handler keeps at least one programme.
                                if (tv.columns.columns.isEmpty()) {
                                    tvs.remove();
                                }
                            }
                            Message msg = new Message();
                            msg.what = 30;
                            msg.obj = epgTVs;
                            activity.handler.sendMessage(msg);
                        }
                    } else {
                        activity.handler.sendEmptyMessage(31);
                    }
                } else {
                    activity.handler.sendEmptyMessage(31);
                }
            } catch (Exception e) {
                activity.handler.sendEmptyMessage(31);
            }
        } else {
            activity.handler.sendEmptyMessage(31);
        }
    }

    @Override
    public void save() {

    }
}
