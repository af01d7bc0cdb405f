package com.ralrebex.hdty.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of a column's information stream. type: 1 tag, 2 goods, 3 group goods, 4 short video,
 * 5 long video, 6 song, 7 audio, 8 picture, 9 pictures page, 10 tieba, 11 weibo, 12 news, 13 web.
 */
public class TVColumnInfoTag extends BaseObject {
	private static final long serialVersionUID = 4632201887302616591L;

	public String id;
	public String name;
	public int type;
	public String img;
	/** 1 image, 2/3 video, 4 web. */
	public int multipartTtype;
	public String multipart;
	public boolean isFav;
	public String price;
	public String advLink;
	public String goodGiftId;
	/** 0 standalone, &gt;0 group id, &lt;0 period video. */
	public int is_group;
	public String video_copy_right;
	/** 1 web page, 2 ad page. */
	public int goods_type;
	public String playTime;
	public String tagName;
	public String tagId;

	/** An item that has a picture and no text of its own. */
	public boolean isOnlyImg() {
		return (name == null || name.length() == 0) && img != null && img.length() > 0;
	}

	public static TVColumnInfoTag json2TVColumnInfoTag(Activity activity, JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}
		TVColumnInfoTag tag = new TVColumnInfoTag();
		tag.id = jo.optString("id", null);
		tag.name = jo.optString("name", "");
		tag.type = jo.optInt("type");
		tag.img = jo.optString("img", "");
		tag.multipartTtype = jo.optInt("multipart_type");
		tag.multipart = jo.optString("multipart", "");
		tag.isFav = jo.optInt("is_fav") == 1;
		tag.price = jo.optString("price", "");
		tag.advLink = jo.optString("adv_link", "");
		tag.goodGiftId = jo.optString("goods_gift_id", "");
		tag.is_group = jo.optInt("is_group");
		tag.video_copy_right = jo.optString("video_copy_right", "");
		tag.goods_type = jo.optInt("goods_type");
		tag.playTime = jo.optString("play_time", "");
		tag.tagName = jo.optString("tag_name", "");
		tag.tagId = jo.optString("tag_id", "");
		return tag;
	}

	@Override
	public String toString() {
		return "TVColumnInfoTag[id=" + id + ", type=" + type + ", name=" + name + ", is_group=" + is_group + ", playTime=" + playTime + ", isFav=" + isFav + "]";
	}
}
