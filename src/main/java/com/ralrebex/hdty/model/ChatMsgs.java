package com.ralrebex.hdty.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of messages, newest first. score (live score text) replaces the room title when set;
 * activityId, linkTitle and apiDomain name a live interaction to attach to the room.
 */
public class ChatMsgs extends BaseObject {
	private static final long serialVersionUID = 5109546021386433930L;

	public List<ChatMsg> msgList = new ArrayList<ChatMsg>();
	public boolean isFromDaemon;
	public String up;
	public String score;
	public String activityId;
	public String linkTitle;
	public String apiDomain;

	public static ChatMsgs json2Msgs(JSONObject response, String up) throws JSONException {
		ChatMsgs msgs = new ChatMsgs();
		msgs.up = up;
		msgs.score = response.optString("score");
		msgs.activityId = response.optString("activity_id");
		msgs.linkTitle = response.optString("link_title");
		msgs.apiDomain = response.optString("api_domain");
		JSONArray ja = response.optJSONArray("msg_list");
		for (int i = 0; ja != null && i < ja.length(); i++) {
			msgs.msgList.add(ChatMsg.json2Msg(ja.getJSONObject(i)));
		}
		return msgs;
	}
}
