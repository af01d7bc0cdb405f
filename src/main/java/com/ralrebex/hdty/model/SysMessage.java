package com.ralrebex.hdty.model;

import org.json.JSONObject;

/**
 * One notice: a column reminder (actionType 1), an interaction (2), information (3), a mall notice (4),
 * a friend request (5) or an accepted friend (6). It travels in Intents as the extra "key".
 */
public class SysMessage extends BaseObject {
    private static final long serialVersionUID = 3169247801465398121L;

    public String noticeId;
    public String content;
    public int actionType;
    public String actionId;
    public String actionImg;
    public String apiDomain;
    public String activity_type;
    public String time;
    public String userId;
    public String userName;
    public String headImageId;

    public static SysMessage json2SysMessage(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        SysMessage msg = new SysMessage();
        msg.noticeId = jo.optString("noticeId");
        msg.content = jo.optString("content");
        msg.actionType = jo.optInt("actionType", 0);
        msg.actionId = jo.optString("actionId");
        msg.actionImg = jo.optString("actionImg");
        msg.apiDomain = jo.optString("apiDomain");
        msg.activity_type = jo.optString("activity_type");
        msg.time = jo.optString("time");
        msg.userId = jo.optString("user_id");
        msg.userName = jo.optString("userName");
        msg.headImageId = jo.optString("headImageId");
        return msg;
    }
}
