/*
 * Parses one social-media post: author name, image, text, time, source, images, video and id. The
 * source text decides weiboType, and "pic_list" elements are copied as strings in order.
 */
package com.ralrebex.hdty.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weibo extends BaseObject {

	private static final long serialVersionUID = -259799402117648787L;

	public String weiboId;
	public String img;
	public String video;
	public String weiboText;
	public String weiboName;
	public String weiboImg;
	public String weiboTime;
	public String weiboSource;
	public List<String> picList;
	public int weiboType; // 1:新浪微博，2:其他微博

	public Weibo() {
		picList = new ArrayList<String>();
	}

	public static Weibo json2Weibo(Activity activity, JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}

		Weibo weibo = new Weibo();
		// Called on the post object before any field is read.
		init(activity, jo);

		// "weibo_name", "weibo_text" and "weibo_source" are required; getString throws
		// JSONException when any is missing, while the other keys are optional.
		weibo.weiboName = jo.getString("weibo_name");
		if (jo.has("weibo_img")) {
			weibo.weiboImg = jo.getString("weibo_img");
		}
		weibo.weiboText = jo.getString("weibo_text");
		if (jo.has("weibo_time")) {
			weibo.weiboTime = jo.getString("weibo_time");
		}
		weibo.weiboSource = jo.getString("weibo_source");
		// Any source containing the text "新浪" anywhere gives type 1, and every other source gives
		// type 2, so the check is a substring test, not equality.
		if (weibo.weiboSource.indexOf("新浪") != -1) {
			weibo.weiboType = 1;
		} else {
			weibo.weiboType = 2;
		}
		if (jo.has("img")) {
			weibo.img = jo.getString("img");
		}
		if (jo.has("pic_list")) {
			JSONArray ja = jo.getJSONArray("pic_list");
			int len = ja.length();
			for (int i = 0; i < len; ++i) {
				// getString converts each element to text, so non-string entries are kept as their
				// string form.
				weibo.picList.add(ja.getString(i));
			}
		}
		if (jo.has("video")) {
			weibo.video = jo.getString("video");
		}
		if (jo.has("weibo_id")) {
			weibo.weiboId = jo.getString("weibo_id");
		}

		return weibo;
	}
}
