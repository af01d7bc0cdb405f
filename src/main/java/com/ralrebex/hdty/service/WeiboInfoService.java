/*
 * Fetches the weibo person data for one id and type with a single GET to HOST_USER_WEIBO. It
 * returns the response text and lets any exception from the request reach the caller.
 */
package com.ralrebex.hdty.service;

import android.content.Context;

import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/** The weibo person page of a stream item: profile, counts and latest posts. */
public class WeiboInfoService {
	public static final String TAG = "WeiboInfoService";
	private static WeiboInfoService instance;

	private WeiboInfoService() {
	}

	public static synchronized WeiboInfoService getService() {
		if (instance == null) {
			instance = new WeiboInfoService();
		}
		return instance;
	}

	public String getWeiboInfo(Context context, String weiboId, String weiboType) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter action = new Parameter();
		action.setName("Action");
		action.setValue("weiboInfo");
		params.add(action);

		Parameter pId = new Parameter();
		pId.setName("weibo_id");
		pId.setValue(weiboId);
		params.add(pId);

		Parameter pType = new Parameter();
		pType.setName("weibo_type");
		pType.setValue(weiboType);
		params.add(pType);

		// The parameters keep the order they were added in: Action=weiboInfo, then weibo_id, then
		// weibo_type.
		String paramsString = URLHelper.getParamsString(context, params, true);
		return new HttpClient().httpGet(URLHelper.HOST_USER_WEIBO, paramsString);
	}
}
