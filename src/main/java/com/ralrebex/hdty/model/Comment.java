/*
 * Copies one comment object into a Comment. Each of the eight keys is read with optString, so a
 * missing key becomes "" and no JSONException is thrown. jo is read without a null check, so it
 * must not be null.
 */
package com.ralrebex.hdty.model;

import org.json.JSONObject;

/** A comment (or a weibo post) with the post it replies to. */
public class Comment extends BaseObject {
	private static final long serialVersionUID = 2231649083316201745L;

	public String id;
	public String headImg;
	public String content;
	public String date;
	public String source;
	public String img;
	public String replyContent;
	public String replyImg;

	/**
	 * A new Comment is built on each call. replyContent and replyImg are "" when the reply keys
	 * are absent.
	 */
	public static Comment json2Comment(JSONObject jo) {
		Comment comment = new Comment();
		comment.id = jo.optString("id", "");
		comment.headImg = jo.optString("head_img", "");
		comment.content = jo.optString("content", "");
		comment.date = jo.optString("date", "");
		comment.source = jo.optString("source", "");
		comment.img = jo.optString("img", "");
		comment.replyContent = jo.optString("reply_content", "");
		comment.replyImg = jo.optString("reply_img", "");
		return comment;
	}
}
