/*
 * Runs a web login in a WebView and turns its hand-back into an app session. init clears old
 * cookies and loads the login page. The WebViewClient checks each finished page and, at the first
 * hand-back URL, hides the view and starts LoginTask. LoginTask reads the URL's parameters with
 * param, calls the login service off the UI thread and parses the reply. onPostExecute then either
 * ends with a toast or stores the account in memory, in URLHelper and in preferences before
 * returning 3001.
 */
package com.ralrebex.hdty.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.login.LoginResponse;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.service.UserService;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.URLHelper;
import com.ralrebex.hdty.widget.RalrebexToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页登录: shows the login page of HOST_TV_API given in "intent_url_weibo_bind" (loginSina, loginQ
 * or loginQQ; loginSina when none is given). The page hands the user back on a URL containing
 * "ralrebex:" with resultcode, type (1 Sina, 2 Tencent, 5 QZone) and weibo_token, oauth_id or
 * weibo_token plus weibo_tokenSecret. The credentials log in through user/login_weibo, the account is
 * saved, and the page returns 3001.
 */
public class WebViewLoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "WebViewLoginActivity";

	private WebView webView;
	private ProgressBar progressBar;
	private ImageButton btnClose;
	private RalrebexToast toast;
	/**
	 * Set at the first hand-back URL, so a second onPageFinished for that URL cannot start another
	 * login.
	 */
	private boolean isHandedBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_content);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		webView = (WebView) findViewById(R.id.webview_login);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_webview_login);
		btnClose = (ImageButton) findViewById(R.id.imagebutton_webview_login_close);
	}

	@Override
	public void setListener() {
		btnClose.setOnClickListener(this);
	}

	@Override
	public void init() {
		toast = new RalrebexToast(this);
		CookieSyncManager.createInstance(this);
		// Cookies from an earlier login are wiped so the page starts without a session.
		CookieManager.getInstance().removeAllCookie();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// the hand-back URL carries the tokens, so it is not logged
				Console.d(TAG, "onPageFinished " + (null != url && url.contains("ralrebex:") ? "ralrebex:" : url));
				if (null != url && url.contains("ralrebex:") && !isHandedBack) {
					isHandedBack = true;
					webView.setVisibility(View.GONE);
					new LoginTask().execute(url);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar is hidden once loading reaches 100, and nothing here shows it again.
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		String url = getIntent().getStringExtra("intent_url_weibo_bind");
		if (url == null || "".equals(url)) {
			url = URLHelper.HOST_TV_API + "loginSina?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID;
		}
		webView.requestFocus();
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imagebutton_webview_login_close) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// destroy releases the WebView; it runs after the activity's own teardown in
		// super.onDestroy.
		webView.destroy();
	}

	/** The value of a parameter of the hand-back URL, or null. */
	static String param(String url, String name) {
		// The query starts after the first '?'; without one, the whole string is split on '&'.
		int start = url.indexOf('?');
		String query = start < 0 ? url : url.substring(start + 1);
		for (String pair : query.split("&")) {
			// The first pair whose name matches exactly wins, because the test includes "=": for
			// "x?type=1&types=2", param(url, "type") gives "1". Values come back as written, with
			// no URL decoding.
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	/** Logs in with the handed-back credentials; null means failure. */
	class LoginTask extends AsyncTask<String, Void, LoginResponse> {

		@Override
		protected LoginResponse doInBackground(String... params) {
			String url = params[0];
			// Any resultcode other than "0", or none at all, ends at once with null, without
			// calling the service.
			if (!"0".equals(param(url, "resultcode"))) {
				return null;
			}
			String ret = UserService.getService().loginWeibo(WebViewLoginActivity.this, param(url, "type"),
					param(url, "weibo_token"), param(url, "weibo_tokenSecret"), param(url, "oauth_id"));
			LoginResponse lr = null;
			if (ret != null) {
				try {
					JSONObject response = new JSONObject(ret).getJSONObject("Response");
					// A code other than "0" gives null. A missing Response or field throws a
					// JSONException, which also drops the half-filled response.
					if ("0".equals(response.getString("result-code"))) {
						lr = new LoginResponse();
						lr.nickName = response.getString("nick_name");
						lr.userId = response.getString("user_id");
						// Each binding flag is true for any value other than "0".
						lr.isSweiboCheck = !"0".equals(response.getString("is_sweibo_check"));
						lr.isQweibocheck = !"0".equals(response.getString("is_qweibo_check"));
						lr.isQZonecheck = !"0".equals(response.getString("is_qzweibo_check"));
					}
				} catch (JSONException e) {
					lr = null;
				}
			}
			return lr;
		}

		@Override
		protected void onPostExecute(LoginResponse result) {
			if (result == null) {
				// On failure no result is set, so the caller gets Activity's default
				// RESULT_CANCELED.
				toast.showToast("登录失败");
				finish();
				return;
			}
			Account account = application.account;
			account.userId = result.userId;
			account.nickName = result.nickName;
			account.isSweiboCheck = result.isSweiboCheck;
			account.isQweibocheck = result.isQweibocheck;
			account.isQZonecheck = result.isQZonecheck;
			// The same values go to three places: the shared Account, the static
			// URLHelper.USER_ID, and the preferences, which outlive the process.
			URLHelper.USER_ID = account.userId;
			PreferenceUtil.getInstance(WebViewLoginActivity.this).putString("key_uid", account.userId);
			PreferenceUtil.getInstance(WebViewLoginActivity.this).putString("key_nickname", account.nickName);
			PreferenceUtil.getInstance(WebViewLoginActivity.this).putBoolean("key_is_sweibo_check", account.isSweiboCheck);
			PreferenceUtil.getInstance(WebViewLoginActivity.this).putBoolean("key_is_qweibo_check", account.isQweibocheck);
			PreferenceUtil.getInstance(WebViewLoginActivity.this).putBoolean("key_is_qzweibo_check", account.isQZonecheck);
			setResult(3001);
			finish();
		}
	}
}
