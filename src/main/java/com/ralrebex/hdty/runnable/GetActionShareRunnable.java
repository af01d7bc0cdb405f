package com.ralrebex.hdty.runnable;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取分享内容 服务器获取
 * 
 */
public class GetActionShareRunnable implements BaseRunnable {

	private Activity activity;

	private Handler mHandler;

	private String mActionId;

	public GetActionShareRunnable(Activity activity, Handler handler, String actionId) {
		this.activity = activity;
		mHandler = handler;
		mActionId = actionId;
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
		UserService uService = UserService.getService();
		// ret starts as "" rather than null. If the call throws, 306 is sent once and the
		// method returns without parsing.
		String ret = "";
		try {
			ret = uService.getActionShareContent(activity, mActionId);
			Console.e("xyz getActionShareContent:", ret);
		} catch (Exception e) {
			mHandler.sendEmptyMessage(306);
			return;
		}
		if (ret != null) {
			try {
				JSONObject jsonObject = new JSONObject(ret);
				JSONObject response = jsonObject.getJSONObject("Response");
				if (response != null) {
					// 请求成功
					String result_code = response.getString("result-code");
					// Only "0" counts as success and sends 305; any other code gives 306, the
					// default share text. content is "" when missing.
					if ("0".equals(result_code)) {
						Message msg = new Message();
						msg.what = 305;
						msg.obj = response.optString("content");
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(306);
					}
				}
			} catch (JSONException e) {
				mHandler.sendEmptyMessage(306);
			}
		} else {
			mHandler.sendEmptyMessage(306);
		}
	}

	@Override
	public void save() {

	}
}
