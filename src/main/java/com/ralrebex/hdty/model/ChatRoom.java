/*
 * Reads one room object into fields and each pk_list element into a PkOption entry.
 */
package com.ralrebex.hdty.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat room. type "0" topic room, "1" PK room (pkList holds its two sides, [0] on the left),
 * "2" link room. createUser is the owner's user id.
 */
public class ChatRoom extends BaseObject {
	private static final long serialVersionUID = -5468725360839312772L;

	public String chatID;
	public String name;
	public String type;
	public String description;
	public String createUser;
	public String onlineNum;
	public String maxNum;
	public List<PkOption> pkList = new ArrayList<PkOption>();

	public static ChatRoom json2ChatRoom(JSONObject jo) throws JSONException {
		ChatRoom room = new ChatRoom();
		room.chatID = jo.optString("id");
		room.name = jo.optString("name");
		// A missing type falls back to "0", a topic room. The counts and each option's num fall
		// back to "0" rather than "", and other missing strings become "".
		room.type = jo.optString("type", "0");
		room.description = jo.optString("description");
		room.createUser = jo.optString("create_user");
		room.onlineNum = jo.optString("online_num", "0");
		room.maxNum = jo.optString("max_num", "0");
		JSONArray ja = jo.optJSONArray("pk_list");
		// Without pk_list the list stays empty; an element that is not an object makes
		// getJSONObject throw.
		for (int i = 0; ja != null && i < ja.length(); i++) {
			JSONObject o = ja.getJSONObject(i);
			PkOption option = new PkOption();
			option.optionId = o.optString("option_id");
			option.content = o.optString("content");
			option.num = o.optString("num", "0");
			option.OptionUrl = o.optString("option_url");
			room.pkList.add(option);
		}
		return room;
	}
}
