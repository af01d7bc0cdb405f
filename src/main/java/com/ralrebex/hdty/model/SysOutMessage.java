package com.ralrebex.hdty.model;

import org.json.JSONObject;

/** One notice for the status bar, asked for while the app is closed. act 4 is a mall notice. */
public class SysOutMessage extends BaseObject {
    private static final long serialVersionUID = 7403516322845191702L;

    public String actionId;
    public String content;
    public int act;
    public String userId;
    public String activity_type;

    public static SysOutMessage json2SysOutMessage(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        SysOutMessage msg = new SysOutMessage();
        msg.actionId = jo.optString("actionId");
        msg.content = jo.optString("content");
        msg.act = jo.optInt("act", 0);
        msg.userId = jo.optString("user_id");
        msg.activity_type = jo.optString("activity_type");
        return msg;
    }
}
