/*
 * Builds one page of Letv videos from a JSON reply, keeping the caller's page number, total_page
 * and each video_list entry as a LetvVideo in reply order.
 */
package com.ralrebex.hdty.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One page of Letv videos of a type. */
public class LetvVideos extends BaseObject {

	private static final long serialVersionUID = 1L;

	public List<LetvVideo> videoList = new ArrayList<LetvVideo>();
	public int totalPage;
	public int page;

	/**
	 * A null reply gives null and a missing video_list gives an empty list. An entry that lacks
	 * title or url throws JSONException.
	 */
	public static LetvVideos json2LetvVideos(JSONObject response, int page) throws JSONException {
		if (response == null) {
			return null;
		}
		LetvVideos videos = new LetvVideos();
		videos.page = page;
		videos.totalPage = response.optInt("total_page");
		JSONArray list = response.optJSONArray("video_list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject jo = list.getJSONObject(i);
				LetvVideo video = new LetvVideo();
				video.duration = jo.optString("duration");
				video.title = jo.getString("title");
				video.img = jo.optString("img");
				video.url = jo.getString("url");
				videos.videoList.add(video);
			}
		}
		return videos;
	}
}
