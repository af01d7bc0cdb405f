package com.ralrebex.hdty.model;

/**
 * One row of the personal rank lists: a column's rank (RankAdapter: tvName, columnName, imageUrl)
 * or one session's rank inside it (RankSubAdapter: name, time).
 */
public class Rank extends BaseObject {
	private static final long serialVersionUID = -4707352208906231409L;

	public String tvName;
	public String columnName;
	public String imageUrl;
	public String name;
	public String time;
	public String rank;
	public String score;
}
