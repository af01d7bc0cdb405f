/*
 * Stand-in for the Miaozhen app-monitor SDK (ad exposure/click monitoring), which no registry
 * serves. Called members only; it records the events it is given instead of sending them.
 */
package com.miaozhen.appmonitor.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AMAgent {
	/** Recorded events, as "slot|event|params". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void onResume(Activity activity) {
		events.add("resume|" + activity.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String slot, String event, Map<String, Object> params) {
		events.add(slot + "|" + event + "|" + params);
	}
}
