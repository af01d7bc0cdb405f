package com.ralrebex.hdty.runnable;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONObject;

/**
 * Orders or cancels the order (cmd "add" or "del") of one column. Replies what 11 on success and what 12 on failure, both
 * with arg1 1002, arg2 the position given by setPosition and obj the column id.
 */
public class ChangeUserOrderRunnable implements BaseRunnable {
	private static final String TAG = ChangeUserOrderRunnable.class.getSimpleName();
	private Activity activity;
	private Handler handler;
	private String cmd;
	private String tvColumnId;
	private int position = -1;

	public ChangeUserOrderRunnable(Activity activity, Handler handler, String cmd, String tvColumnId) {
		this.activity = activity;
		this.handler = handler;
		this.cmd = cmd;
		this.tvColumnId = tvColumnId;
	}

	public void setPosition(int position) {
		this.position = position;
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
		int what = 12;
		try {
			String ret = UserService.getService().changeUserOrder(activity, cmd, tvColumnId);
			JSONObject response = new JSONObject(ret).getJSONObject("Response");
			if ("0".equals(response.getString("result-code"))) {
				what = 11;
			}
		} catch (Exception e) {
			Console.d(TAG, cmd + " " + tvColumnId + " failed " + e);
		}
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = 1002;
		msg.arg2 = position;
		msg.obj = tvColumnId;
		handler.sendMessage(msg);
	}

	@Override
	public void save() {
	}
}
