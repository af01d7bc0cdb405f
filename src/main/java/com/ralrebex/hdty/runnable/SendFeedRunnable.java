/*
 * Submits one piece of feedback text through UserService and tells the settings screen whether the
 * server accepted it.
 */
package com.ralrebex.hdty.runnable;

import com.ralrebex.hdty.activity.SettingActivity;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONObject;

/**
 * Sends the feedback text; reports 48 to the settings page's handler when result-code is "0",
 * otherwise 49.
 */
public class SendFeedRunnable implements BaseRunnable {
	private SettingActivity mActivity;
	private String mContent;

	public SendFeedRunnable(SettingActivity activity, String content) {
		mActivity = activity;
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
		// The call sits outside the try, so only the parsing and result check fall back to 49; a
		// null or unparsable reply, or a missing field, lands there.
		String ret = UserService.getService().sendFeed(mActivity, mContent);
		try {
			if ("0".equals(new JSONObject(ret).getJSONObject("Response").getString("result-code"))) {
				mActivity.handler.sendEmptyMessage(48);
				return;
			}
		} catch (Exception e) {
		}
		mActivity.handler.sendEmptyMessage(49);
	}

	@Override
	public void save() {
	}
}
