package com.ralrebex.hdty.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer option of an interaction question (an entry of "option_list").
 */
public class Option extends BaseObject {
	private static final long serialVersionUID = 4419527706531290681L;

	public String option_id;
	public String content;
	public String score;

	/**
	 * Absent keys become "". Returns null only for null input.
	 */
	public static Option json2Option(JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}
		Option option = new Option();
		option.option_id = jo.optString("option_id", "");
		option.content = jo.optString("content", "");
		option.score = jo.optString("score", "");
		return option;
	}
}
