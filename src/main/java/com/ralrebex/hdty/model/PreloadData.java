package com.ralrebex.hdty.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Template of an interaction: its id, the directory name its zip unpacks to and the zip's URL.
 */
public class PreloadData extends BaseObject {
	private static final long serialVersionUID = 2781406233458129473L;

	public String templet_id;
	public String file_name;
	public String zip_url;

	/**
	 * Absent keys become "", so no field is ever null. Returns null only for null input.
	 */
	public static PreloadData json2PreloadData(JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}
		PreloadData data = new PreloadData();
		data.templet_id = jo.optString("templet_id", "");
		data.file_name = jo.optString("file_name", "");
		data.zip_url = jo.optString("zip_url", "");
		return data;
	}
}
