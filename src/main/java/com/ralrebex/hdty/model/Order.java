/*
 * Maps one order-list object to an Order. Each field becomes an empty string when its key is
 * absent, so no field is left null.
 */
package com.ralrebex.hdty.model;

import org.json.JSONObject;

/** A column the user ordered. */
public class Order extends BaseObject {
	private static final long serialVersionUID = 8301928374650192837L;

	public String tv_column_id;
	public String tv_column_img;
	public String tv_column_name;
	public String tv_name;
	public String begin;
	public String end;

	/**
	 * jo is used without a null check, so callers must pass a non-null object.
	 */
	public static Order json2Order(JSONObject jo) {
		Order item = new Order();
		item.tv_column_id = jo.optString("tv_column_id", "");
		item.tv_column_img = jo.optString("tv_column_img", "");
		item.tv_column_name = jo.optString("tv_column_name", "");
		item.tv_name = jo.optString("tv_name", "");
		item.begin = jo.optString("begin", "");
		item.end = jo.optString("end", "");
		return item;
	}
}
