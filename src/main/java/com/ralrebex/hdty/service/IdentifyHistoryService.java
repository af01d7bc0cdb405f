/*
 * Fetches the user's audio identification history. It sends Action=userAudioHistory with cmd=get
 * as a GET to the page-format host and returns the raw response text.
 */
package com.ralrebex.hdty.service;

import android.content.Context;

import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class IdentifyHistoryService {
	public static final String TAG = "IdentifyHistoryService";
	private static IdentifyHistoryService mInstance;

	private IdentifyHistoryService() {
	}

	/**
	 * Lazily creates the single instance; the lock keeps concurrent first calls from creating two.
	 */
	public static synchronized IdentifyHistoryService getService() {
		if (mInstance == null) {
			mInstance = new IdentifyHistoryService();
		}
		return mInstance;
	}

	/**
	 * 获取用户识别历史
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public String getIdentifyHistoryString(Context context) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter parameter = new Parameter();
		parameter.setName("Action");
		parameter.setValue("userAudioHistory");
		params.add(parameter);

		parameter = new Parameter();
		parameter.setName("cmd");
		parameter.setValue("get");
		params.add(parameter);

		String paramsString = URLHelper.getParamsString(context,params,true);
		HttpClient client = new HttpClient();
		String ret = null;
		// Unlike FriendService, nothing is caught here, so request exceptions reach the caller.
		// The null assigned above is replaced whenever the call returns normally.
		ret = client.httpGet(URLHelper.HOST_PAGE_FORMAT, paramsString);
		return ret;
	}


}
