package com.ralrebex.hdty.model;

import org.json.JSONObject;

/**
 * One programme of a channel's schedule. Times are "yyyy-MM-dd HH:mm:ss". activeStatus: 1 an
 * interaction about to start, 2 (or 4) ongoing, 3 ended, anything else none.
 */
public class EPGColumn extends BaseObject {
	private static final long serialVersionUID = -2404416325087870612L;

	public String id;
	public String name;
	public String img;
	public String begin;
	public String end;
	/** Column types as ",1,11," */
	public String type;
	public int activeStatus;
	public String active_id = "";
	public String active_domain = "";
	public String active_type = "";
	/** The channel's icon and id, copied from the channel that holds this column. */
	public String imgTV;
	public String tvId;

	public static EPGColumn json2EPGColumn(JSONObject jo, String tvId, String imgTV) {
		EPGColumn column = new EPGColumn();
		column.id = jo.optString("id", "");
		column.name = jo.optString("name", "");
		column.img = jo.optString("img", "");
		column.begin = jo.optString("begin", "");
		column.end = jo.optString("end", "");
		column.type = jo.optString("type", "");
		column.activeStatus = jo.optInt("active_status", 0);
		column.active_id = jo.optString("active_id", "");
		column.active_domain = jo.optString("active_domain", "");
		column.active_type = jo.optString("active_type", "");
		column.tvId = tvId;
		column.imgTV = imgTV;
		return column;
	}
}
