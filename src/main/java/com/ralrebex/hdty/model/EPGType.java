/*
 * Holds one guide category. json2EPGType reads id with optInt, so a missing or non-numeric id
 * becomes 0, the id for every category. selected is not parsed and starts false.
 */
package com.ralrebex.hdty.model;

import org.json.JSONObject;

/** A category of the guide; id 0 is every category. */
public class EPGType extends BaseObject {
	private static final long serialVersionUID = 2268170313446658147L;

	public int id;
	public String name;
	public boolean selected;

	public EPGType() {
	}

	public EPGType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public static EPGType json2EPGType(JSONObject jo) {
		return new EPGType(jo.optInt("id"), jo.optString("name", ""));
	}
}
