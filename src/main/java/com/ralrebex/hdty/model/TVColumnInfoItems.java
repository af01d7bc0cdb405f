/*
 * Parses a column's info_items object: its timestamp, and each info_list entry turned into a
 * TVColumnInfoTag and appended to tags.infoList in reply order.
 */
package com.ralrebex.hdty.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The tags of a column's information stream, newest first. */
public class TVColumnInfoItems extends BaseObject {
	private static final long serialVersionUID = -1360233536425810957L;

	public String timeStamp;
	public TVColumnInfoTags tags = new TVColumnInfoTags();

	/**
	 * Holds the parsed tags. The outer object creates one when it is built, so tags starts out
	 * non-null.
	 */
	public static class TVColumnInfoTags extends BaseObject {
		private static final long serialVersionUID = 5170358745823347750L;

		public List<TVColumnInfoTag> infoList = new ArrayList<TVColumnInfoTag>();
	}

	public static TVColumnInfoItems json2InfoItems(Activity activity, JSONObject jo) throws JSONException {
		// A null object gives null, and TVColumn keeps that as its infoItems. A missing info_list
		// leaves the tag list empty.
		if (jo == null) {
			return null;
		}
		TVColumnInfoItems items = new TVColumnInfoItems();
		items.timeStamp = jo.optString("timestamp", "");
		JSONArray ja = jo.optJSONArray("info_list");
		if (ja != null) {
			for (int i = 0; i < ja.length(); ++i) {
				items.tags.infoList.add(TVColumnInfoTag.json2TVColumnInfoTag(activity, ja.getJSONObject(i)));
			}
		}
		return items;
	}
}
