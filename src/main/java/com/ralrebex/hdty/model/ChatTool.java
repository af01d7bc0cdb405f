package com.ralrebex.hdty.model;

/** A tool thrown at a room (tomato "1", egg "2"): its name, cost and the drawables of its flight. */
public class ChatTool extends BaseObject {
	private static final long serialVersionUID = -1978371564187604116L;

	public String toolID;
	public int toolNameResourceID;
	public String score;
	public int startDrawable;
	public int endDrawable;

	public ChatTool(String toolID, int toolNameResourceID, String score, int startDrawable, int endDrawable) {
		this.toolID = toolID;
		this.toolNameResourceID = toolNameResourceID;
		this.score = score;
		this.startDrawable = startDrawable;
		this.endDrawable = endDrawable;
	}
}
