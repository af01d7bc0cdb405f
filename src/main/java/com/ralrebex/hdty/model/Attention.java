/*
 * Parses one followed-column object; each missing key becomes an empty string, so no field is left
 * null.
 */
package com.ralrebex.hdty.model;

import org.json.JSONObject;

/** A column the user follows. */
public class Attention extends BaseObject {
	private static final long serialVersionUID = 3849175630219847211L;

	public String tv_column_id;
	public String tv_column_img;
	public String tv_column_name;
	public String tv_name;
	public String begin;
	public String end;

	/**
	 * jo must not be null; Attentions passes each element of attention_list.
	 */
	public static Attention json2Attention(JSONObject jo) {
		Attention item = new Attention();
		item.tv_column_id = jo.optString("tv_column_id", "");
		item.tv_column_img = jo.optString("tv_column_img", "");
		item.tv_column_name = jo.optString("tv_column_name", "");
		item.tv_name = jo.optString("tv_name", "");
		item.begin = jo.optString("begin", "");
		item.end = jo.optString("end", "");
		return item;
	}
}
