package com.ralrebex.hdty.model;

import java.util.ArrayList;
import java.util.List;

/** What a group row hands to GroupActivity or PeriodVideosActivity (and back). */
public class GroupColumnInfoTagIntent extends BaseObject {
	private static final long serialVersionUID = 6012395417046693020L;

	public String columnId;
	public String coverId;
	public List<TVColumnInfoTag> items = new ArrayList<TVColumnInfoTag>();
	public boolean isRight;
}
