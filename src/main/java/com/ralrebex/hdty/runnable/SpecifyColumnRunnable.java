/*
 * Requests one column of one TV channel from TVColumnService, passing the application's
 * screenMode, parses it with TVColumn.json2TVColumn and sends it to MainActivity. fromLocal
 * chooses loadLocal, which is empty, so such a run posts nothing.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.activity.MainActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.TVColumn;
import com.ralrebex.hdty.service.TVColumnService;

import org.json.JSONObject;

/**
 * Loads one column with its first page of tags for MainActivity: what 13 with the TVColumn, or
 * what 42 on any failure.
 */
public class SpecifyColumnRunnable implements BaseRunnable {
	private static final String TAG = SpecifyColumnRunnable.class.getSimpleName();
	private MainActivity activity;
	private boolean fromLocal;
	private String tvId;
	private String columnId;
	private String pageType;
	private String lastId;

	public SpecifyColumnRunnable(MainActivity activity, boolean fromLocal, String tvId, String columnId,
			String pageType, String lastId) {
		this.activity = activity;
		this.fromLocal = fromLocal;
		this.tvId = tvId;
		this.columnId = columnId;
		this.pageType = pageType;
		this.lastId = lastId;
	}

	@Override
	public void run() {
		if (fromLocal) {
			loadLocal();
		} else {
			loadServer();
		}
	}

	@Override
	public void loadLocal() {
	}

	@Override
	public void loadServer() {
		// The application must be a RalreBexApplication; the cast happens before the try, so a
		// different type escapes run instead of yielding 42.
		RalreBexApplication application = (RalreBexApplication) activity.getApplication();
		try {
			// pageType and lastId go through unchanged; TagLiveStreamMoreRunnable calls the same
			// method with pageType "2" and a play time as lastId to page back.
			String ret = TVColumnService.getService().getTVColumnMain(activity, tvId, columnId, pageType, lastId,
					application.screenMode);
			Console.print("column:" + ret);
			JSONObject response = new JSONObject(ret).getJSONObject("Response");
			// getString throws when result-code is missing, and the catch turns that into 42.
			if ("0".equals(response.getString("result-code"))) {
				TVColumn column = TVColumn.json2TVColumn(activity, response);
				Message msg = new Message();
				msg.what = 13;
				msg.obj = column;
				activity.handler.sendMessage(msg);
				return;
			}
		} catch (Exception e) {
			Console.d(TAG, "load column " + columnId + " failed " + e);
		}
		activity.handler.sendEmptyMessage(42);
	}

	@Override
	public void save() {
	}
}
