/*
 * Parses one vote from JSON: its id, type, title, per-user choice limit, the ids the user already
 * picked, its time range and its options. Missing text keys become "", missing numbers stay 0, and
 * each "option_list" element goes through VoteOption.json2VoteOption and is appended in order.
 */
package com.ralrebex.hdty.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vote extends BaseObject {
	private static final long serialVersionUID = -8992404351221957782L;

	public String voteId;
	public int voteType;
	public String title;
	public int voteLimitNum;
	public String startTime;
	public String endTime;
	public List<VoteOption> optionList;
	/**
	 * Stored exactly as the server sends it in "user_vote"; nothing here splits it.
	 */
	public String userVoteIds;

	public Vote() {
		optionList = new ArrayList<VoteOption>();
	}

	public static Vote json2Vote(Activity activity, JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}

		Vote vote = new Vote();
		if (jo.has("vote_id")) {
			vote.voteId = jo.getString("vote_id");
		} else {
			vote.voteId = "";
		}
		if (jo.has("vote_type")) {
			// Without "vote_type" the field keeps its default 0.
			vote.voteType = jo.getInt("vote_type");
		}
		if (jo.has("title")) {
			vote.title = jo.getString("title");
		} else {
			vote.title = "";
		}
		if (jo.has("vote_limit")) {
			// The limit is read as a string and parsed, so "3" and 3 both give 3; non-numeric text
			// throws NumberFormatException, which is not a JSONException.
			int temp = Integer.parseInt(jo.getString("vote_limit"));
			vote.voteLimitNum = temp;
		} else {
			vote.voteLimitNum = 0;
		}
		if (jo.has("user_vote")) {
			vote.userVoteIds = jo.getString("user_vote");
		} else {
			vote.userVoteIds = "";
		}
		if (jo.has("starttime")) {
			vote.startTime = jo.getString("starttime");
		} else {
			vote.startTime = "";
		}
		if (jo.has("endtime")) {
			vote.endTime = jo.getString("endtime");
		} else {
			vote.endTime = "";
		}

		if (jo.has("option_list")) {
			// A present "option_list" that is not an array throws JSONException.
			JSONArray ja = jo.getJSONArray("option_list");
			int len = ja.length();
			for (int i = 0; i < len; ++i) {
				JSONObject temp = ja.getJSONObject(i);
				vote.optionList.add(VoteOption.json2VoteOption(activity, temp));
			}
		}

		return vote;
	}
}
