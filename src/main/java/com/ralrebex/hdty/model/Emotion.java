package com.ralrebex.hdty.model;

/**
 * One emotion of assets/emojiconf.xml. description is "[name]", the code written in messages;
 * resourceName is its drawable, resolved by name into resourceID on first use.
 */
public class Emotion extends BaseObject {
	private static final long serialVersionUID = -6410315838113426187L;

	public int code;
	public String codeStr;
	public String description;
	public String resourceName;
	public int resourceID;
	public String htmlEmotion;

	public Emotion(int code, String codeStr, String description, String resourceName) {
		this.code = code;
		this.codeStr = codeStr;
		this.description = description;
		this.resourceName = resourceName;
	}
}
