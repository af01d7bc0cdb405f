/*
 * Pages back through the column on MainActivity's selected page: it reads that column's last shown
 * tag, asks TVColumnService for older ones with pageType "2", and sends the parsed TVColumn to the
 * activity's handler.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.activity.MainActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.TVColumn;
import com.ralrebex.hdty.model.TVColumns;
import com.ralrebex.hdty.service.TVColumnService;

import org.json.JSONObject;

/**
 * Loads the tags older than the oldest one shown on the selected page: what 34 with a TVColumn
 * (id and infoItems), or what 35 with the column id on failure.
 */
public class TagLiveStreamMoreRunnable implements BaseRunnable {
	private static final String TAG = TagLiveStreamMoreRunnable.class.getSimpleName();
	/** pageType of the column request that asks for older tags. */
	public static final String PAGE_TYPE_OLDER = "2";
	private MainActivity activity;
	private TVColumns columns;

	public TagLiveStreamMoreRunnable(MainActivity activity, TVColumns columns) {
		this.activity = activity;
		this.columns = columns;
	}

	@Override
	public void run() {
		loadServer();
	}

	@Override
	public void loadLocal() {
	}

	@Override
	public void loadServer() {
		// The selected page indexes into columns.columns; a null list or an out-of-range index
		// returns without sending any message.
		int page = activity.mAdapter.getPageSelected();
		if (columns == null || page < 0 || page >= columns.columns.size()) {
			return;
		}
		TVColumn column = columns.columns.get(page);
		// "-1" is sent when the column has no tags yet. For tags t1, t2, t3 in list order,
		// lastTime is the playTime of t3, the last entry.
		String lastTime = "-1";
		if (column.infoItems != null && column.infoItems.tags.infoList.size() > 0) {
			lastTime = column.infoItems.tags.infoList.get(column.infoItems.tags.infoList.size() - 1).playTime;
		}
		// Cast before the try, as in SpecifyColumnRunnable, so a different application type
		// escapes run.
		RalreBexApplication application = (RalreBexApplication) activity.getApplication();
		try {
			String ret = TVColumnService.getService().getTVColumnMain(activity, column.tvId, column.id,
					PAGE_TYPE_OLDER, lastTime, application.screenMode);
			JSONObject response = new JSONObject(ret).getJSONObject("Response");
			if ("0".equals(response.getString("result-code"))) {
				TVColumn more = TVColumn.json2TVColumn(activity, response);
				Message msg = new Message();
				msg.what = 34;
				msg.obj = more;
				activity.handler.sendMessage(msg);
				return;
			}
		} catch (Exception e) {
			Console.d(TAG, "load more of " + column.id + " failed " + e);
		}
		Message msg = new Message();
		msg.what = 35;
		// The failure carries the column id so the handler knows which column's load failed.
		msg.obj = column.id;
		activity.handler.sendMessage(msg);
	}

	@Override
	public void save() {
	}
}
