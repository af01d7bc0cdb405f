package com.ralrebex.hdty.model;

import android.content.Context;

import org.json.JSONObject;

import java.io.Serializable;

/** Base of the models: lets them travel in Intents. */
public class BaseObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Called by the models' parsers with the reply object before they read their own fields. The
	 * reply carries nothing that all models share, so there is nothing to take from it here.
	 */
	protected static void init(Context context, JSONObject jo) {
	}
}
