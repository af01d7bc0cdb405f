package com.ralrebex.hdty.service;

import android.content.Context;

import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of private chats (Action=userChat on HOST_PAGE_FORMAT, like ChatMsgService's
 * get_content and send_content). Failures throw.
 */
public class UserChatService {
	private static UserChatService instance;

	private UserChatService() {
	}

	public static synchronized UserChatService getService() {
		if (instance == null) {
			instance = new UserChatService();
		}
		return instance;
	}

	/** One row per friend the user has chatted with, newest first. */
	public String getUserChatList(Context context) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("Action", "userChat"));
		params.add(new Parameter("cmd", "chat_list"));
		return new HttpClient().httpGet(URLHelper.HOST_PAGE_FORMAT, URLHelper.getParamsString(context, params, true));
	}

	/** Removes the chat with one friend from the user's list. */
	public String deleteChat(Context context, String friendId) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("Action", "userChat"));
		params.add(new Parameter("cmd", "delete_chat"));
		params.add(new Parameter("friend_id", friendId));
		return new HttpClient().httpGet(URLHelper.HOST_PAGE_FORMAT, URLHelper.getParamsString(context, params, true));
	}
}
