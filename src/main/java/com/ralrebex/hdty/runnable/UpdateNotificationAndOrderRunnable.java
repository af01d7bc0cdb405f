/*
 * Makes one server call that pushes mContent through UserService and turns the JSON reply into a
 * message on mHandler. run goes straight to loadServer. The local and save hooks do nothing, so no
 * reply is kept.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONObject;

/**
 * Sends mContent to the server and reports to the handler: 16 when result-code is "0", 15 on any
 * other code, a null result or a parse failure.
 */
public class UpdateNotificationAndOrderRunnable implements BaseRunnable {

	private Context mContext;
	private Handler mHandler;
	private String mContent;

	public UpdateNotificationAndOrderRunnable(Context context, Handler handler, String content) {
		mContext = context;
		mHandler = handler;
		mContent = content;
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
		UserService us = UserService.getService();
		String result = null;
		try {
			result = us.updateNotificationAndOrder(mContext, mContent);
			Console.d("jxj:", "s updateNotificationAndOrder " + result + "----" + mContent);
		} catch (Exception e) {
			Console.d("jxj:", "f updateNotificationAndOrder " + e.getMessage());
			mHandler.sendEmptyMessage(12);
		}

		if (result != null) {

			try {
				// Every exception thrown while parsing, not only JSONException, is caught below
				// and becomes 15, so a missing Response or result-code key ends there too.
				JSONObject jo = new JSONObject(result);
				JSONObject resObj = jo.getJSONObject("Response");
				if (resObj != null) {
					String code = resObj.getString("result-code");
					if (code != null && "0".equals(code)) {
						// On success a Message is built by hand rather than with sendEmptyMessage,
						// but it carries only what = 16 and no payload.
						Message msg = new Message();
						msg.what = 16;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(15);
					}
				} else {
					mHandler.sendEmptyMessage(15);
				}

			} catch (Exception e) {
				mHandler.sendEmptyMessage(15);
			}
		} else {
			mHandler.sendEmptyMessage(15);
		}

	}

	@Override
	public void save() {

	}

}
