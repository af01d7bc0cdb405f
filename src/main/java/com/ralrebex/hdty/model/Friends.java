/*
 * Parses "friend_list" into Friend objects in array order, mapping "user_id" to friendId. A
 * missing array gives an empty list.
 */
package com.ralrebex.hdty.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's friends. */
public class Friends extends BaseObject {
	private static final long serialVersionUID = -3150384962708161440L;

	public List<Friend> friendList = new ArrayList<Friend>();

	public static Friends json2Friends(JSONObject response) throws JSONException {
		Friends friends = new Friends();
		JSONArray ja = response.optJSONArray("friend_list");
		// The null check in the loop condition ends the loop at once when "friend_list" is absent.
		// A non-object entry makes getJSONObject throw JSONException.
		for (int i = 0; ja != null && i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			Friend friend = new Friend();
			friend.friendId = jo.optString("user_id");
			friend.nickname = jo.optString("nickname");
			friend.autograph = jo.optString("autograph");
			friend.avatar = jo.optString("avatar");
			// sex falls back to 0 (unknown) when the key is missing; missing text keys become "".
			friend.sex = jo.optInt("sex");
			friends.friendList.add(friend);
		}
		return friends;
	}
}
