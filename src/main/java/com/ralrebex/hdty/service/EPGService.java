/*
 * Builds the query for an electronic program guide request from a time, an optional TV id and an
 * optional column type id. It sends the query as a GET to the EPG host and returns the raw
 * response text. Callers get the single shared instance from getService.
 */
package com.ralrebex.hdty.service;

import android.content.Context;

import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class EPGService {
	public static final String TAG = "EPGService";
	private static EPGService instance;

	private EPGService() {
	}

	/**
	 * Synchronized so that two threads making the first call cannot each create an instance. The
	 * object holds no other state.
	 */
	public synchronized static EPGService getService() {
		if (instance == null) {
			instance = new EPGService();
		}
		return instance;
	}

	/**
	 * 获取EPG(电子节目表)图列表
	 * 
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public String getEPG(Context context, String time, String tvId, String columnTypeId) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter parameter = new Parameter();
		parameter.setName("Action");
		parameter.setValue("EPG");
		params.add(parameter);

		parameter = new Parameter();
		parameter.setName("time");
		// time is always sent, even when null or empty, unlike the two optional ids below.
		parameter.setValue(time);
		params.add(parameter);

		if (tvId != null && !"".equals(tvId)) {
			parameter = new Parameter();
			parameter.setName("tv_id");
			parameter.setValue(tvId);
			params.add(parameter);
		}

		// column_type_id 为空或为 0 时不传
		if (columnTypeId != null && !"".equals(columnTypeId) && !"0".equals(columnTypeId)) {
			parameter = new Parameter();
			parameter.setName("column_type_id");
			parameter.setValue(columnTypeId);
			params.add(parameter);
		}

		String paramsString = URLHelper.getParamsString(context,params,true);
		HttpClient client = new HttpClient();
		// Nothing is caught here, so exceptions from the request reach the caller.
		String ret = client.httpGet(URLHelper.HOST_EPG, paramsString);
		return ret;
	}
}
