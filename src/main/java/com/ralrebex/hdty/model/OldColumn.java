package com.ralrebex.hdty.model;

/** An earlier broadcast of a column. */
public class OldColumn extends BaseObject {
	private static final long serialVersionUID = -5406645011335290203L;

	public String id;
	public String begin;
	public String title;
}
