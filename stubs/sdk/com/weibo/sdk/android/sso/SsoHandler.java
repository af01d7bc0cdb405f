/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), which no registry serves.
 * A sign-in service only: SsoHandler signs in a local Weibo account of this device and hands its
 * token to the WeiboAuthListener as the SDK does. Called members only.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.Random;

/**
 * Single sign-on. No Weibo client is installed here, so authorize signs in the device's local Weibo
 * account (made once and kept in the preferences "weibo_sdk_stand_in") and hands its token to the
 * listener on the main thread, as the SDK's own login page does. authorizeCallBack handles the
 * result of a Weibo client's SSO activity (request code 32973), should one answer.
 */
public class SsoHandler {
	public static final int REQUEST_CODE_SSO = 32973;
	/** Lifetime of a token, in seconds. */
	static final String EXPIRES_IN = "86400";

	private final Activity mActivity;
	private final Weibo mWeibo;
	private WeiboAuthListener mListener;

	public SsoHandler(Activity activity, Weibo weibo) {
		mActivity = activity;
		mWeibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		mListener = listener;
		SharedPreferences prefs = mActivity.getSharedPreferences("weibo_sdk_stand_in", Context.MODE_PRIVATE);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = String.valueOf(1000000000L + new Random().nextInt(900000000));
			prefs.edit().putString("uid", uid).commit();
		}
		final Bundle values = new Bundle();
		values.putString("access_token", "local." + uid + "." + (mWeibo == null ? "" : mWeibo.appKey));
		values.putString("expires_in", EXPIRES_IN);
		values.putString("uid", uid);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO || mListener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
			mListener.onComplete(data.getExtras());
		} else {
			mListener.onCancel();
		}
	}
}
