/*
 * Wraps the comments of a reply. json2Comments looks up the array named by listKey and turns each
 * entry into a Comment through Comment.json2Comment, keeping array order.
 */
package com.ralrebex.hdty.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comments extends BaseObject {
	private static final long serialVersionUID = -8146391250312245011L;

	public List<Comment> commentList = new ArrayList<Comment>();

	/** listKey names the array inside jo ("comment_list", "weibo_list"); absent gives an empty list. */
	public static Comments json2Comments(Activity activity, JSONObject jo, String listKey) throws JSONException {
		Comments comments = new Comments();
		JSONArray ja = jo.optJSONArray(listKey);
		// A missing or non-array listKey leaves commentList empty. An entry that is not an object
		// makes getJSONObject throw JSONException, which aborts the whole parse.
		if (ja != null) {
			for (int i = 0; i < ja.length(); ++i) {
				comments.commentList.add(Comment.json2Comment(ja.getJSONObject(i)));
			}
		}
		return comments;
	}
}
