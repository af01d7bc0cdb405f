/*
 * Converts one chat message between JSON and fields: json2Msg fills the fields and the ranks list
 * from a message object, and chatMsg2Json turns them back into a JSON string.
 */
package com.ralrebex.hdty.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat message. type: "-1" centred notice, "0" live line, "1" user chat, "2" tool throw,
 * "3" portrait notice or ranking, "4" kick-out notice, "5" manager message. createTime is
 * "yyyy-MM-dd HH:mm:ss:SSS". index is the row of a message sent from this screen, -1 otherwise.
 */
public class ChatMsg extends BaseObject {
	private static final long serialVersionUID = 3620857131640712458L;

	public String userId;
	public String nickName;
	public String avatar;
	public String content;
	public String type;
	public String createTime;
	public String prop_id;
	public String optionId;
	public String optionContent;
	public String city;
	public String showType;
	public List<ChatRankInfo> ranks = new ArrayList<ChatRankInfo>();
	public String userRank;
	public int index;

	public ChatMsg() {
		// The value -1 marks a message not sent from this screen, and json2Msg leaves it
		// unchanged.
		index = -1;
	}

	public static ChatMsg json2Msg(JSONObject jo) throws JSONException {
		ChatMsg msg = new ChatMsg();
		// optString without a fallback gives "" for a missing key.
		msg.userId = jo.optString("user_id");
		msg.nickName = jo.optString("nickname");
		msg.avatar = jo.optString("avatar");
		msg.content = jo.optString("content");
		// Only type stays null when its key is missing, so an absent type can be told apart from
		// an empty one.
		msg.type = jo.has("type") ? jo.getString("type") : null;
		msg.createTime = jo.optString("create_time");
		msg.prop_id = jo.optString("prop_id");
		msg.optionId = jo.optString("option_id");
		msg.optionContent = jo.optString("option_content");
		msg.city = jo.optString("city");
		msg.showType = jo.optString("show_type");
		msg.userRank = jo.optString("user_rank");
		JSONArray ja = jo.optJSONArray("rank_list");
		// A missing rank_list leaves ranks empty; an element that is not an object makes
		// getJSONObject throw.
		for (int i = 0; ja != null && i < ja.length(); i++) {
			JSONObject r = ja.getJSONObject(i);
			ChatRankInfo rank = new ChatRankInfo();
			rank.rank = r.optString("rank");
			rank.nickName = r.optString("nickname");
			rank.score = r.optString("score");
			msg.ranks.add(rank);
		}
		return msg;
	}

	/** The same keys json2Msg reads; index is not kept. */
	public static String chatMsg2Json(ChatMsg msg) throws JSONException {
		JSONObject jo = new JSONObject();
		// put with a null value removes the key, so null fields are left out; json2Msg reads them
		// back as "", except type, which becomes null again.
		jo.put("user_id", msg.userId);
		jo.put("nickname", msg.nickName);
		jo.put("avatar", msg.avatar);
		jo.put("content", msg.content);
		jo.put("type", msg.type);
		jo.put("create_time", msg.createTime);
		jo.put("prop_id", msg.prop_id);
		jo.put("option_id", msg.optionId);
		jo.put("option_content", msg.optionContent);
		jo.put("city", msg.city);
		jo.put("show_type", msg.showType);
		jo.put("user_rank", msg.userRank);
		JSONArray ja = new JSONArray();
		for (ChatRankInfo rank : msg.ranks) {
			ja.put(new JSONObject().put("rank", rank.rank).put("nickname", rank.nickName).put("score", rank.score));
		}
		// Written even when empty, so the string always carries rank_list.
		jo.put("rank_list", ja);
		return jo.toString();
	}
}
