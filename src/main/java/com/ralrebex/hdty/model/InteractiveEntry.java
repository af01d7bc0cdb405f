package com.ralrebex.hdty.model;

/** The interaction entry of a column page: the last state drawn and the interaction it opens. */
public class InteractiveEntry extends BaseObject {
	private static final long serialVersionUID = -4811150046329985431L;

	public int resourceId;
	public String activityType;
	public String activityId;
	public String apiDomain;
}
