/*
 * Fetches a URL through UserService.get365Url and posts the outcome to the given Handler. Result
 * code "0" sends 348 with the "url" field as obj, and "3174" sends 350. Any other code, a thrown
 * call, a null reply or bad JSON sends 349.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取365专区URL命令
 */
public class Get365UrlRunnable implements Runnable {

	private static final String TAG = "Get365UrlRunnable";
	private Handler mHandler;
	private Context mContext;

	public Get365UrlRunnable(Context context, Handler handler) {
		this.mHandler = handler;
		this.mContext = context;
	}
	
	@Override
	public void run() {
		UserService uService = UserService.getService();
		String ret = null;
		try {
			ret = uService.get365Url(mContext);
			// Logs the raw reply before it is checked for null.
			Console.d(TAG, ret);
		} catch (Exception e) {
			Console.printStackTrace(e);
			// ret stays null after this, so return here and send 349 only once.
			mHandler.sendEmptyMessage(349);
			return;
		}
		if (ret != null) {
			try {
				JSONObject jsonObject = new JSONObject(ret);
				JSONObject response = jsonObject.getJSONObject("Response");
				if (response != null) {
					String result_code = response.getString("result-code");
					if (result_code != null && "0".equals(result_code)) {
						Message msg = Message.obtain();
						msg.what = 348;
						// optString gives "" when "url" is absent, so 348 can carry an empty
						// string.
						msg.obj = response.optString("url");
						mHandler.sendMessage(msg);
					} else if("3174".equals(result_code)) {
						mHandler.sendEmptyMessage(350);
					} else {
						mHandler.sendEmptyMessage(349);
					}
				} else {
					mHandler.sendEmptyMessage(349);
				}
			} catch (JSONException e) {
				Console.printStackTrace(e);
				mHandler.sendEmptyMessage(349);
			}
		} else {
			mHandler.sendEmptyMessage(349);
		}
	}
}
