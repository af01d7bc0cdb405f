/*
 * Parses a followed-columns reply, building each row with Attention.json2Attention; a null reply
 * gives null.
 */
package com.ralrebex.hdty.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One page of the user's followed columns; hasMore tells whether a next page exists. */
public class Attentions extends BaseObject {
	private static final long serialVersionUID = 1928374650192837465L;

	public List<Attention> attentionList = new ArrayList<Attention>();
	public boolean hasMore;
	public int page;

	public static Attentions json2Attentions(Activity activity, JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}
		Attentions result = new Attentions();
		// A has_more of 1 gives true; a missing key reads as 0, and 0 or any other number gives
		// false.
		result.hasMore = jo.optInt("has_more") == 1;
		result.page = jo.optInt("page");
		JSONArray ja = jo.optJSONArray("attention_list");
		// A missing attention_list leaves the list empty; an element that is not an object makes
		// getJSONObject throw JSONException.
		if (ja != null) {
			for (int i = 0; i < ja.length(); ++i) {
				result.attentionList.add(Attention.json2Attention(ja.getJSONObject(i)));
			}
		}
		return result;
	}
}
