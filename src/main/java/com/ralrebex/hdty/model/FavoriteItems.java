/*
 * Parses one page of favourites: has_more and page first, then each object of "fav_list" through
 * FavoriteItem.json2FavoriteItem, in array order.
 */
package com.ralrebex.hdty.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One page of the user's favourites; hasMore tells whether a next page exists. */
public class FavoriteItems extends BaseObject {
	private static final long serialVersionUID = 5501928374650192111L;

	public List<FavoriteItem> favList = new ArrayList<FavoriteItem>();
	public boolean hasMore;
	public int page;

	public static FavoriteItems json2FavoriteItems(Context activity, JSONObject jo) throws JSONException {
		// A null reply gives null, not an empty page.
		if (jo == null) {
			return null;
		}
		FavoriteItems result = new FavoriteItems();
		// Only a has_more of 1 means another page exists. A missing key reads as 0, which gives
		// false.
		result.hasMore = jo.optInt("has_more") == 1;
		// page is 0 when the key is missing.
		result.page = jo.optInt("page");
		JSONArray ja = jo.optJSONArray("fav_list");
		if (ja != null) {
			for (int i = 0; i < ja.length(); ++i) {
				result.favList.add(FavoriteItem.json2FavoriteItem(ja.getJSONObject(i)));
			}
		}
		return result;
	}
}
