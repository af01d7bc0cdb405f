/*
 * Fetches the comments of one column from the server on a worker thread and reports the result to
 * CommentActivity's handler. run picks loadLocal or loadServer from the constructor flag, and
 * loadLocal is empty, so only the server path produces a message. On success the handler gets
 * message 11 carrying a parsed Comments object; every failure path sends an empty message 12.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.CommentActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Comments;
import com.ralrebex.hdty.service.CommentService;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentRunnable implements BaseRunnable {
	private CommentActivity activity;
	private String columnID;
	private boolean fromLocal;

	public CommentRunnable(CommentActivity activity, boolean fromLocal, String columnID) {
		this.activity = activity;
		this.fromLocal = fromLocal;
		this.columnID = columnID;
	}

	public void run() {
		if (fromLocal) {
			loadLocal();
		} else {
			loadServer();
		}
	}

	/**
	 * With fromLocal true nothing reaches the handler at all, so the activity gets neither 11 nor
	 * 12.
	 */
	@Override
	public void loadLocal() {

	}

	@Override
	public void loadServer() {
		CommentService service = CommentService.getService();
		String ret = null;
		try {
			ret = service.getCommend(activity, columnID);
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(12);
			return;
		}
		if (ret != null) {
			Console.print(ret);
			try {
				JSONObject jsonObject = new JSONObject(ret);
				// getJSONObject and getString throw JSONException when the key is absent, so a
				// missing Response or result-code lands in the catch below and still yields 12.
				JSONObject response = jsonObject.getJSONObject("Response");
				if (response != null) {
					String returnCode = response.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {

						Comments comments = Comments.json2Comments(activity, response, "comment_list");
						if (comments.commentList.size() >= 0) {
							Message msg = new Message();
							msg.what = 11;
							msg.obj = comments;
							activity.handler.sendMessage(msg);
						}
					} else {
						activity.handler.sendEmptyMessage(12);
					}
				} else {
					activity.handler.sendEmptyMessage(12);
				}
			} catch (JSONException e) {
				activity.handler.sendEmptyMessage(12);
			}
		} else {
			activity.handler.sendEmptyMessage(12);
		}
	}

	@Override
	public void save() {
		
	}

}
