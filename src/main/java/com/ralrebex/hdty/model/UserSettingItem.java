/*
 * Holds one notification setting, an action type and a status, read from a JSON object, plus the
 * constants that name those values.
 */
package com.ralrebex.hdty.model;

import android.content.Context;

import org.json.JSONObject;

public class UserSettingItem extends BaseObject {
    private static final long serialVersionUID = -2454761349183547178L;
    /************************************* 消息 **************************************/
    public static final String CLOSE_STATE = "0";
    public static final String OPEN_STATE = "1";
    /**
     * Joins action type and setting into one token, so order type "2" and open "1" become "2_1".
     */
    public static final String SLPIT_STRING = "_";

    public static final String ACT_TYPE_ORDER = "2";
    public static final String ACT_TYPE_NOTIFICATION = "1";

//    SLPIT_STRING=ACT_TYPE+_+setting(0关闭或1开启)
//    ACT_TYPE: 2：下单   1：开奖

    //ACT_TYPE
    public String act;

    //OPEN,CLOSE
    public String status;

    public UserSettingItem() {
    }

    public static UserSettingItem json2UserSettingItem(Context context, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // Neither "user_id" nor any other key in the sample is read besides "act" and "status".
        UserSettingItem group = new UserSettingItem();

        /**  {"user_id":"1242","act":"2","status":"OPEN"}**/
        group.act = jsonObject.optString("act", null);
        // The null default means an absent key leaves the field null rather than "".
        group.status = jsonObject.optString("status", null);
        return group;
    }
}
