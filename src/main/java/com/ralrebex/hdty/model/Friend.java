package com.ralrebex.hdty.model;

/** A friend of the signed-in user; sex 1 male, -1 female, 0 unknown. */
public class Friend extends BaseObject {
	private static final long serialVersionUID = 1472569404181330913L;

	public String friendId;
	public String nickname;
	public String autograph;
	public String avatar;
	public int sex;
}
