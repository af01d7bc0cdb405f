package com.ralrebex.hdty.model;

/** A Letv video: its length as text, title, thumbnail and page. */
public class LetvVideo extends BaseObject {

	private static final long serialVersionUID = 1L;

	public String duration;
	public String title;
	public String img;
	public String url;
}
