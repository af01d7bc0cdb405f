package com.ralrebex.hdty.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of notices, with the poll interval and the state of the column's interaction that the notice
 * poll also reports.
 */
public class SysMessages extends BaseObject {
    private static final long serialVersionUID = -2519645032917312846L;

    public String timeStamp;
    /** Unread notices, as numeric text. */
    public String count;
    /** Seconds until the next poll, as numeric text. */
    public String noticeTime;
    /** Set by the caller: the column the notices were asked for. */
    public String columnId;
    public String columnActivityId;
    /** 0 none, 1 and 4 waiting, 2 running, 3 ended. */
    public int columnActivityStatus;
    public String column_activity_type;
    public String apiDomain;
    /** "1": open the interaction at once. */
    public String activity_enter;
    public List<SysMessage> messageList = new ArrayList<SysMessage>();

    public static SysMessages json2Messages(Context context, JSONObject response) throws JSONException {
        if (response == null) {
            return null;
        }
        SysMessages msgs = new SysMessages();
        msgs.timeStamp = response.optString("TimeStamp");
        msgs.count = response.optString("count", "0");
        msgs.noticeTime = response.optString("noticeTime", "60");
        msgs.columnActivityId = response.optString("columnActivityId");
        msgs.columnActivityStatus = response.optInt("columnActivityStatus", 0);
        msgs.column_activity_type = response.optString("column_activity_type");
        msgs.apiDomain = response.optString("apiDomain");
        msgs.activity_enter = response.optString("activity_enter");
        JSONArray list = response.optJSONArray("message_list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                SysMessage msg = SysMessage.json2SysMessage(list.getJSONObject(i));
                if (msg != null) {
                    msgs.messageList.add(msg);
                }
            }
        }
        return msgs;
    }
}
