package com.ralrebex.hdty.model;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The rooms of a column (or the daily rooms), the column's votes, a cover image and a data page. */
public class ChatRooms extends BaseObject {
	private static final long serialVersionUID = 2398154427016932431L;

	public List<ChatRoom> chatRoomsList = new ArrayList<ChatRoom>();
	public List<Vote> voteList = new ArrayList<Vote>();
	public String cover;
	public String dataUrl;

	/** Null when the reply has no room list; without hasPKRoom, PK rooms (type "1") are left out. */
	public static ChatRooms json2ChatRooms(Activity activity, JSONObject response, boolean hasPKRoom)
			throws JSONException {
		JSONArray rooms = response.optJSONArray("chatroom_list");
		if (rooms == null) {
			return null;
		}
		ChatRooms chatRooms = new ChatRooms();
		chatRooms.cover = response.optString("cover");
		chatRooms.dataUrl = response.optString("data_url");
		for (int i = 0; i < rooms.length(); i++) {
			ChatRoom room = ChatRoom.json2ChatRoom(rooms.getJSONObject(i));
			if (hasPKRoom || !"1".equals(room.type)) {
				chatRooms.chatRoomsList.add(room);
			}
		}
		JSONArray votes = response.optJSONArray("vote_list");
		for (int i = 0; votes != null && i < votes.length(); i++) {
			chatRooms.voteList.add(Vote.json2Vote(activity, votes.getJSONObject(i)));
		}
		return chatRooms;
	}
}
