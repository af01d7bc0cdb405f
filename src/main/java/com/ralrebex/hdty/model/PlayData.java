package com.ralrebex.hdty.model;

import org.json.JSONObject;

/** A label of the column header: type 1 opens a web page, type 2 the period videos. */
public class PlayData extends BaseObject {
	private static final long serialVersionUID = 2950811720418389263L;

	private String name;
	private String url;
	private int type;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}

	public static PlayData json2PlayData(JSONObject jo) {
		PlayData data = new PlayData();
		data.name = jo.optString("name", "");
		data.url = jo.optString("url", "");
		data.type = jo.optInt("type");
		return data;
	}
}
