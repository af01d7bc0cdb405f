package com.ralrebex.hdty.model;

/** One side of a PK room; optionId is the id of the matching option of the room's vote. */
public class PkOption extends BaseObject {
	private static final long serialVersionUID = 8003349204383402861L;

	public String optionId;
	public String content;
	public String num;
	public String OptionUrl;
}
