package com.ralrebex.hdty.util;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Friendly times of messages and programmes. */
public class Dates {
	private static final String FULL = "yyyy-MM-dd HH:mm:ss";

	/** Shows time as "刚刚" / "n分钟前" / "n小时前" / "MM-dd HH:mm", then the label if any. */
	public static void setTimeType(TextView view, String time, String label) {
		String text;
		Date d = DateUtil.parse(time, FULL);
		if (d == null) {
			text = time == null ? "" : time;
		} else {
			long min = (System.currentTimeMillis() - d.getTime()) / 60000;
			if (min < 1) {
				text = "刚刚";
			} else if (min < 60) {
				text = min + "分钟前";
			} else if (min < 24 * 60 && getStringDate().equals(time.substring(0, 10))) {
				text = (min / 60) + "小时前";
			} else {
				text = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(d);
			}
		}
		if (label != null && label.length() > 0) {
			text = text + " " + label;
		}
		view.setText(text);
	}

	/** Time left from now until begin, as "n天n小时" / "n小时n分钟" / "n分钟" ("" once begun). */
	public static String getRemainingTime(String begin, String now) {
		Date b = DateUtil.parse(begin, FULL), n = DateUtil.parse(now, FULL);
		if (b == null) return "";
		long min = ((b.getTime() - (n == null ? System.currentTimeMillis() : n.getTime())) + 59999) / 60000;
		if (min <= 0) return "";
		if (min >= 24 * 60) return (min / (24 * 60)) + "天" + (min % (24 * 60) / 60) + "小时后";
		if (min >= 60) return (min / 60) + "小时" + (min % 60) + "分钟后";
		return min + "分钟后";
	}

	/** Today as yyyy-MM-dd. */
	public static String getStringDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** Now as yyyy-MM-dd HH:mm:ss. */
	public static String getTimeNow() {
		return new SimpleDateFormat(FULL, Locale.CHINA).format(new Date());
	}
}
