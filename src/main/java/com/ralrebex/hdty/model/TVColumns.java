/*
 * Turns one response object into a list of recommended TV columns plus a comma-joined string of
 * their ids, or into null when no column could be built. Each element of "rtvc_list" goes through
 * TVColumn.json2TVColumn; the ones it builds are flagged as recommended and kept in order.
 */
package com.ralrebex.hdty.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVColumns extends BaseObject {
	private static final long serialVersionUID = -2653785524199536051L;

	public String timeStamp;
	public String sleepSecond;
	public String columnsIds;
	public List<TVColumn> columns;

	public TVColumns() {
		columns = new ArrayList<TVColumn>();
	}

	public static TVColumns json2TVColumns(Activity activity, JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}

		TVColumns tvColumns = new TVColumns();
		// Called on the response object before any field is read.
		init(activity, jo);

		if (!jo.isNull("TimeStamp")) {
			tvColumns.timeStamp = jo.getString("TimeStamp");
		}
		if (!jo.isNull("sleep_second")) {
			tvColumns.sleepSecond = jo.getString("sleep_second");
		}

		// "rtvc_list" is required: getJSONArray throws JSONException when it is absent or not an
		// array.
		JSONArray ja = jo.getJSONArray("rtvc_list");
		StringBuilder sb = new StringBuilder();
		List<TVColumn> tempList = new ArrayList<TVColumn>();
		int len = ja.length();
		for (int i = 0; i < len; ++i) {
			JSONObject temp = ja.getJSONObject(i);
			TVColumn tvColumn = TVColumn.json2TVColumn(activity, temp);
			// Entries the column parser rejects get no id in the joined string, so ids and columns
			// stay in step.
			if (tvColumn == null) {
				continue;
			}

			sb.append(tvColumn.id).append(",");
			tvColumn.isRecommend = true;
			tempList.add(tvColumn);
		}
		// An empty or fully rejected list makes the whole result null, not an empty instance.
		if (tempList.size() > 0) {
			tvColumns.columns = tempList;
			String ss = sb.toString();
			// Drops the trailing comma: for ids 3 and 7 the builder holds "3,7," and this keeps
			// "3,7".
			tvColumns.columnsIds = ss.substring(0, ss.length() - 1);
		} else {
			tvColumns = null;
		}

		return tvColumns;
	}
}
