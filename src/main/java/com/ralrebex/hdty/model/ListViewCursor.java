package com.ralrebex.hdty.model;

/** The last visible row and the row count of a scrolled list. */
public class ListViewCursor {
	public int lastItem;
	public int totalItemCount;
}
