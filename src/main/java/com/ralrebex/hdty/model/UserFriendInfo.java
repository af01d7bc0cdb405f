/*
 * Holds one social-media friend (id, name, image) plus a selection flag, and can fill the first
 * three from the "weibo_*" keys of a JSON object.
 */
package com.ralrebex.hdty.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFriendInfo extends BaseObject {
	private static final long serialVersionUID = -6465033366054423383L;

	public String id;
	public String name;
	public String img;

	/**
	 * Selection state kept on the object itself, not read from JSON.
	 */
	public boolean isChecked;

	public UserFriendInfo() {
	}

	public UserFriendInfo(String id, String name, String img) {
		this.id = id;
		this.name = name;
		this.img = img;
		this.isChecked = false;
	}

	public static UserFriendInfo jsonToFriendsInfo(JSONObject object) throws JSONException {
		// Unlike the other parsers here, a null input still yields an instance, with id, name and
		// img left null.
		UserFriendInfo friendInfo = new UserFriendInfo();

		if (null != object) {
			// "weibo_name":"新浪微博名称","weibo_img":"新浪微博头像","weibo_id":"新浪微博ID"
			if (object.has("weibo_name")) {
				friendInfo.name = object.getString("weibo_name");
			}

			if (object.has("weibo_img")) {
				friendInfo.img = object.getString("weibo_img");
			}

			if (object.has("weibo_id")) {
				friendInfo.id = object.getString("weibo_id");
			}
		}

		return friendInfo;
	}
}
