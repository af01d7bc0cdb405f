/*
 * Requests resource items for a channel and feed. getResource builds Action, channel_id and
 * feed_id parameters and forms the query string. It passes any signflag parameter to LogRecord,
 * then POSTs to the channel host and returns the response text after logging it.
 */
package com.ralrebex.hdty.service;

import android.content.Context;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class InformationService {
	public static final String TAG = "InformationService";
	private static InformationService instance;

	private InformationService() {
	}

	public synchronized static InformationService getService() {
		if (instance == null) {
			instance = new InformationService();
		}
		return instance;
	}

	/**
	 * 获取资讯
	 * 
	 * @param context
	 * @param channelId
	 * @param feedId
	 * @return
	 * @throws Exception
	 */
	public String getResource(Context context, String channelId, String feedId) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter param = new Parameter();
		param.setName("Action");
		param.setValue("resource");
		params.add(param);
		param = new Parameter();
		param.setName("channel_id");
		param.setValue(channelId);
		params.add(param);

		param = new Parameter();
		param.setName("feed_id");
		param.setValue(feedId);
		params.add(param);
		// params is given to getParamsString before the loop below, so the loop sees the list as
		// it stands after that call.
		String paramsString = URLHelper.getParamsString(context, params, true);

		// 记录签名参数
		for (int i = 0; i < params.size(); i++) {
			Parameter parameter = params.get(i);
			// The entries added above are named Action, channel_id and feed_id. A log record is
			// written only if the list holds an entry named signflag after getParamsString, once
			// for each such entry.
			if ("signflag".equals(parameter.getName())) {
				String logString = parameter.getValue();
				LogRecord.getInstance(context).setLogContent(context, logString);
			}
		}
		
		HttpClient client = new HttpClient();
		// This request uses httpPost, where the other services in this package use httpGet.
		String ret = client.httpPost(URLHelper.HOST_CHANNEL, paramsString);
		
		// The response is passed to Console.e under TAG before it is returned.
		Console.e(TAG, ret);

		
		return ret;
	}

}
