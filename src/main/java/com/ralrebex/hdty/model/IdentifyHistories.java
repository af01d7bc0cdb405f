/*
 * Parses "history_list" into IdentifyHistoryItem objects in array order. Non-object entries are
 * skipped and missing strings become "", so no JSONException is thrown.
 */
package com.ralrebex.hdty.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The user's identify history, newest first ("history_list"). */
public class IdentifyHistories extends BaseObject {
	private static final long serialVersionUID = -4455108453413405310L;

	public List<IdentifyHistoryItem> historyList = new ArrayList<IdentifyHistoryItem>();

	public static IdentifyHistories json2IdentifyHistoryList(Context context, JSONObject response) {
		if (response == null) {
			// A null reply gives null rather than an empty history.
			return null;
		}
		IdentifyHistories histories = new IdentifyHistories();
		JSONArray array = response.optJSONArray("history_list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.optJSONObject(i);
				if (jo == null) {
					continue;
				}
				IdentifyHistoryItem item = new IdentifyHistoryItem();
				item.name = jo.optString("name", "");
				item.img = jo.optString("img", "");
				item.url = jo.optString("url", "");
				item.ad_gift_id = jo.optString("ad_gift_id", "");
				// A missing ad_gift_type defaults to 2, not 0, so an item without the key is
				// treated as type 2.
				item.ad_gift_type = jo.optInt("ad_gift_type", 2);
				histories.historyList.add(item);
			}
		}
		return histories;
	}
}
