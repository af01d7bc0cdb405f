package com.ralrebex.hdty.model;

/** One detail line of a column: by position actor, first airing, lesson count, category. */
public class ColumnInfoDetail extends BaseObject {
	private static final long serialVersionUID = 1856227390617960349L;

	public String text;
}
