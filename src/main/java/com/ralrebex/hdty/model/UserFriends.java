/*
 * Parses one page of a friend list: the sync flag, the total page count and each element of
 * "friend_list" through UserFriendInfo.jsonToFriendsInfo.
 */
package com.ralrebex.hdty.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFriends extends BaseObject {

	private static final long serialVersionUID = 3763048858779290720L;

	/**
	 * is_out	是否同步完成
	 */
	public int isOut;

	/**
	 * total_page	总页数
	 */
	public String totolPage;

	/**
	 * friend_list	粉丝列表
	 */
	public List<UserFriendInfo> friendsList;

	/**
	 * Not set by jsonToUserFriends.
	 */
	public String currentPage;

	public UserFriends() {
		friendsList = new ArrayList<UserFriendInfo>();
	}

	public static UserFriends jsonToUserFriends(JSONObject object) throws JSONException {
		// A null object gives an empty, non-null result: isOut 0, totolPage null, empty list.
		UserFriends userFriends = new UserFriends();
		if (null != object) {
			if (object.has("is_out")) {
				// getInt accepts a number or a numeric string; other text throws JSONException.
				userFriends.isOut = object.getInt("is_out");
			}

			if (object.has("total_page")) {
				userFriends.totolPage = object.getString("total_page");
			}

			if (object.has("friend_list")) {
				JSONArray tempArray = object.getJSONArray("friend_list");
				int len = tempArray.length();
				for (int i = 0; i < len; i++) {
					// getJSONObject throws JSONException for a non-object element, so one bad
					// entry aborts the whole parse.
					userFriends.friendsList.add(UserFriendInfo.jsonToFriendsInfo(tempArray.getJSONObject(i)));
				}
			}
		}

		return userFriends;
	}
}
