/*
 * Exchanges a Sina access token for an account on the server and stores the result. doInBackground
 * calls UserService.loginWeibo off the main thread and parses the JSON reply into a LoginResponse,
 * returning null on any failure. onPostExecute runs on the main thread and copies a non-null
 * result into the application's Account, the static URLHelper.USER_ID and preferences, then
 * notifies the post processer. The task runs once, with the token as its only parameter.
 */
package com.ralrebex.hdty.login;

import android.app.Activity;
import android.os.AsyncTask;

import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.service.UserService;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.URLHelper;
import com.ralrebex.hdty.widget.RalrebexToast;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWeiboTask extends AsyncTask<String, Void, LoginResponse> {
	private final static String TAG = LoginWeiboTask.class.getName();

	private Activity mActivity;
	private RalrebexToast mToast;
	private ILoginPostProcesser mLoginPostProcesser;

	public LoginWeiboTask(Activity activity, ILoginPostProcesser loginPostProcesser) {
		mActivity = activity;
		mLoginPostProcesser = loginPostProcesser;
		mToast = new RalrebexToast(mActivity);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected LoginResponse doInBackground(String... params) {
		// Only the first parameter is read; AuthDialogListener passes the token there.
		String responseToken = params[0];
		LoginResponse lr = null;
		Console.d(TAG, "response token received");
		String result = UserService.getService().loginWeibo(mActivity, "1", responseToken,
				null, null);
		if (result != null) {
			Console.d(TAG, "login weibo ret" + result);
			try {
				JSONObject resultObject = new JSONObject(result);
				// getJSONObject and getString throw JSONException for a missing key, so any absent
				// field ends in the catch below with a null result.
				JSONObject response = resultObject.getJSONObject("Response");
				if (response != null) {
					String status = response.getString("result-code");
					// Only result-code "0" builds a response; any other code returns null and
					// leads to the failure toast.
					if (status != null && "0".equals(status)) {
						lr = new LoginResponse();
						String nick_name = response.getString("nick_name");
						lr.nickName = nick_name;
						String user_id = response.getString("user_id");
						lr.userId = user_id;
						String sWeibo = response.getString("is_sweibo_check");
						String qWeibo = response.getString("is_qweibo_check");
						String qZoneWeibo = response.getString("is_qzweibo_check");
						// Each flag is false only for the exact string "0": "1" gives true, and so
						// does any other value, even an empty string.
						if ("0".equals(sWeibo)) {
							lr.isSweiboCheck = false;
						} else {
							lr.isSweiboCheck = true;
						}

						if ("0".equals(qWeibo)) {
							lr.isQweibocheck = false;
						} else {
							lr.isQweibocheck = true;
						}

						if ("0".equals(qZoneWeibo)) {
							lr.isQZonecheck = false;
						} else {
							lr.isQZonecheck = true;
						}
					}
				}
			} catch (JSONException ignore) {
				lr = null;
			}
		}
		return lr;
	}

	@Override
	protected void onPostExecute(LoginResponse result) {
		if (result != null && result.userId != null) {
			Console.d(TAG, "user id " + result.userId);
			// The Account held by the application is updated in place, so other code that reads it
			// sees the new login.
			Account account = ((RalreBexApplication) mActivity.getApplication()).account;
			account.userId = result.userId;
			account.nickName = result.nickName;
			account.isSweiboCheck = result.isSweiboCheck;
			account.isQweibocheck = result.isQweibocheck;
			account.isQZonecheck = result.isQZonecheck;
			URLHelper.USER_ID = account.userId;
			// The same values are also saved through PreferenceUtil under these keys;
			// doLoginSuccess runs only after all of them are written.
			PreferenceUtil.getInstance(mActivity).putString("key_uid", account.userId);
			PreferenceUtil.getInstance(mActivity).putString("key_nickname", account.nickName);
			PreferenceUtil.getInstance(mActivity).putBoolean("key_is_sweibo_check", account.isSweiboCheck);
			PreferenceUtil.getInstance(mActivity).putBoolean("key_is_qweibo_check", account.isQweibocheck);
			PreferenceUtil.getInstance(mActivity).putBoolean("key_is_qzweibo_check", account.isQZonecheck);
			mLoginPostProcesser.doLoginSuccess();
		} else {
			mToast.showToast("登录失败");
		}
	}

}
