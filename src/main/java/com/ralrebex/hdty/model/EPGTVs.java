/*
 * Parses a guide reply into a channel list and a category list. Each channel is handed to
 * EPGTV.json2EPGTV and each category to EPGType.json2EPGType. Missing arrays leave their list
 * empty and non-object entries are skipped, so no JSONException is thrown.
 */
package com.ralrebex.hdty.model;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide at one time: every channel with its programmes from that time on ("epgs"), the
 * categories ("column_types") and the server time ("TimeStamp").
 */
public class EPGTVs extends BaseObject {
	private static final long serialVersionUID = -1419866834432409952L;

	public List<EPGTV> tvList = new ArrayList<EPGTV>();
	public List<EPGType> typeList = new ArrayList<EPGType>();
	public String timeStamp;

	public static EPGTVs json2EPGTVs(Activity activity, JSONObject response) {
		// A null reply gives null, not an empty guide.
		if (response == null) {
			return null;
		}
		EPGTVs tvs = new EPGTVs();
		// timeStamp stays null when the reply has no "TimeStamp"; no device-clock fallback is used
		// here.
		tvs.timeStamp = response.optString("TimeStamp", null);
		JSONArray epgs = response.optJSONArray("epgs");
		if (epgs != null) {
			for (int i = 0; i < epgs.length(); i++) {
				JSONObject jo = epgs.optJSONObject(i);
				if (jo != null) {
					tvs.tvList.add(EPGTV.json2EPGTV(jo));
				}
			}
		}
		JSONArray types = response.optJSONArray("column_types");
		if (types != null) {
			for (int i = 0; i < types.length(); i++) {
				JSONObject jo = types.optJSONObject(i);
				if (jo != null) {
					tvs.typeList.add(EPGType.json2EPGType(jo));
				}
			}
		}
		return tvs;
	}
}
