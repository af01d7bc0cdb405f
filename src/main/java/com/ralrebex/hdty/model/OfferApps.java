/*
 * Turns a partner-app reply into OfferApp objects, one for each app_list entry, in reply order.
 * Every field is read with optString, so a missing key gives an empty string.
 */
package com.ralrebex.hdty.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 合作应用列表: {"app_list":[{"name","description","app_logo","appstore_url"}]}. An absent list gives
 * an empty one.
 */
public class OfferApps extends BaseObject {
	private static final long serialVersionUID = -5200380357451869740L;
	public List<OfferApp> offerList = new ArrayList<OfferApp>();

	/**
	 * response is used without a null check, so it must not be null. Only a non-object entry in
	 * app_list throws JSONException.
	 */
	public static OfferApps json2OfferApps(JSONObject response) throws JSONException {
		OfferApps apps = new OfferApps();
		JSONArray array = response.optJSONArray("app_list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.getJSONObject(i);
				OfferApp app = new OfferApp();
				app.name = jo.optString("name");
				app.description = jo.optString("description");
				app.appLogo = jo.optString("app_logo");
				app.appstoreURL = jo.optString("appstore_url");
				apps.offerList.add(app);
			}
		}
		return apps;
	}
}
