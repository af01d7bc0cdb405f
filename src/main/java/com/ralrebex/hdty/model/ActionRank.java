/*
 * Builds the ranking view of an activity from a JSON object. json2ActionRank reads five string
 * fields and a list of Top entries. Each missing string key is stored as "", and the "top" array
 * is parsed element by element through Top.json2Top.
 */
package com.ralrebex.hdty.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionRank extends BaseObject {

    private static final String TAG = "ActionRank";

    private static final long serialVersionUID = -3630144305683815037L;

    public String activity_status;
    public String activity_score;
    public String avatar;
    public String item_score;
    public String rate;
    public List<Top> top = new ArrayList<Top>(); // 排名数据

    /**
     * A null argument returns null. Otherwise the result has non-null strings and a non-null top
     * list.
     */
    public static ActionRank json2ActionRank(JSONObject jo) throws JSONException {
        ActionRank action = null;
        if (null == jo) {
            return action;
        }
        action = new ActionRank();
        // Checking has before getString turns an absent key into "" instead of a JSONException.
        if (jo.has("activity_status")) {
            action.activity_status = jo.getString("activity_status");
        } else {
            action.activity_status = "";
        }

        if (jo.has("activity_score")) {
            action.activity_score = jo.getString("activity_score");
        } else {
            action.activity_score = "";
        }

        if (jo.has("avatar")) {
            action.avatar = jo.getString("avatar");
        } else {
            action.avatar = "";
        }

        if (jo.has("item_score")) {
            action.item_score = jo.getString("item_score");
        } else {
            action.item_score = "";
        }

        if (jo.has("rate")) {
            action.rate = jo.getString("rate");
        } else {
            action.rate = "";
        }

        // When "top" is present it must be an array of objects, or JSONException is thrown.
        // Entries are appended in array order. If the key is absent, the list stays empty.
        if (jo.has("top")) {
            JSONArray topArray = jo.getJSONArray("top");
            int topLength = topArray.length();
            for (int i = 0; i < topLength; i++) {
                action.top.add(Top.json2Top(topArray.getJSONObject(i)));
            }
        }
        return action;
    }
}
