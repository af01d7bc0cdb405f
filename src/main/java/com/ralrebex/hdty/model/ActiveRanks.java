/*
 * Parses one user's standing in an activity, together with the full ranking list of that activity.
 * The top-level fields come from optString and optInt with defaults. Each element of
 * "ranking_list" is parsed by ActiveRank.json2ActiveRank, and only non-null results are kept.
 */
package com.ralrebex.hdty.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveRanks extends BaseObject {
    private static final long serialVersionUID = -4319387671913724286L;
    public String name;
    public String avatar;
    public int index;
    public int rightToday;
    public int rightAll;
    public String rateAll;
    public String actID;
    public String actName;
    public List<ActiveRank> activeRankList = new ArrayList<ActiveRank>();

    public static ActiveRanks json2ActiveRanks(JSONObject jo) throws JSONException {
        ActiveRanks activeRanks = null;
        if (null == jo) {
            return activeRanks;
        }
        activeRanks = new ActiveRanks();

        activeRanks.name = jo.optString("nickname", "");
        activeRanks.avatar = jo.optString("avatar", "");
        activeRanks.index = jo.optInt("order", -1);
        // The defaults here are 0 and "0%", unlike ActiveRank, which uses -1. A user with no data
        // therefore shows zero counts instead of a marker value.
        activeRanks.rightToday = jo.optInt("right_today", 0);
        activeRanks.rightAll = jo.optInt("right_all", 0);
        activeRanks.rateAll = jo.optString("rate_all", "0%");
        activeRanks.actID = jo.optString("act_id", "");
        activeRanks.actName = jo.optString("act_name", "");

        // Unlike the scalar fields, "ranking_list" is required. If it is missing or not an array,
        // getJSONArray throws JSONException and no object is returned.
        JSONArray activeRankList = jo.getJSONArray("ranking_list");
        int length = activeRankList.length();
        for (int i=0; i<length; i++) {
            // getJSONObject(i) throws if an element is not an object. The null check only filters
            // results that json2ActiveRank itself returns as null.
            ActiveRank activeRank = ActiveRank.json2ActiveRank(activeRankList.getJSONObject(i));
            if (activeRank != null) {
                activeRanks.activeRankList.add(activeRank);
            }
        }
        return activeRanks;
    }
}
