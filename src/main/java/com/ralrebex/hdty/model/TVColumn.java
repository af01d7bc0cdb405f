/*
 * Parses a column reply, or one element of a column list, into a TVColumn. json2TVColumn first
 * fills the header fields. It then passes the whole object to Votes.json2Votes for vote_list and
 * info_items to TVColumnInfoItems.json2InfoItems. After that it maps each groups and
 * play_data_list entry in reply order. The last block reads the fields used by the
 * previous-columns and EPG lists, and two of them fall back to header values read earlier.
 */
package com.ralrebex.hdty.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A TV column (programme): its header data, votes and information stream. */
public class TVColumn extends BaseObject {
	private static final long serialVersionUID = -7001837261358129417L;

	public String id;
	public String tvId;
	public String name;
	public String tvName;
	/** "yyyy-MM-dd HH:mm:ss" */
	public String begin;
	public String end;
	public String timeStamp;
	/** Seconds until the next live poll. */
	public String noticeTime;
	public boolean isRecommend;
	public boolean attentionable;
	public boolean isAttention;
	public boolean isOrder;
	public String chatNum;
	public String imageUrl;
	public String bgImgUrl;
	public String video_url;
	public String video_copy_right;
	public String adv_img;
	public String adv_name;
	public String adv_url;
	public String preData;
	public String score;
	public Votes votes;
	public TVColumnInfoItems infoItems;
	public List<GroupColumnInfoTag> groups = new ArrayList<GroupColumnInfoTag>();
	public List<PlayData> playDataList = new ArrayList<PlayData>();
	public Comments comments;
	/** Drawing state of the column's card stream (InformationStream). */
	public InformationStreamModel informationStreamModel = new InformationStreamModel();

	// read by the previous-columns and EPG lists
	public int activeStatus;
	public String img;
	public String imgTV;
	public String title;
	public String active_id = "";
	public String active_domain = "";
	public String active_type = "";

	/** jo is a Response of the column request or one element of a column list. */
	public static TVColumn json2TVColumn(Activity activity, JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}
		TVColumn column = new TVColumn();
		// id is the only required key: getString throws JSONException when it is absent, while
		// every other key has a default.
		column.id = jo.getString("id");
		column.tvId = jo.optString("tv_id", "");
		column.name = jo.optString("name", "");
		column.tvName = jo.optString("tv_name", "");
		column.begin = jo.optString("begin", "");
		column.end = jo.optString("end", "");
		column.timeStamp = jo.optString("timestamp", "");
		// A missing notice_time means a 10-second poll.
		column.noticeTime = jo.optString("notice_time", "10");
		// attentionable defaults to true when absent, while is_attention and is_order default to
		// false. In each case only the value 1 counts as true.
		column.attentionable = jo.optInt("attentionable", 1) == 1;
		column.isAttention = jo.optInt("is_attention") == 1;
		column.isOrder = jo.optInt("is_order") == 1;
		column.chatNum = jo.optString("chat_num", "0");
		column.imageUrl = jo.optString("image_url", "");
		column.bgImgUrl = jo.optString("bg_img_url", "");
		column.video_url = jo.optString("video_url", "");
		column.video_copy_right = jo.optString("video_copy_right", "");
		column.adv_img = jo.optString("adv_img", "");
		column.adv_name = jo.optString("adv_name", "");
		column.adv_url = jo.optString("adv_url", "");
		column.preData = jo.optString("pre_data", "");
		// score alone defaults to null instead of an empty string, so a missing score is different
		// from an empty one.
		column.score = jo.optString("score", null);
		// Votes.json2Votes gets the whole column object and the key name, not the array.
		column.votes = Votes.json2Votes(activity, jo, "vote_list");
		// A missing info_items leaves infoItems null, because json2InfoItems returns null for null
		// input.
		column.infoItems = TVColumnInfoItems.json2InfoItems(activity, jo.optJSONObject("info_items"));
		JSONArray ja = jo.optJSONArray("groups");
		if (ja != null) {
			for (int i = 0; i < ja.length(); ++i) {
				column.groups.add(GroupColumnInfoTag.json2Group(activity, ja.getJSONObject(i)));
			}
		}
		ja = jo.optJSONArray("play_data_list");
		if (ja != null) {
			for (int i = 0; i < ja.length(); ++i) {
				column.playDataList.add(PlayData.json2PlayData(ja.getJSONObject(i)));
			}
		}
		column.activeStatus = jo.optInt("active_status");
		// These reads must come after the header reads. img falls back to bgImgUrl and title to
		// name, so a column with no img or title shows its background image and its name.
		column.img = jo.optString("img", column.bgImgUrl);
		column.imgTV = jo.optString("img_tv", "");
		column.title = jo.optString("title", column.name);
		column.active_id = jo.optString("active_id", "");
		column.active_domain = jo.optString("active_domain", "");
		column.active_type = jo.optString("active_type", "");
		return column;
	}
}
