package com.ralrebex.hdty.model;

import org.json.JSONObject;

/** One row of a ranking: the user and the week's (or total) value. */
public class Rank2 extends BaseObject {
    private static final long serialVersionUID = -8213318907751428810L;

    public String nikename;
    public String userId;
    public String avatar;
    public int week;

    public static Rank2 json2Rank(JSONObject jo) {
        Rank2 rank = new Rank2();
        rank.nikename = jo.optString("nickname");
        rank.userId = jo.optString("user_id");
        rank.avatar = jo.optString("avatar");
        rank.week = jo.optInt("week", 0);
        return rank;
    }
}
