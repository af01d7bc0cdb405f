package com.ralrebex.hdty.login;

import android.os.Bundle;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

/**
 * Receives the Sina SSO result of the login panel. A valid token starts the given LoginWeiboTask,
 * which exchanges it for the account. Errors and cancellation are dropped.
 */
public class AuthDialogListener implements WeiboAuthListener {
	private LoginWeiboTask mTask;

	public AuthDialogListener(LoginWeiboTask task) {
		mTask = task;
	}

	@Override
	public void onComplete(Bundle values) {
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
		if (accessToken.isSessionValid()) {
			mTask.execute(token);
		}
	}

	@Override
	public void onError(WeiboDialogError e) {
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onWeiboException(WeiboException e) {
	}
}
