/*
 * Handles the result of a Sina sign-in dialog for MainActivity. onComplete builds a token from the
 * returned bundle, drops it when the page is gone or the session isn't valid, then starts either
 * LoginWeiboTask or BindTask by type; the other three callbacks do nothing.
 */
package com.ralrebex.hdty.service;

import android.os.AsyncTask;
import android.os.Bundle;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.MainActivity;
import com.ralrebex.hdty.login.ILoginPostProcesser;
import com.ralrebex.hdty.login.LoginWeiboTask;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.widget.RalrebexToast;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Sina SSO listener of the column page. Type 1 logs in with the token (user/login_weibo, through
 * LoginWeiboTask, which saves the account); type 2 binds Sina to the current account
 * (userWeibo/weibo_check). The page is held weakly, so a closed page drops the result.
 */
public class SinaWeiboService implements WeiboAuthListener {
	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_BIND = 2;

	private WeakReference<MainActivity> mActivity;
	private int mType;

	public SinaWeiboService(WeakReference<MainActivity> activity, int type) {
		mActivity = activity;
		mType = type;
	}

	@Override
	public void onComplete(Bundle values) {
		String token = values.getString("access_token");
		Oauth2AccessToken accessToken = new Oauth2AccessToken(token, values.getString("expires_in"));
		// Both checks come before any task starts, so an invalid or expired token does neither
		// login nor bind.
		final MainActivity activity = mActivity.get();
		if (activity == null || !accessToken.isSessionValid()) {
			return;
		}
		// Any type other than TYPE_LOGIN goes to the bind path.
		if (mType == TYPE_LOGIN) {
			new LoginWeiboTask(activity, new ILoginPostProcesser() {
				@Override
				public void doLoginSuccess() {
					// The toast text means "login succeeded".
					new RalrebexToast(activity).showToast("登录成功");
				}
			}).execute(token);
		} else {
			new BindTask(activity).execute(token);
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

	/** Binds the token to the current account; the result code decides the message. */
	private static class BindTask extends AsyncTask<String, Void, String> {
		/**
		 * A strong reference, unlike the listener's, taken after the weak reference was checked.
		 */
		private MainActivity activity;

		BindTask(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(String... token) {
			// A reply that can't be parsed returns an empty code, which matches neither branch
			// below and shows the generic failure toast.
			String ret = UserService.getService().bindWeibo(activity, "1", token[0], null, null);
			try {
				return new JSONObject(ret).getJSONObject("Response").getString("result-code");
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		protected void onPostExecute(String code) {
			// Code "0" marks the account as Sina-bound and stores the flag in preferences under
			// key_is_sweibo_check; "3118" shows the account_bind_failed string, and anything else
			// shows "binding Sina Weibo failed".
			if ("0".equals(code)) {
				Account account = activity.getAccount();
				account.isSweiboCheck = true;
				PreferenceUtil.getInstance(activity).putBoolean("key_is_sweibo_check", true);
			} else if ("3118".equals(code)) {
				new RalrebexToast(activity).showToast(activity.getString(R.string.account_bind_failed));
			} else {
				new RalrebexToast(activity).showToast("绑定新浪微博失败");
			}
		}
	}
}
