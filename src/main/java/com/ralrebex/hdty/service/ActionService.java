/*
 * Builds and sends the activity requests of the app. Each public method fills an ordered list of
 * Parameter name/value pairs, turns it into a query string with URLHelper.getParamsString, and
 * does an HTTP GET through a new HttpClient, returning the raw response text. All methods but
 * getColumnInfo send Action=activity with a differing cmd to the host chosen by getActionHostUrl.
 * That host comes from the static mActionHostUrl, set through setmActionHostUrl and cleared
 * through clearmActionHostUrl. Most methods turn any exception into a null result, while
 * getUserRank lets it reach the caller and getColumnInfo logs it.
 */
package com.ralrebex.hdty.service;

import android.content.Context;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class ActionService {
	private static final String TAG = "ActionService";
	/**
	 * Static, so one value set here redirects every activity request of every caller until it is
	 * cleared; null or empty means the default URLHelper.HOST_ACTIVITY is used.
	 */
	private static String mActionHostUrl;
	private static ActionService instance = null;

	private ActionService() {
	}

	/**
	 * Lazily creates the one instance under the class lock, so concurrent first calls still share
	 * it; the instance holds no state of its own.
	 */
	public static synchronized ActionService getService() {
		if (instance == null) {
			instance = new ActionService();
		}
		return instance;
	}

	public String getActionStatus(Context context, String actionId,
			String linkId, String optionId, String step, String risk) {
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("activity");
		params.add(pAction);

		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("getUState");
		params.add(pCmd);

		// Each optional value is sent only when it is non-null and non-empty, so the server sees
		// it missing rather than blank; e.g. actionId "5", linkId null, optionId "", step "2" and
		// risk null give Action, cmd, id=5 and act=2.
		if (actionId != null && actionId.length() > 0) {
			Parameter pId = new Parameter();
			pId.setName("id");
			pId.setValue(actionId);
			params.add(pId);
		}

		if (linkId != null && linkId.length() > 0) {
			Parameter pId = new Parameter();
			pId.setName("link_id");
			pId.setValue(linkId);
			params.add(pId);
		}

		if (optionId != null && optionId.length() > 0) {
			Parameter pId = new Parameter();
			pId.setName("option_id");
			pId.setValue(optionId);
			params.add(pId);
		}

		if (step != null && step.length() > 0) {
			Parameter pId = new Parameter();
			// The step argument travels under the name act.
			pId.setName("act");
			pId.setValue(step);
			params.add(pId);
		}

		if (risk != null && risk.length() > 0) {
			Parameter pRisk = new Parameter();
			pRisk.setName("risk");
			pRisk.setValue(risk);
			params.add(pRisk);
		}

		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = null;
		// Any failure in the request reaches the caller only as a null return, the same as when no
		// response came back.
		try {
			ret = client.httpGet(getActionHostUrl(), paramsString);
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	public String getActionRule(Context context, String actionId) {
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("activity");
		params.add(pAction);

		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("getActivityRule");
		params.add(pCmd);

		if (actionId != null && actionId.length() > 0) {
			Parameter pId = new Parameter();
			pId.setName("id");
			pId.setValue(actionId);
			params.add(pId);
		}

		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = null;
		try {
			ret = client.httpGet(getActionHostUrl(), paramsString);
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	public String getActionRank(Context context, String actionId) {
		List<Parameter> params = new ArrayList<Parameter>();

		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("activity");
		params.add(pAction);

		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("getRank");
		params.add(pCmd);

		if (actionId != null && actionId.length() > 0) {
			Parameter pId = new Parameter();
			pId.setName("id");
			pId.setValue(actionId);
			params.add(pId);
		}

		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = null;
		try {
			ret = client.httpGet(getActionHostUrl(), paramsString);
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	/**
	 * Follows the same pattern as getActionStatus with cmd=share; linkId and page are sent as
	 * link_id and page only when they are non-empty.
	 */
	public String ActionShare(Context context, String actionId, String linkId,
			String page) {
		List<Parameter> params = new ArrayList<Parameter>();

		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("activity");
		params.add(pAction);

		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("share");
		params.add(pCmd);

		if (actionId != null && actionId.length() > 0) {
			Parameter pId = new Parameter();
			pId.setName("id");
			pId.setValue(actionId);
			params.add(pId);
		}

		if (linkId != null && linkId.length() > 0) {
			Parameter pId = new Parameter();
			pId.setName("link_id");
			pId.setValue(linkId);
			params.add(pId);
		}

		if (page != null && page.length() > 0) {
			Parameter pId = new Parameter();
			pId.setName("page");
			pId.setValue(page);
			params.add(pId);
		}

		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = null;
		try {
			ret = client.httpGet(getActionHostUrl(), paramsString);
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	/**
	 * @param context
	 * @param page
	 *            当前页码
	 * @return
	 * @throws Exception
	 */
	public String getUserRank(Context context, int page) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();

		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("activity");
		params.add(pAction);

		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("userItemRank");
		params.add(pCmd);

		Parameter pPage = new Parameter();
		pPage.setName("page");
		// The page number is sent as its decimal text, e.g. 3 becomes "3".
		pPage.setValue(page + "");
		params.add(pPage);

		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		// Unlike the other activity calls, a failed request here throws to the caller instead of
		// turning into null.
		String ret = client.httpGet(getActionHostUrl(), paramsString);

		return ret;
	}

	/**
	 * @param context
	 * @param page
	 *            当前页码
	 * @return
	 */
	public String getUserActivityRank(Context context, String item_id, int page) {
		List<Parameter> params = new ArrayList<Parameter>();

		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("activity");
		params.add(pAction);

		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("userActivityRank");
		params.add(pCmd);

		// item_id is added even when it is null or empty, unlike the optional values of the other
		// methods.
		Parameter pIemId = new Parameter();
		pIemId.setName("item_id");
		pIemId.setValue(item_id);
		params.add(pIemId);

		Parameter pPage = new Parameter();
		pPage.setName("page");
		pPage.setValue(page + "");
		params.add(pPage);

		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = null;
		try {
			ret = client.httpGet(getActionHostUrl(), paramsString);
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	public String getColumnInfo(Context context, String activityID) {
		String ret = null;
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("Action", "getTvColumnInfo"));
		params.add(new Parameter("activity_id", activityID));
		// This is the only request here that passes false to getParamsString and targets
		// URLHelper.HOST_RANK2 rather than the activity host; on failure the stack trace is logged
		// and null is returned.
		String paramsString = URLHelper.getParamsString(context, params, false);
		HttpClient client = new HttpClient();
		try {
			ret = client.httpGet(URLHelper.HOST_RANK2, paramsString);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		return ret;
	}

	// Uses the configured host if set, otherwise the default activity host
	private String getActionHostUrl() {
		// Builds the activity endpoint from the configured host and adds a slash only when one is
		// missing: "x" and "x/" both give "x/tv_api/api/activity/".
		if (mActionHostUrl == null || mActionHostUrl.length() == 0) {
			return URLHelper.HOST_ACTIVITY;
		}
		if (mActionHostUrl.charAt(mActionHostUrl.length() - 1) == '/') {
			return mActionHostUrl + "tv_api/api/activity/";
		}
		return mActionHostUrl + "/tv_api/api/activity/";
	}

	/**
	 * Takes effect for requests made after the call, since getActionHostUrl reads the field on
	 * every request.
	 */
	public static void setmActionHostUrl(String url) {
		mActionHostUrl = url;
	}

	public static void clearmActionHostUrl() {
		mActionHostUrl = null;
	}
}
