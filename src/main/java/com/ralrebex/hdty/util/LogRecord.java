package com.ralrebex.hdty.util;

import android.content.Context;

/**
 * The user-behaviour log. Entries gather here and ride along with the next request as
 * parameter "signflag" (URLHelper), which then clears them. Fields of an entry are joined by
 * ",", entries by ";".
 */
public class LogRecord {
	private static LogRecord instance;
	private final StringBuilder log = new StringBuilder();

	public static synchronized LogRecord getInstance(Context context) {
		if (instance == null) {
			instance = new LogRecord();
		}
		return instance;
	}

	/** Adds one entry: code, column, time, action or feed, link, status, type, percent, extra. */
	public synchronized void setLogData(Context context, String code, String columnId, String time,
			String actionId, String linkId, String status, String type, String percent, String extra) {
		String[] fields = { code, columnId, time, actionId, linkId, status, type, percent, extra };
		StringBuilder entry = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) entry.append(',');
			entry.append(fields[i] == null ? "" : fields[i].replace(',', ' ').replace(';', ' '));
		}
		if (log.length() > 0) log.append(';');
		log.append(entry);
	}

	/** Puts a taken log back in front of what gathered since. */
	public synchronized void setLogContent(Context context, String content) {
		if (content == null || content.length() == 0) return;
		if (log.length() > 0) log.insert(0, ';');
		log.insert(0, content);
	}

	public synchronized String getLogString() {
		return log.toString();
	}

	public synchronized void clearLog(Context context) {
		log.setLength(0);
	}
}
