/*
 * Fetches one column's details from CommentService, parses them with ColumnInfo.json2ColumnInfo
 * and hands the result to the screen; the fromLocal flag picks loadLocal, which is empty, so a
 * local run posts no message at all.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.ColumnInfoActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.ColumnInfo;
import com.ralrebex.hdty.service.CommentService;

import org.json.JSONObject;

/**
 * Loads the details of one column. It posts what 11 with the ColumnInfo, or what 12 on any
 * failure, to the column info screen's own handler.
 */
public class ColumnInfoRunnable implements BaseRunnable {
	private static final String TAG = ColumnInfoRunnable.class.getSimpleName();
	private ColumnInfoActivity activity;
	private boolean fromLocal;
	private String columnId;

	public ColumnInfoRunnable(ColumnInfoActivity activity, boolean fromLocal, String columnId) {
		this.activity = activity;
		this.fromLocal = fromLocal;
		this.columnId = columnId;
	}

	public void run() {
		if (fromLocal) {
			loadLocal();
		} else {
			loadServer();
		}
	}

	@Override
	public void loadLocal() {
		// Do nothing
	}

	@Override
	public void loadServer() {
		try {
			String ret = CommentService.getService().getColumnInfo(activity, columnId);
			Console.dAll(TAG, ret);
			JSONObject response = new JSONObject(ret).getJSONObject("Response");
			// optString yields an empty string when result-code is absent, so a reply without it
			// counts as a failure instead of throwing.
			if ("0".equals(response.optString("result-code"))) {
				ColumnInfo info = ColumnInfo.json2ColumnInfo(response);
				// A parsed but null ColumnInfo also falls through to 12, just like a non-zero code
				// or an exception.
				if (info != null) {
					Message msg = new Message();
					msg.what = 11;
					msg.obj = info;
					activity.handler.sendMessage(msg);
					return;
				}
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		activity.handler.sendEmptyMessage(12);
	}

	@Override
	public void save() {

	}
}
