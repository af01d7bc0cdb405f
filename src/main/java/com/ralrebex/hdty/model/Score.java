package com.ralrebex.hdty.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One side of the match score line (an entry of "score_list"): the team name and its score.
 */
public class Score extends BaseObject {
	private static final long serialVersionUID = 6012446379012718551L;

	public String name;
	public String score;

	/**
	 * Absent keys become "". Returns null only for null input.
	 */
	public static Score json2Score(JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}
		Score s = new Score();
		s.name = jo.optString("name", "");
		s.score = jo.optString("score", "");
		return s;
	}
}
