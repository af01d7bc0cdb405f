/*
 * Builds a map from prop id to score text out of the "prop_list" array of a reply. A missing
 * array, item or key throws JSONException, and a repeated prop_id keeps the last score read.
 */
package com.ralrebex.hdty.model;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The cost of each tool: prop id ("1", "2") to its score as text. */
public class ChatTools extends BaseObject {
	private static final long serialVersionUID = 4817304113745624360L;

	/**
	 * The raw Map type means callers get Object keys and values and must cast them to String.
	 */
	@SuppressWarnings("rawtypes")
	public Map list = new HashMap<String, String>();

	@SuppressWarnings("unchecked")
	public static ChatTools json2ChatTools(Activity activity, JSONObject response) throws JSONException {
		ChatTools tools = new ChatTools();
		JSONArray ja = response.getJSONArray("prop_list");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			tools.list.put(jo.getString("prop_id"), jo.getString("score"));
		}
		return tools;
	}
}
