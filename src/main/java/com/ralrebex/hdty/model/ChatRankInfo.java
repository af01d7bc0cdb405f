package com.ralrebex.hdty.model;

/** One line of a ranking board message: "rank. nickName:score". */
public class ChatRankInfo extends BaseObject {
	private static final long serialVersionUID = -2316250851785207715L;

	public String rank;
	public String nickName;
	public String score;
}
