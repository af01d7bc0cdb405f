package com.ralrebex.hdty.debug;

import android.util.Log;

import com.ralrebex.hdty.BuildConfig;

/** Debug log of the app: prints only in a debug build; null texts are accepted. */
public class Console {
	private static final int CHUNK = 3000;

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.d(String.valueOf(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.e(String.valueOf(tag), String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.i(String.valueOf(tag), String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.w(String.valueOf(tag), String.valueOf(msg));
	}

	/** Prints a long text (a whole reply) in chunks, as the log cuts long lines. */
	public static void dAll(String tag, String text) {
		if (!BuildConfig.DEBUG) return;
		String s = String.valueOf(text);
		for (int i = 0; i < s.length(); i += CHUNK) {
			Log.d(String.valueOf(tag), s.substring(i, Math.min(s.length(), i + CHUNK)));
		}
	}

	public static void print(String msg) {
		if (BuildConfig.DEBUG) System.out.println(msg);
	}

	public static void printStackTrace(Throwable e) {
		if (BuildConfig.DEBUG && e != null) e.printStackTrace();
	}
}
