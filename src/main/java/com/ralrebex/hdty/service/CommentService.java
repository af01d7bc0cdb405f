/*
 * Fetches TV column data from URLHelper.HOST_COLUMN. Each method builds a Parameter list, encodes
 * it with URLHelper.getParamsString and GETs it, returning the raw reply and letting any request
 * exception reach the caller.
 */
package com.ralrebex.hdty.service;

import android.content.Context;

import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class CommentService {
	public static final String TAG = "CommentService";
	private static CommentService instance;

	private CommentService() {
	}

	/**
	 * Lazily creates the one instance under the class lock.
	 */
	public static synchronized CommentService getService() {
		if (instance == null) {
			instance = new CommentService();
		}
		return instance;
	}

	public String getCommend(Context context, String columnID) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter action = new Parameter();
		action.setName("Action");
		action.setValue("tvColumnComments");
		params.add(action);

		// tv_column_id is sent only for a non-empty columnID, so a null or empty one sends only
		// Action=tvColumnComments.
		if (columnID != null && columnID.length() > 0) {
			Parameter pColumnId = new Parameter();
			pColumnId.setName("tv_column_id");
			pColumnId.setValue(columnID);
			params.add(pColumnId);
		}

		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = client.httpGet(URLHelper.HOST_COLUMN, paramsString);
		return ret;
	}

	/**
	 * 获取栏目详情: poster, title, details, weibo characters and earlier broadcasts of a column.
	 */
	public String getColumnInfo(Context context, String columnID) throws Exception {
		// Unlike getCommend, this method adds the column id even when it is null or empty.
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("Action", "tvColumnInfo"));
		params.add(new Parameter("tv_column_id", columnID));
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		return client.httpGet(URLHelper.HOST_COLUMN, paramsString);
	}
}
