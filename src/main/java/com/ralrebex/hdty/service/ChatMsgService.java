/*
 * Sends chat requests. Each method builds an ordered Parameter list, encodes it with
 * URLHelper.getParamsString and does an HTTP GET, returning the raw reply. The chat-room calls use
 * Action=chat (getUserScore uses Action=activity) against URLHelper.HOST_CHAT and pass exceptions
 * to the caller. The friend calls getContent and sendContent use Action=userChat against
 * URLHelper.HOST_PAGE_FORMAT; they log a failure and return null instead. All state lives in each
 * call, and the singleton holds none.
 */
package com.ralrebex.hdty.service;

import android.content.Context;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.ChatMsg;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgService {
	private static final String TAG = ChatMsgService.class.getName();
	private static ChatMsgService instance;

	private ChatMsgService() {
	}

	/**
	 * Lazily creates the one instance under the class lock.
	 */
	public static synchronized ChatMsgService getService() {
		if (instance == null) {
			instance = new ChatMsgService();
		}
		return instance;
	}

	public String getChatMsgs(Context context, String id, String activity_id,
			String tv_column_id, String last_time, String up) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		// addParams appends every pair as given, null values included, in the order of these
		// calls.
		addParams(params, "Action", "chat");
		addParams(params, "cmd", "get");
		addParams(params, "id", id);
		addParams(params, "activity_id", activity_id);
		addParams(params, "tv_column_id", tv_column_id);
		addParams(params, "last_time", last_time);
		addParams(params, "up", up);
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		// Request failures propagate to the caller, who must handle them.
		return client.httpGet(URLHelper.HOST_CHAT, paramsString);
	}

	public String getContent(Context context, String friendId, String last_time, String up)
			throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("userChat");
		params.add(pAction);
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("get_content");
		params.add(pCmd);
		Parameter pTarget = new Parameter();
		pTarget.setName("friend_id");
		pTarget.setValue(friendId);
		params.add(pTarget);
		Parameter pLastTime = new Parameter();
		pLastTime.setName("last_time");
		pLastTime.setValue(last_time);
		params.add(pLastTime);
		Parameter pUp = new Parameter();
		pUp.setName("up");
		pUp.setValue(up);
		params.add(pUp);

		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = null;
		// Unlike getChatMsgs, this friend-chat read catches request failures, logs them and
		// returns null, so a null result means either no reply or an error.
		try {
			ret = client.httpGet(URLHelper.HOST_PAGE_FORMAT, paramsString);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		return ret;
	}

	/**
	 * Appends one name/value pair without checking the value, so a null value is still added.
	 */
	private void addParams(List<Parameter> params, String name, String value) {
		Parameter param = new Parameter();
		param.setName(name);
		param.setValue(value);
		params.add(param);
	}

	public String sendChatMsg(Context context, ChatMsg msg, String chatroom_id)
			throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		addParams(params, "Action", "chat");
		addParams(params, "cmd", "chat");
		// The chat room is addressed by the id parameter, and msg supplies prop_id and content.
		addParams(params, "id", chatroom_id);
		addParams(params, "prop_id", msg.prop_id);
		addParams(params, "content", msg.content);
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		return client.httpGet(URLHelper.HOST_CHAT, paramsString);
	}

	public String sendContent(Context context, ChatMsg msg, String friend_id)
			throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("userChat");
		params.add(pAction);
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("send_content");
		params.add(pCmd);
		// friend_id names the receiver; content comes before prop_id here, the reverse of the
		// order in sendChatMsg.
		Parameter pTarget = new Parameter();
		pTarget.setName("friend_id");
		pTarget.setValue(friend_id);
		params.add(pTarget);
		Parameter pContent = new Parameter();
		pContent.setName("content");
		pContent.setValue(msg.content);
		params.add(pContent);
		Parameter pToolsId = new Parameter();
		pToolsId.setName("prop_id");
		pToolsId.setValue(msg.prop_id);
		params.add(pToolsId);

		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = null;
		try {
			ret = client.httpGet(URLHelper.HOST_PAGE_FORMAT, paramsString);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		return ret;
	}

	public String getUserScore(Context context, String user_id) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		// Sends cmd=getUserTotalScore under Action=activity, but to the chat host rather than an
		// activity host.
		addParams(params, "Action", "activity");
		addParams(params, "cmd", "getUserTotalScore");
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		return client.httpGet(URLHelper.HOST_CHAT, paramsString);
	}

	public String leaveChatRoom(Context context, String user_id, String chat_room_id)
			throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		addParams(params, "Action", "chat");
		// Leaving a room needs only its id; failures reach the caller as exceptions.
		addParams(params, "cmd", "leave");
		addParams(params, "id", chat_room_id);
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		return client.httpGet(URLHelper.HOST_CHAT, paramsString);
	}

	public String getToolsScores(Context context) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		addParams(params, "Action", "chat");
		addParams(params, "cmd", "prop_list");
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		return client.httpGet(URLHelper.HOST_CHAT, paramsString);
	}

	public String createChatRoom(Context context, String tv_column_id, String content)
			throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		addParams(params, "Action", "chat");
		// Creates a room for a TV column and sends the content argument as description.
		addParams(params, "cmd", "add");
		addParams(params, "tv_column_id", tv_column_id);
		addParams(params, "description", content);
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		return client.httpGet(URLHelper.HOST_CHAT, paramsString);
	}

	/**
	 * @param context
	 * @param chat_room_id
	 * @param kick_user_id
	 * @return
	 * @throws Exception
	 */
	public String kickOutChatRoom(Context context, String chat_room_id, String kick_user_id)
			throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		addParams(params, "Action", "chat");
		// Uses cmd=kick, with the room as id and the user to remove as kick_user.
		addParams(params, "cmd", "kick");
		addParams(params, "id", chat_room_id);
		addParams(params, "kick_user", kick_user_id);
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		return client.httpGet(URLHelper.HOST_CHAT, paramsString);
	}
}
