package com.ralrebex.hdty.util;

import java.util.ArrayList;

/** Text splitting and shortening. */
public class StringUtil {
	/** The parts of text between separators; null for a null text. */
	public static ArrayList<String> seperateText(String text, String sep) {
		if (text == null) return null;
		ArrayList<String> list = new ArrayList<String>();
		int from = 0, at;
		while ((at = text.indexOf(sep, from)) >= 0) {
			list.add(text.substring(from, at));
			from = at + sep.length();
		}
		list.add(text.substring(from));
		return list;
	}

	/** text cut to maxChars characters, with "..." when cut. */
	public static String getLimitedString(String text, int maxChars) {
		if (text == null || text.length() <= maxChars) return text;
		return text.substring(0, maxChars) + "...";
	}
}
