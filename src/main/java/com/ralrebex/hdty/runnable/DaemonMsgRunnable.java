/*
 * Polls the server in a loop for system notices newer than the account's last seen notice id and
 * posts each result to MainActivity's handler as message 16 carrying SysMessages, with failures as
 * an empty 15. Each pass sleeps application.sysMsgIntervalTime and asks for notices for the
 * selected column page. On success it stores the newest notice id on the account and in
 * preferences, so the next poll continues from it. The server's noticeTime sets the following
 * sleep, and setExit ends the loop after the current pass.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.activity.MainActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.SysMessage;
import com.ralrebex.hdty.model.SysMessages;
import com.ralrebex.hdty.model.TVColumn;
import com.ralrebex.hdty.model.TVColumns;
import com.ralrebex.hdty.service.SysMsgService;
import com.ralrebex.hdty.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DaemonMsgRunnable implements BaseRunnable {
    private static final String TAG = DaemonMsgRunnable.class.getSimpleName();
    private MainActivity activity;
    private RalreBexApplication application;
    /**
     * volatile so setExit from another thread is seen at the loop's next check.
     */
    private volatile boolean isExit = false;
    private TVColumns columns;

    public DaemonMsgRunnable(MainActivity activity, TVColumns columns) {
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
        do {
            try {
                Thread.sleep(application.sysMsgIntervalTime);
                int pageSelected = activity.mAdapter.getPageSelected();
                // Unlike the live-stream loop, a request is still made when no column page is
                // selected; the column id is then an empty string.
                if (columns != null && columns.columns.size() > 0 && pageSelected >= 0) {
                    TVColumn column = columns.columns.get(pageSelected);
                    reqMsg(column.id, activity.getAccount().noticeId, application.screenMode);
                } else {
                    reqMsg("", activity.getAccount().noticeId, application.screenMode);
                }
            } catch (InterruptedException e) {
                Console.d(TAG, "重新唤起消息监听线程");
            }
        } while (!isExit);

    }

    @Override
    public void save() {
        // Do nothing
    }

    public void setExit() {
        isExit = true;
    }

    /**
     * 获取消息
     *
     * @param columnId   栏目Id
     * @param noticeId   最新消息Id
     * @param screenMode 横屏竖屏
     */
    private void reqMsg(String columnId, String noticeId, String screenMode) {
        Console.d(TAG, "reqMsg columnId " + columnId + ", noticeId " + noticeId + ", screen mode " + screenMode);
        String ret = null;
        try {
            ret = SysMsgService.getService().getLatestNotices(activity, columnId, noticeId, screenMode);
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(15);
            return;
        }

        if (ret != null) {
            Console.d(TAG, ret);
            try {
                JSONObject jsonObject = new JSONObject(ret);
                JSONObject response = jsonObject.getJSONObject("Response");
                if (response != null) {
                    String returnCode = response.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        SysMessages msgs = SysMessages.json2Messages(activity, response);
                        // Seconds to milliseconds: a noticeTime of "10" makes the next sleep 10000
                        // ms.
                        application.sysMsgIntervalTime = Long.valueOf(msgs.noticeTime) * 1000;
                        // Records which column this reply belongs to, because the selected page
                        // can change while the request is running.
                        msgs.columnId = columnId;
                        int sysMsgSize = msgs.messageList.size();
                        if (sysMsgSize > 0) {
                            // The first list entry is taken as the latest notice. Its id goes to
                            // the account, which the next poll reads, and to the preference key
                            // "key_msg_latest".
                            SysMessage sm = msgs.messageList.get(0);
                            //记录最新消息id
                            activity.getAccount().noticeId = sm.noticeId;
                            PreferenceUtil pr = PreferenceUtil.getInstance(activity);
                            pr.putString("key_msg_latest", sm.noticeId);
                        }
                        // Message 16 is sent even when the list is empty, so the handler also sees
                        // polls that brought nothing new.
                        Message msg = new Message();
                        msg.what = 16;
                        msg.obj = msgs;
                        activity.handler.sendMessage(msg);
                    } else {
                        activity.handler.sendEmptyMessage(15);
                    }
                } else {
                    activity.handler.sendEmptyMessage(15);
                }
            } catch (JSONException e) {
                activity.handler.sendEmptyMessage(15);
            }
        } else {
            activity.handler.sendEmptyMessage(15);
        }
    }
}
