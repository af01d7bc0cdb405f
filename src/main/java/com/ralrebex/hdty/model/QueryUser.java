package com.ralrebex.hdty.model;

import org.json.JSONObject;

/**
 * One user found by a search or recommended: sex 1 male, -1 female; isFriend 0 none, 1 friend,
 * 2 request sent.
 */
public class QueryUser extends BaseObject {
	private static final long serialVersionUID = 5120937428715400521L;

	public String userId;
	public String nickName;
	public String autograph;
	public String avatar;
	public int sex;
	public int isFriend;

	public static QueryUser json2QueryUser(JSONObject jo) {
		QueryUser user = new QueryUser();
		user.userId = jo.optString("user_id");
		user.nickName = jo.optString("nick_name");
		user.autograph = jo.optString("autograph");
		user.avatar = jo.optString("avatar");
		user.sex = jo.optInt("sex", 0);
		user.isFriend = jo.optInt("is_friend", 0);
		return user;
	}
}
