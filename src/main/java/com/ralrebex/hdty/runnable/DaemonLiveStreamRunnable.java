/*
 * Polls the server in a background loop for the live stream of whichever column page MainActivity
 * has selected, and posts each refreshed TVColumn to the activity's handler as message 10, with
 * failures as an empty 14. Each pass sleeps application.liveStreamIntervalTime, then requests the
 * first page anchored at the newest item already shown. The server's noticeTime sets the next
 * sleep. The loop runs until setExit is called, and interrupting the thread cuts the current sleep
 * short.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.activity.MainActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.TVColumn;
import com.ralrebex.hdty.model.TVColumns;
import com.ralrebex.hdty.service.TVColumnService;

import org.json.JSONException;
import org.json.JSONObject;

public class DaemonLiveStreamRunnable implements BaseRunnable {
    private static final String TAG = DaemonLiveStreamRunnable.class.getSimpleName();
    private MainActivity activity;
    private RalreBexApplication application;
    /**
     * volatile so a setExit call from another thread is seen at the next loop check.
     */
    private volatile boolean isExit = false;
    private TVColumns columns;

    public DaemonLiveStreamRunnable(MainActivity activity, TVColumns columns) {
        this.activity = activity;
        application = (RalreBexApplication) activity.getApplication();
        this.columns = columns;
    }

    public void run() {
        loadServer();
    }

    @Override
    public void loadLocal() {
        // Do nothing
    }

    @Override
    public void loadServer() {
        // The interval is read fresh before each sleep, so a value updated by the previous
        // response applies to the next wait. The exit flag is checked only after a full pass, so a
        // thread that is not interrupted finishes its current sleep and request before stopping.
        do {
            try {
                Thread.sleep(application.liveStreamIntervalTime);
                int pageSelected = activity.mAdapter.getPageSelected();

                // Nothing is requested while there are no columns or no page is selected (negative
                // index); the loop just sleeps again.
                if (columns != null && columns.columns.size() > 0 && pageSelected >= 0) {
                    TVColumn column = columns.columns.get(pageSelected);
                    if (column != null && column.infoItems != null && column.infoItems.tags != null) {
                        // get first record time
                        String firstTime = "-1";
                        if (column.infoItems.tags.infoList.size() > 0) {
                            firstTime = column.infoItems.tags.infoList.get(0).playTime;
                        }
                        reqColumnLiveStream(column, "1", firstTime, application.screenMode);
                    }
                }
            } catch (InterruptedException e) {
                Console.d(TAG, "重新唤起直播流监听线程");
            }
        } while (!isExit);
    }

    @Override
    public void save() {
        // Do nothing
    }

    /**
     * 设置退出线程标志
     */
    public void setExit() {
        isExit = true;
    }

    /**
     * 获取栏目直播流
     *
     * @param column      栏目
     * @param pageType    翻页类型
     * @param playTime    节目播放时间，没有传-1
     * @param screenMode  屏幕模式
     */
    private void reqColumnLiveStream(TVColumn column, String pageType, String playTime, String screenMode) {
        Console.d(TAG, "reqColumnLiveTag columnId " + column.id + ", playTime " + playTime + ", screen mode " + screenMode);
        String ret = null;
        try {
            ret = TVColumnService.getService().getTVColumnMain(activity, column.tvId, column.id, pageType, playTime, screenMode);
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(14);
            return;
        }
        if (ret != null) {
            try {
                Console.print("updata:" + ret);
                JSONObject jsonObject = new JSONObject(ret);
                JSONObject response = jsonObject.getJSONObject("Response");
                if (response != null) {
                    String returnCode = response.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        TVColumn newColumn = TVColumn.json2TVColumn(activity, response);
                        // Converts seconds to milliseconds for Thread.sleep; a noticeTime of "5"
                        // makes the next wait 5000 ms.
                        application.liveStreamIntervalTime = Long.valueOf(newColumn.noticeTime) * 1000;

                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = newColumn;
                        activity.handler.sendMessage(msg);
                    } else {
                        activity.handler.sendEmptyMessage(14);
                    }
                } else {
                    activity.handler.sendEmptyMessage(14);
                }
            } catch (JSONException e) {
                activity.handler.sendEmptyMessage(14);
            }
        } else {
            activity.handler.sendEmptyMessage(14);
        }
    }
}
