package com.ralrebex.hdty.model;

import org.json.JSONObject;

/**
 * An ad page offered with an identify result or kept in the identify history: its name, picture,
 * link and gift. It travels to AdWebActivity under "intent_name_identify" and becomes a goods tag
 * (type 2) of the column's information stream.
 */
public class Advertising extends BaseObject {
	private static final long serialVersionUID = 5170652741947265081L;

	public String name;
	public String img;
	/** The ad page. */
	public String advLink;
	public String goodGiftId;
	/** 1 web page, 2 ad page. */
	public int goods_type;
	public int type = 2;

	/** An ad is there when it has a page to show. */
	public boolean isValid() {
		return advLink != null && advLink.length() > 0;
	}

	/** {"name","img","url","ad_gift_id","ad_gift_type"}; null for a missing object. */
	public static Advertising json2Advertising(JSONObject jo) {
		if (jo == null) {
			return null;
		}
		Advertising adv = new Advertising();
		adv.name = jo.optString("name", "");
		adv.img = jo.optString("img", "");
		adv.advLink = jo.optString("url", "");
		adv.goodGiftId = jo.optString("ad_gift_id", "");
		adv.goods_type = jo.optInt("ad_gift_type", 2);
		return adv;
	}

	public static TVColumnInfoTag changeAdvertisingToTVColumnInfoTag(Advertising adv) {
		if (adv == null) {
			return null;
		}
		TVColumnInfoTag tag = new TVColumnInfoTag();
		tag.name = adv.name;
		tag.type = 2;
		tag.img = adv.img;
		tag.advLink = adv.advLink;
		tag.goodGiftId = adv.goodGiftId;
		tag.goods_type = adv.goods_type;
		return tag;
	}

	public static Advertising changeTVColumnInfoTagToAdvertising(TVColumnInfoTag tag) {
		if (tag == null) {
			return null;
		}
		Advertising adv = new Advertising();
		adv.name = tag.name;
		adv.type = tag.type;
		adv.img = tag.img;
		adv.advLink = tag.advLink;
		adv.goodGiftId = tag.goodGiftId;
		adv.goods_type = tag.goods_type;
		return adv;
	}
}
