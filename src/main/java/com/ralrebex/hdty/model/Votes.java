/*
 * Builds a list of votes from the array the caller names with parentKey, parsing each element with
 * Vote.json2Vote.
 */
package com.ralrebex.hdty.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Votes extends BaseObject {
	private static final long serialVersionUID = 7863104110832201987L;

	public List<Vote> voteList;

	public Votes() {
		voteList = new ArrayList<Vote>();
	}

	/**
	 * parentKey lets the same parser read votes stored under different keys; if the key is absent
	 * the result is an empty, non-null list.
	 */
	public static Votes json2Votes(Activity activity, JSONObject jo, String parentKey) throws JSONException {
		if (jo == null) {
			return null;
		}

		Votes votes = new Votes();
		if (jo.has(parentKey)) {
			JSONArray ja = jo.getJSONArray(parentKey);
			int len = ja.length();
			for (int i = 0; i < len; ++i) {
				JSONObject temp = ja.getJSONObject(i);
				// Entries are kept in array order and not deduplicated.
				votes.voteList.add(Vote.json2Vote(activity, temp));
			}
		}

		return votes;
	}
}
