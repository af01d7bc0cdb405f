/*
 * Singleton that fetches an activity's rule text. getActiveRule builds playEveryday and
 * get_activity_rule parameters with the activity id, encodes them through URLHelper and sends a
 * GET to URLHelper.HOST_RANK2.
 */
package com.ralrebex.hdty.service;

import android.content.Context;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class PlayEverydayService {

	private static PlayEverydayService instance;

	private PlayEverydayService() {
	}

	public static synchronized PlayEverydayService getService() {
		if (instance == null) {
			instance = new PlayEverydayService();
		}

		return instance;
	}

	/**
	 * Returns the response body, or null if the request throws; the exception is only logged.
	 */
	public String getActiveRule(Context context, String activeID) {
		String result = null;
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("Action", "playEveryday"));
		params.add(new Parameter("cmd", "get_activity_rule"));
		params.add(new Parameter("activity_id", activeID));
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		try {
			result = client.httpGet(URLHelper.HOST_RANK2, paramsString);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		return result;
	}

}
