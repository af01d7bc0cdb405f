/*
 * Parses the off-app notice poll: the poll interval in seconds and each message_list notice
 * through SysOutMessage.json2SysOutMessage, in reply order.
 */
package com.ralrebex.hdty.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The reply of the off-app notice poll: the notices and the seconds until the next poll. */
public class SysOutMessages extends BaseObject {
    private static final long serialVersionUID = -6067915380215496412L;

    /**
     * 600 seconds is kept both for a null reply and for a reply without noticeTime.
     */
    public long noticeTime = 600;
    public List<SysOutMessage> messageList = new ArrayList<SysOutMessage>();

    public static SysOutMessages json2SysOutMessages(Context context, JSONObject response) throws JSONException {
        SysOutMessages msgs = new SysOutMessages();
        // A null reply gives an empty object, not null, so callers still get an empty list and the
        // default interval.
        if (response == null) {
            return msgs;
        }
        msgs.noticeTime = response.optLong("noticeTime", 600);
        JSONArray list = response.optJSONArray("message_list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                SysOutMessage msg = SysOutMessage.json2SysOutMessage(list.getJSONObject(i));
                if (msg != null) {
                    msgs.messageList.add(msg);
                }
            }
        }
        return msgs;
    }
}
