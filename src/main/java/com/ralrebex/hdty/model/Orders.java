/*
 * Parses one page of ordered columns. It copies page, sets hasMore when has_more is 1, and maps
 * each order_list element through Order.json2Order in reply order.
 */
package com.ralrebex.hdty.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One page of the user's ordered columns; hasMore tells whether a next page exists. */
public class Orders extends BaseObject {
	private static final long serialVersionUID = 7465019283746501928L;

	public List<Order> orderList = new ArrayList<Order>();
	public boolean hasMore;
	public int page;

	/**
	 * Null input gives null, and the activity is not read. A missing has_more reads as 0, which
	 * gives false, and a missing order_list gives an empty list.
	 */
	public static Orders json2Orders(Activity activity, JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}
		Orders result = new Orders();
		result.hasMore = jo.optInt("has_more") == 1;
		result.page = jo.optInt("page");
		JSONArray ja = jo.optJSONArray("order_list");
		if (ja != null) {
			for (int i = 0; i < ja.length(); ++i) {
				result.orderList.add(Order.json2Order(ja.getJSONObject(i)));
			}
		}
		return result;
	}
}
