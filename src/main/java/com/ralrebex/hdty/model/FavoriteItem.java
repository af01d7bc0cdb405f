/*
 * Reads one favourite object into a FavoriteItem. Strings default to "", and the int fields type,
 * multipleType and goods_type become 0 when missing or not numeric.
 */
package com.ralrebex.hdty.model;

import org.json.JSONObject;

/** A favourite of the user; id is the favourite's own id, goodsGiftId the item's. */
public class FavoriteItem extends BaseObject {
	private static final long serialVersionUID = -6631187210950342810L;

	public String id;
	public String name;
	public int type;
	public String img;
	public int multipleType;
	public String multipart;
	/**
	 * isFav is not read from JSON, so every parsed item starts as a favourite.
	 */
	public boolean isFav = true;
	public String price;
	public String advLink;
	public String goodsGiftId;
	public String video_copy_right;
	public int goods_type;

	public static FavoriteItem json2FavoriteItem(JSONObject jo) {
		FavoriteItem item = new FavoriteItem();
		// id comes from "user_fav_id", the favourite record. goodsGiftId, read from
		// "goods_gift_id", holds the item's own id.
		item.id = jo.optString("user_fav_id", "");
		item.name = jo.optString("name", "");
		item.type = jo.optInt("type");
		item.img = jo.optString("img", "");
		// The JSON key is "multipart_type", but it is stored in the field named multipleType.
		item.multipleType = jo.optInt("multipart_type");
		item.multipart = jo.optString("multipart", "");
		item.price = jo.optString("price", "");
		item.advLink = jo.optString("adv_link", "");
		item.goodsGiftId = jo.optString("goods_gift_id", "");
		item.video_copy_right = jo.optString("video_copy_right", "");
		item.goods_type = jo.optInt("goods_type");
		return item;
	}
}
