/*
 * Asks UserService to unbind mPhoneNum and reports the outcome to mHandler as an empty message. It
 * sends 317 when the reply's Response object carries result-code "0", and 318 otherwise. run only
 * calls loadServer, and loadLocal and save are empty.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class UnBindPhoneRunnable implements BaseRunnable {
	private Context mContext;
	private Handler mHandler;
	private String mPhoneNum;

	public UnBindPhoneRunnable(Context context, Handler handler, String phoneNum) {
		mContext = context;
		mHandler = handler;
		mPhoneNum = phoneNum;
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
			// If the call throws, 318 is sent and the method returns at once, so the null-result
			// branch below cannot send a second message.
			result = us.unBindPhone(mContext, mPhoneNum);
		} catch (Exception e) {
			Console.printStackTrace(e);
			mHandler.sendEmptyMessage(318);
			return;
		}
		if (result != null) {
			try {
				JSONObject jo = new JSONObject(result);
				// A missing Response or result-code key makes getJSONObject or getString throw
				// JSONException, which ends in the 318 branch below.
				JSONObject resObj = jo.getJSONObject("Response");
				if (resObj != null) {
					String code = resObj.getString("result-code");
					if (code != null && "0".equals(code)) {
						mHandler.sendEmptyMessage(317);
					} else {
						mHandler.sendEmptyMessage(318);
					}
				} else {
					mHandler.sendEmptyMessage(318);
				}

			} catch (JSONException e) {
				Console.printStackTrace(e);
				mHandler.sendEmptyMessage(318);
			}

		} else {
			mHandler.sendEmptyMessage(318);
		}

	}

	@Override
	public void save() {

	}

}
