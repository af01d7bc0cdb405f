/*
 * Parses a social-media profile: name, image, bio texts and three counters, then passes the same
 * object to Comments.json2Comments to read its "weibo_list" posts.
 */
package com.ralrebex.hdty.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboCharactorInfo extends BaseObject {
	private static final long serialVersionUID = -3222618062680528284L;

	public String name;
	public String info;
	public String intro;
	public String img;
	public int followers;
	public int friends;
	public int weiboNum;
	/**
	 * Built from the "weibo_list" key of the same profile object.
	 */
	public Comments comments;

	public static WeiboCharactorInfo json2WeiboInfo(Activity activity, JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}

		WeiboCharactorInfo info = new WeiboCharactorInfo();
		// Called on the profile object before any field is read.
		init(activity, jo);

		// Every key read here is required; getString throws JSONException if one is missing.
		info.name = jo.getString("name");
		info.img = jo.getString("img");

		String temp = jo.getString("followers");
		// An empty counter string leaves the field at 0; "120" gives 120, and non-numeric text
		// throws NumberFormatException.
		if (temp != null && temp.length() > 0) {
			info.followers = Integer.parseInt(temp);
		}
		temp = jo.getString("friends");
		if (temp != null && temp.length() > 0) {
			info.friends = Integer.parseInt(temp);
		}
		temp = jo.getString("weibo_num");
		if (temp != null && temp.length() > 0) {
			info.weiboNum = Integer.parseInt(temp);
		}

		info.info = jo.getString("info");
		info.intro = jo.getString("intro");
		info.comments = Comments.json2Comments(activity, jo, "weibo_list");

		return info;
	}
}
