/*
 * Wraps one private SharedPreferences file named after the package, with string and boolean reads
 * and writes.
 */
package com.ralrebex.hdty.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings and small saved values (one SharedPreferences file). */
public class PreferenceUtil {
	private static PreferenceUtil instance;
	private final SharedPreferences prefs;
	private Context context;

	private PreferenceUtil(Context context) {
		prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceUtil getInstance(Context context) {
		// The application context is kept, so the shared instance doesn't hold an Activity. A call
		// with a different application context builds a new instance.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new PreferenceUtil(app);
			instance.context = app;
		}
		return instance;
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void putString(String key, String value) {
		// commit writes to storage before returning, so the value is saved by the time the call
		// ends.
		prefs.edit().putString(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
