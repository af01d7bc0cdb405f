/*
 * Sends friend commands to the user host: invite, add, delete and list friends. Each method builds
 * a parameter list with Action=friend, a cmd value and any ids. URLHelper turns the list into a
 * query string, and the method issues a GET and returns the raw response text. A failed request is
 * logged and returns null, so callers must check for null.
 */
package com.ralrebex.hdty.service;

import android.content.Context;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * 用户好友服务类
 * 
 */
public class FriendService {

	private static FriendService instance;

	private FriendService() {
	}

	/**
	 * Lazily creates the one instance. The lock stops two first calls from each creating one.
	 */
	public synchronized static FriendService getService() {
		if (instance == null) {
			instance = new FriendService();
		}
		return instance;
	}

	/**
	 * 
	 * 
	 * 邀请好友
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public String inviteFriend(Context context, String targetId) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter param = new Parameter();
		param.setName("Action");
		param.setValue("friend");
		params.add(param);

		param = new Parameter();
		param.setName("cmd");
		param.setValue("invite");
		params.add(param);

		// targetId is added without a null or empty check, so it reaches getParamsString exactly
		// as given.
		param = new Parameter();
		param.setName("target_user_id");
		param.setValue(targetId);
		params.add(param);

		// Built outside the try block, so an exception while forming the query string still
		// propagates to the caller through the throws clause.
		String paramsString = URLHelper.getParamsString(context,params,true);
		
		String ret = null;
		
		HttpClient client = new HttpClient();
		// Only the network call is guarded. On failure the stack trace goes to Console and ret
		// stays null.
		try {
			ret = client.httpGet(URLHelper.HOST_USER, paramsString);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		return ret;
	}

	/**
	 * 
	 * 
	 * 添加好友
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public String addFriend(Context context, String targetId, String noticeId) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter param = new Parameter();
		param.setName("Action");
		param.setValue("friend");
		params.add(param);

		param = new Parameter();
		param.setName("cmd");
		param.setValue("add");
		params.add(param);

		param = new Parameter();
		param.setName("target_user_id");
		param.setValue(targetId);
		params.add(param);

		// noticeId is the extra value that separates this add request from an invite. Like
		// targetId, it is sent without a null check.
		param = new Parameter();
		param.setName("notice_id");
		param.setValue(noticeId);
		params.add(param);

		String paramsString = URLHelper.getParamsString(context,params,true);
		
		String ret = null;
		
		HttpClient client = new HttpClient();
		try {
			ret = client.httpGet(URLHelper.HOST_USER, paramsString);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		return ret;
	}

	/**
	 * 
	 * 
	 * 删除好友
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public String deleteFriend(Context context, String targetId) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter param = new Parameter();
		param.setName("Action");
		param.setValue("friend");
		params.add(param);

		param = new Parameter();
		param.setName("cmd");
		param.setValue("delete");
		params.add(param);

		param = new Parameter();
		param.setName("target_user_id");
		param.setValue(targetId);
		params.add(param);

		String paramsString = URLHelper.getParamsString(context,params,true);
		
		String ret = null;
		
		HttpClient client = new HttpClient();
		try {
			ret = client.httpGet(URLHelper.HOST_USER, paramsString);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		return ret;
	}

	/**
	 * 
	 * 
	 * 获取好友列表
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public String getFriends(Context context) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter param = new Parameter();
		param.setName("Action");
		param.setValue("friend");
		params.add(param);

		param = new Parameter();
		param.setName("cmd");
		param.setValue("getFriends");
		params.add(param);

		// getFriends names no target user, so the list holds only Action and cmd before
		// getParamsString is called.
		String paramsString = URLHelper.getParamsString(context,params,true);
		
		String ret = null;
		
		HttpClient client = new HttpClient();
		try {
			ret = client.httpGet(URLHelper.HOST_USER, paramsString);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		return ret;
	}
}
