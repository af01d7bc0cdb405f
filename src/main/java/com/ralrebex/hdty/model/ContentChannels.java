package com.ralrebex.hdty.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One page of a tag's channel feed, with the cursor for the next page. */
public class ContentChannels extends BaseObject {

	private static final long serialVersionUID = 1L;

	public List<Content_Channel> channelList = new ArrayList<Content_Channel>();
	/** last_time of the page: sent back to ask for the items after it. */
	public String timeStamp;
	public int page;
	public boolean hasMore;

	public static ContentChannels json2ContentChannels(Activity activity, JSONObject response) throws JSONException {
		if (response == null) {
			return null;
		}
		ContentChannels channels = new ContentChannels();
		String channelId = response.optString("channel_id");
		JSONArray list = response.optJSONArray("resource_list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				channels.channelList.add(Content_Channel.json2Channel(list.getJSONObject(i), channelId));
			}
		}
		channels.timeStamp = response.optString("last_time", null);
		channels.page = response.optInt("page", 1);
		channels.hasMore = "1".equals(response.optString("has_more"));
		return channels;
	}
}
