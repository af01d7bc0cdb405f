/*
 * Parses the "column_info" object of a reply into a ColumnInfo with its poster, title and
 * introduction, plus three lists: detail lines from plain strings, weibo people from objects and
 * earlier broadcasts from objects. Absent strings become "" and absent arrays leave their list
 * empty. Array entries that are not objects are skipped, so no JSONException is thrown.
 */
package com.ralrebex.hdty.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of a column ("column_info"): poster, title, introduction, detail lines, the people
 * with weibo accounts and the earlier broadcasts. The lists are never null.
 */
public class ColumnInfo extends BaseObject {
	private static final long serialVersionUID = 3577937010093893398L;

	public String img;
	public String title;
	public String info;
	public List<ColumnInfoDetail> detailList = new ArrayList<ColumnInfoDetail>();
	public List<ColumnInfoWeibo> weiboList = new ArrayList<ColumnInfoWeibo>();
	public List<OldColumn> oldList = new ArrayList<OldColumn>();

	public static ColumnInfo json2ColumnInfo(JSONObject response) {
		// A null reply, or one without a "column_info" object, yields null rather than an empty
		// ColumnInfo, so callers must check the result.
		JSONObject jo = response == null ? null : response.optJSONObject("column_info");
		if (jo == null) {
			return null;
		}
		ColumnInfo info = new ColumnInfo();
		info.img = jo.optString("img", "");
		info.title = jo.optString("title", "");
		info.info = jo.optString("info", "");
		JSONArray details = jo.optJSONArray("detail_list");
		// Because the null check is in the loop condition, a missing "detail_list" ends the loop
		// at once. Each array slot yields one detail line.
		for (int i = 0; details != null && i < details.length(); i++) {
			ColumnInfoDetail detail = new ColumnInfoDetail();
			detail.text = details.optString(i, "");
			info.detailList.add(detail);
		}
		JSONArray weibos = jo.optJSONArray("weibo_list");
		for (int i = 0; weibos != null && i < weibos.length(); i++) {
			JSONObject w = weibos.optJSONObject(i);
			// Weibo and old-list entries that are not JSON objects are skipped instead of failing
			// the whole parse.
			if (w == null) {
				continue;
			}
			ColumnInfoWeibo weibo = new ColumnInfoWeibo();
			weibo.weiboId = w.optString("weibo_id", "");
			weibo.weiboName = w.optString("weibo_name", "");
			weibo.weiboImg = w.optString("weibo_img", "");
			weibo.weiboType = w.optString("weibo_type", "");
			info.weiboList.add(weibo);
		}
		JSONArray olds = jo.optJSONArray("old_list");
		for (int i = 0; olds != null && i < olds.length(); i++) {
			JSONObject o = olds.optJSONObject(i);
			if (o == null) {
				continue;
			}
			OldColumn old = new OldColumn();
			old.id = o.optString("id", "");
			old.begin = o.optString("begin", "");
			old.title = o.optString("title", "");
			info.oldList.add(old);
		}
		return info;
	}
}
