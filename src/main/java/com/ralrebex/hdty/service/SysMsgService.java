package com.ralrebex.hdty.service;

import android.content.Context;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Notices: the poll inside a column, the notice list, deleting, the unread count and the off-app
 * notices. All go to HOST_NOTICE with Action=notice and a cmd.
 */
public class SysMsgService {

    private static SysMsgService instance;

    private SysMsgService() {
    }

    public synchronized static SysMsgService getService() {
        if (instance == null) {
            instance = new SysMsgService();
        }
        return instance;
    }

    private List<Parameter> command(String cmd) {
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("Action", "notice"));
        params.add(new Parameter("cmd", cmd));
        return params;
    }

    private String get(Context context, List<Parameter> params) throws Exception {
        String query = URLHelper.getParamsString(context, params, true);
        return new HttpClient().httpGet(URLHelper.HOST_NOTICE, query);
    }

    /** The newest notices after noticeId, with the state of the column's interaction. */
    public String getLatestNotices(Context context, String columnId, String noticeId, String screenMode) throws Exception {
        List<Parameter> params = command("latest");
        params.add(new Parameter("column_id", columnId));
        params.add(new Parameter("notice_id", noticeId));
        params.add(new Parameter("screen_mode", screenMode));
        return get(context, params);
    }

    /** One page of the user's notices. */
    public String getNotices(Context context, String page) throws Exception {
        List<Parameter> params = command("list");
        params.add(new Parameter("page", page));
        return get(context, params);
    }

    /** Deletes one notice; isAccept "1" also refuses (ignores) a friend request for good. */
    public String deleteMessage(Context context, String noticeId, String isAccept) throws Exception {
        List<Parameter> params = command("delete");
        params.add(new Parameter("notice_id", noticeId));
        params.add(new Parameter("is_accept", isAccept));
        return get(context, params);
    }

    public String deleteAllMessage(Context context) throws Exception {
        return get(context, command("delete_all"));
    }

    public String getUnreadCount(Context context) throws Exception {
        return get(context, command("unread_count"));
    }

    /** The notices to show while the app is closed; null when the request fails. */
    public String getOutNotices(Context context) {
        String ret = null;
        try {
            ret = get(context, command("out_notices"));
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
        return ret;
    }
}
