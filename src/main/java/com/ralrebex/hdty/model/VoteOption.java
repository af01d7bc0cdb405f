/*
 * Reads one vote option, its id, text, count and rate, from JSON as plain strings; any key that is
 * absent leaves its field null.
 */
package com.ralrebex.hdty.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteOption extends BaseObject {

	private static final long serialVersionUID = 7582819549310587317L;

	public String optionId;
	public String content;
	public String num;
	public String rate;

	public VoteOption() {
	}

	public static VoteOption json2VoteOption(Activity activity, JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}

		VoteOption option = new VoteOption();
		if (jo.has("option_id")) {
			option.optionId = jo.getString("option_id");
		}
		if (jo.has("content")) {
			option.content = jo.getString("content");
		}
		if (jo.has("num")) {
			// Count and rate stay text; no number conversion happens here.
			option.num = jo.getString("num");
		}
		if (jo.has("rate")) {
			option.rate = jo.getString("rate");
		}

		return option;
	}
}
