package com.ralrebex.hdty.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One news item of a tag's channel: its head (title, time, source) and its body, a list of text
 * paragraphs and pictures laid out by TypeSettingRelativeLayout.
 */
public class Content_Channel extends BaseObject {

	private static final long serialVersionUID = 1L;

	public String channelId;
	public String feed_id;
	/** "0" and "5" are articles with a body; other types are shown by their head only. */
	public String feed_type;
	public String title;
	public String time;
	public String source_name;
	public String source_image_id;
	public String cover;
	public List<Part> body = new ArrayList<Part>();

	/** A paragraph of text ("text") or a picture ("img", value = its URL, with its size in px). */
	public static class Part implements Serializable {
		private static final long serialVersionUID = 1L;
		public String type;
		public String value;
		public int width;
		public int height;

		public boolean isPicture() {
			return "img".equals(type);
		}
	}

	public static Content_Channel json2Channel(JSONObject jo, String channelId) throws JSONException {
		if (jo == null) {
			return null;
		}
		Content_Channel channel = new Content_Channel();
		channel.channelId = channelId;
		channel.feed_id = jo.getString("feed_id");
		channel.feed_type = jo.optString("feed_type", "0");
		channel.title = jo.optString("title");
		channel.time = jo.optString("time");
		channel.source_name = jo.optString("source_name");
		channel.source_image_id = jo.optString("source_image_id");
		channel.cover = jo.optString("cover");
		JSONArray parts = jo.optJSONArray("body");
		if (parts != null) {
			for (int i = 0; i < parts.length(); i++) {
				JSONObject p = parts.getJSONObject(i);
				Part part = new Part();
				part.type = p.optString("type", "text");
				part.value = p.optString("value");
				part.width = p.optInt("width");
				part.height = p.optInt("height");
				channel.body.add(part);
			}
		}
		return channel;
	}
}
