package com.ralrebex.hdty.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the ranking tab: the rows in rank order and the signed-in user's id.
 */
public class Ranks2 extends BaseObject {
	private static final long serialVersionUID = -8265712946386800512L;

	public String userId;
	public List<Rank2> rankList = new ArrayList<Rank2>();

	/**
	 * Reads "user_id" and the rows of "ranking_list" (user_id, nickname, avatar, week). Absent
	 * keys become "" or 0.
	 */
	public static Ranks2 json2Ranks(Context context, JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}
		Ranks2 ranks = new Ranks2();
		ranks.userId = jo.optString("user_id", "");
		JSONArray list = jo.optJSONArray("ranking_list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				Rank2 rank = new Rank2();
				rank.userId = item.optString("user_id", "");
				rank.nikename = item.optString("nickname", "");
				rank.avatar = item.optString("avatar", "");
				rank.week = item.optInt("week", 0);
				ranks.rankList.add(rank);
			}
		}
		return ranks;
	}
}
