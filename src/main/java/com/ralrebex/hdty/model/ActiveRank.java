/*
 * Parses one user's row in an activity ranking. All values are read with optString or optInt, so a
 * missing key never throws JSONException and falls back to a default instead.
 */
package com.ralrebex.hdty.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveRank extends BaseObject {
    private static final long serialVersionUID = -4319387671913724286L;
    public String id;
    public String avatar;
    public String name;
    public int index;
    public int rightToday;
    public int rightAll;
    public String rateAll;
    public String award;
    public String activityNotice;

    public static ActiveRank json2ActiveRank(JSONObject jo) throws JSONException {
        ActiveRank activeRank = null;
        if (null == jo) {
            return activeRank;
        }
        activeRank = new ActiveRank();

        // The JSON key is "nickname", but the field is called name.
        activeRank.name = jo.optString("nickname", "");
        activeRank.avatar = jo.optString("avatar", "");
        // -1 marks a missing or non-numeric position or count. A real count is expected to be 0 or
        // more, so -1 can be told apart.
        activeRank.index = jo.optInt("order", -1);
        activeRank.rightToday = jo.optInt("right_today", -1);
        activeRank.rightAll = jo.optInt("right_all", -1);
        activeRank.rateAll = jo.optString("rate_all", "");
        activeRank.award = jo.optString("award", "");
        activeRank.activityNotice = jo.optString("activity_notice", "");
        // optString without a default returns "" for a missing key, the same as the explicit ""
        // defaults above.
        activeRank.id = jo.optString("user_id");
        return activeRank;
    }
}
