package com.ralrebex.hdty.model;

/**
 * One row of the ranking tab: the user, the avatar and the week's count.
 */
public class Rank2 extends BaseObject {
	private static final long serialVersionUID = 5309116432219400763L;

	public String userId;
	public String nikename;
	public String avatar;
	public int week;
}
