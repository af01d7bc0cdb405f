package com.ralrebex.hdty.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statistics of one option after a question closed (an entry of "stat_list"): rate is the share
 * of answers in percent, answer is "1" for the right option.
 */
public class Stat extends BaseObject {
	private static final long serialVersionUID = -2137385117226001934L;

	public String option_id;
	public String content;
	public String rate;
	public String answer;

	/**
	 * Absent keys become "", so option_id is never null. Returns null only for null input.
	 */
	public static Stat json2Stat(JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}
		Stat stat = new Stat();
		stat.option_id = jo.optString("option_id", "");
		stat.content = jo.optString("content", "");
		stat.rate = jo.optString("rate", "");
		stat.answer = jo.optString("answer", "");
		return stat;
	}
}
