package com.ralrebex.hdty.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply of the audio identification: confirm "1" is the final answer, max_time (ms) bounds the
 * session, "epgs" are the channels matched with their programmes, "adv" an ad page to show.
 */
public class EPGIdentify extends BaseObject {
	private static final long serialVersionUID = -3923384906458962718L;

	public List<EPGTV> list = new ArrayList<EPGTV>();
	public String timeStamp;
	public String confirm = "0";
	public String max_time;
	public Advertising adv;

	public boolean containAdvertising() {
		return adv != null && adv.isValid();
	}

	public static EPGIdentify json2EPGIdentify(Context ctx, JSONObject response) throws JSONException {
		EPGIdentify identify = new EPGIdentify();
		identify.timeStamp = response.optString("TimeStamp", null);
		identify.confirm = response.optString("confirm", "0");
		identify.max_time = response.optString("max_time", null);
		JSONArray epgs = response.optJSONArray("epgs");
		if (epgs != null) {
			for (int i = 0; i < epgs.length(); i++) {
				identify.list.add(EPGTV.json2EPGTV(epgs.getJSONObject(i)));
			}
		}
		identify.adv = Advertising.json2Advertising(response.optJSONObject("adv"));
		return identify;
	}
}
