/*
 * Holds one row of stream items. json2Group reads the group id, the cover id and each "items"
 * object through TVColumnInfoTag.json2TVColumnInfoTag, keeping array order. The row also carries
 * layout state (isRight, top, bottom) and its views, none of which are filled by parsing.
 */
package com.ralrebex.hdty.model;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A group of stream items shown as one row; groupId -1 holds the period videos. */
public class GroupColumnInfoTag extends BaseObject {
	private static final long serialVersionUID = -2385573183468283546L;

	public int groupId;
	public String coverId;
	public List<TVColumnInfoTag> items = new ArrayList<TVColumnInfoTag>();
	public boolean isRight;
	public int bottom;
	public int top;

	/**
	 * The view references are transient, so serializing a group drops them and a deserialized copy
	 * has them all null.
	 */
	public transient RelativeLayout relativeLayoutFav;
	public transient ImageView imageViewGoods;
	public transient ImageView imageViewFav;
	public transient ImageView imageViewIcon;
	public transient ImageView imageViewPlay;
	public transient ImageView imageViewTagIcon;
	public transient TextView textViewGoodsName;
	public transient TextView textViewPrice;
	public transient TextView textViewTagName;

	public static GroupColumnInfoTag json2Group(Activity activity, JSONObject jo) throws JSONException {
		GroupColumnInfoTag group = new GroupColumnInfoTag();
		// A missing group_id reads as 0, not -1, so a group without the key is never taken for the
		// period-videos row.
		group.groupId = jo.optInt("group_id");
		group.coverId = jo.optString("cover_id", "");
		JSONArray ja = jo.optJSONArray("items");
		if (ja != null) {
			for (int i = 0; i < ja.length(); ++i) {
				group.items.add(TVColumnInfoTag.json2TVColumnInfoTag(activity, ja.getJSONObject(i)));
			}
		}
		return group;
	}
}
