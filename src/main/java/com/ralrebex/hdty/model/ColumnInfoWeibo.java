package com.ralrebex.hdty.model;

/** A person of a column with a weibo account; weiboType "1" Sina, "2" Tencent. */
public class ColumnInfoWeibo extends BaseObject {
	private static final long serialVersionUID = -2935514426802012331L;

	public String weiboId;
	public String weiboName;
	public String weiboImg;
	public String weiboType;
}
