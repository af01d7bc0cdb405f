package com.ralrebex.hdty.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Time strings of the schedule ("yyyy-MM-dd HH:mm:ss"): formats, parsing, programme status. */
public class DateUtil {
	public static final String FULL = "yyyy-MM-dd HH:mm:ss";

	/** Re-formats value from inPattern to outPattern; "" when it can't be parsed. */
	public static String format(String inPattern, String outPattern, String value) {
		Date d = parse(value, inPattern);
		return d == null ? "" : new SimpleDateFormat(outPattern, Locale.CHINA).format(d);
	}

	/** The date, or null when value is null or does not match. */
	public static Date parse(String value, String pattern) {
		if (value == null) return null;
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 0 not started, 1 live, 2 ended (0 when a time is missing). */
	public static int getColumnStatus(String begin, String end, String now) {
		Date b = parse(begin, FULL), e = parse(end, FULL), n = parse(now, FULL);
		if (b == null || e == null || n == null || n.before(b)) return 0;
		return n.before(e) ? 1 : 2;
	}

	/** Part of the programme already played, 0..100. */
	public static int getColumnProgress(String begin, String end, String now) {
		Date b = parse(begin, FULL), e = parse(end, FULL), n = parse(now, FULL);
		if (b == null || e == null || n == null || !n.after(b)) return 0;
		if (!n.before(e)) return 100;
		return (int) ((n.getTime() - b.getTime()) * 100 / (e.getTime() - b.getTime()));
	}

	/** a - b in unit (0 ms, 1 s, 2 min, 3 h, 4 days); negative when b is later than a. */
	public static long getTimeLength(String a, String b, String pattern, int unit) {
		Date da = parse(a, pattern), db = parse(b, pattern);
		if (da == null || db == null) return 0;
		long ms = da.getTime() - db.getTime();
		long[] div = { 1L, 1000L, 60000L, 3600000L, 86400000L };
		return ms / div[Math.max(0, Math.min(unit, div.length - 1))];
	}

	/** "HH:mm" of a schedule time. */
	public String getTVTime(String time) {
		return format(FULL, "HH:mm", time);
	}
}
