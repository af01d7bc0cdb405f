package com.ralrebex.hdty.model;

/** An ad page met through audio identification. */
public class IdentifyHistoryItem extends BaseObject {
	private static final long serialVersionUID = 7470232187014233826L;

	public String name;
	public String img;
	public String url;
	public String ad_gift_id;
	public int ad_gift_type;
}
