/*
 * Requests a verification code for phoneNum through UserService and posts the outcome to the
 * activity's handler. It sends what = 11 with the raw result-code string in msg.obj, or 12 when
 * the call throws or the reply is not valid JSON. The activity, not this class, decides what each
 * result code means.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.PersonSettingPhoneActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationRunnable implements BaseRunnable {
	private PersonSettingPhoneActivity activity;
	private String phoneNum;

	public VerificationRunnable(PersonSettingPhoneActivity activity, String phoneNum) {
		this.activity = activity;
		this.phoneNum = phoneNum;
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
			result = us.getVerification(activity, phoneNum);
			Console.e("VR", result);
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(12);
		}

		// When the call returns null without throwing, no message is sent at all.
		if (result != null) {

			try {
				JSONObject jo = new JSONObject(result);
				// A missing Response or result-code key throws JSONException here and becomes
				// message 12.
				JSONObject resObj = jo.getJSONObject("Response");
				if (resObj != null) {
					String code = resObj.getString("result-code");
					if (code != null) {
						Message msg = new Message();
						msg.what = 11;
						msg.obj = code;
						activity.handler.sendMessage(msg);
					}
				}

			} catch (JSONException e) {
				activity.handler.sendEmptyMessage(12);
			}
		}

	}

	@Override
	public void save() {

	}

}
