/*
 * Collects the notification settings in "setting_list" into a list, parsing each element with
 * UserSettingItem.json2UserSettingItem.
 */
package com.ralrebex.hdty.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSettings extends BaseObject {
    private static final long serialVersionUID = -8202986055181887590L;

    public List<UserSettingItem> historyList;

    public UserSettings() {
        historyList = new ArrayList<UserSettingItem>();
    }

    /**
     * Only a null object gives null; a missing or empty "setting_list" gives an instance with an
     * empty list.
     */
    public static UserSettings json2UserSettingList(Context context, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        UserSettings group = new UserSettings();

        /**  {"setting_list":[{"user_id":"1242","act":"2","status":"OPEN"}]}**/

        JSONArray array = jsonObject.optJSONArray("setting_list");
        if (array != null && array.length() > 0) {
            final int count = array.length();
            for (int i = 0; i < count; i++) {
                // The cast throws ClassCastException for an element that is not a JSON object.
                UserSettingItem settingItem = UserSettingItem.json2UserSettingItem(context, (JSONObject) array.opt(i));
                group.historyList.add(settingItem);
            }
        }

        return group;
    }
}
