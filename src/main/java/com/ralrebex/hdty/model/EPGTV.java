/*
 * Parses one channel object into an EPGTV with its programme list. Each object of "epg" becomes an
 * EPGColumn stamped with this channel's id and icon; non-object entries are skipped.
 */
package com.ralrebex.hdty.model;

import org.json.JSONArray;
import org.json.JSONObject;

/** A channel and its programmes: {"id","name","img","epg":[column...]}. */
public class EPGTV extends BaseObject {
	private static final long serialVersionUID = -6790011569929718093L;

	public String id;
	public String name;
	public String img;
	public EPGColumns columns = new EPGColumns();

	public static EPGTV json2EPGTV(JSONObject jo) {
		EPGTV tv = new EPGTV();
		tv.id = jo.optString("id", "");
		tv.name = jo.optString("name", "");
		tv.img = jo.optString("img", "");
		JSONArray epg = jo.optJSONArray("epg");
		if (epg != null) {
			for (int i = 0; i < epg.length(); i++) {
				JSONObject c = epg.optJSONObject(i);
				if (c != null) {
					// The channel's id and img are read before this loop so that each column can
					// carry them; reading them after the loop would pass null.
					tv.columns.columns.add(EPGColumn.json2EPGColumn(c, tv.id, tv.img));
				}
			}
		}
		return tv;
	}
}
