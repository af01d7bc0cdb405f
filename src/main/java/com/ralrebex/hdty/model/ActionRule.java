/*
 * Parses an activity's status and rule description from a JSON object. Each missing key is stored
 * as "" instead of causing an error.
 */
package com.ralrebex.hdty.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动规则说明
 */
public class ActionRule extends BaseObject {

    private static final String TAG = "ActionRule";

    private static final long serialVersionUID = -3793924478860260726L;

    public String activity_status;
    public String description;

    /**
     * A null argument returns null. Otherwise both fields are non-null, because each key is
     * checked with has before getString.
     */
    public static ActionRule json2ActionRule(JSONObject jo) throws JSONException {
        ActionRule actionRule = null;
        if (null == jo) {
            return actionRule;
        }
        actionRule = new ActionRule();
        if (jo.has("activity_status")) {
            actionRule.activity_status = jo.getString("activity_status");
        } else {
            actionRule.activity_status = "";
        }

        if (jo.has("description")) {
            actionRule.description = jo.getString("description");
        } else {
            actionRule.description = "";
        }

        return actionRule;
    }
}
