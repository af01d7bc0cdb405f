package com.ralrebex.hdty.model;

/**
 * What the single-channel guide showed when the user left it, handed to MainActivity and back so
 * the guide reopens at the same time with the same channels.
 */
public class IntentEPG extends BaseObject {
	private static final long serialVersionUID = -816201396371466416L;

	/** The guide time chosen on the time line ("yyyy-MM-dd HH:mm:ss"). */
	public String time;
	public EPGTVs epgTVs;
}
