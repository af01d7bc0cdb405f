/*
 * Parses a page of users: total_page, which defaults to 1, and each user_list entry mapped through
 * QueryUser.json2QueryUser in reply order.
 */
package com.ralrebex.hdty.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of users from user/query_user or recommendFriends/recommend_friend: user_list and
 * total_page.
 */
public class QueryUsers extends BaseObject {
	private static final long serialVersionUID = -3518460270129814357L;

	public List<QueryUser> users = new ArrayList<QueryUser>();
	public int totalPage;

	public static QueryUsers json2QueryUsers(JSONObject response) throws JSONException {
		QueryUsers users = new QueryUsers();
		users.totalPage = response.optInt("total_page", 1);
		JSONArray list = response.optJSONArray("user_list");
		// The null test is part of the loop condition, so a missing user_list gives an empty list
		// instead of an error.
		for (int i = 0; list != null && i < list.length(); i++) {
			users.users.add(QueryUser.json2QueryUser(list.getJSONObject(i)));
		}
		return users;
	}
}
