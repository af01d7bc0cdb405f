/*
 * Parses one ranking page: the ranking and cycle types, the user's place and value, the page
 * count, and each ranking_list row through Rank2.json2Rank.
 */
package com.ralrebex.hdty.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a ranking, in rank order, with the signed-in user's own place (order -1: not ranked) and
 * value.
 */
public class Ranks2 extends BaseObject {
    private static final long serialVersionUID = 1450918523071628470L;

    public int rankingType;
    public int cycleType;
    public String userId;
    /**
     * -1 means no place, both as the starting value and as the default when the reply has no
     * order.
     */
    public int order = -1;
    public int value;
    public int totalPage;
    public List<Rank2> rankList = new ArrayList<Rank2>();

    public static Ranks2 json2Ranks(Context context, JSONObject response) throws JSONException {
        if (response == null) {
            return null;
        }
        Ranks2 ranks = new Ranks2();
        ranks.rankingType = response.optInt("ranking_type", 0);
        ranks.cycleType = response.optInt("cycle_type", 0);
        ranks.userId = response.optString("user_id");
        ranks.order = response.optInt("order", -1);
        ranks.value = response.optInt("value", 0);
        // Reads the key "totalPage" in camel case and falls back to 1 when it is absent.
        ranks.totalPage = response.optInt("totalPage", 1);
        // ranking_list is required. getJSONArray throws JSONException when it is missing, which
        // stops the whole parse.
        JSONArray list = response.getJSONArray("ranking_list");
        for (int i = 0; i < list.length(); i++) {
            ranks.rankList.add(Rank2.json2Rank(list.getJSONObject(i)));
        }
        return ranks;
    }
}
