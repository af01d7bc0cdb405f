package com.ralrebex.hdty.model;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Name and start time of the column (programme) an interaction belongs to, sent with the ad
 * events.
 */
public class ColumnNameTimeInfo extends BaseObject {
	private static final long serialVersionUID = -1503356001937781652L;

	public String columnName;
	public String startTime;

	/**
	 * Never returns null: absent keys (or a null object) give "" values.
	 */
	public static ColumnNameTimeInfo json2ColumnInfo(Activity activity, JSONObject jo) {
		ColumnNameTimeInfo info = new ColumnNameTimeInfo();
		info.columnName = jo == null ? "" : jo.optString("column_name", "");
		info.startTime = jo == null ? "" : jo.optString("start_time", "");
		return info;
	}
}
