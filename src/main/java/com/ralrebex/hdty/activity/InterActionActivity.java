package com.ralrebex.hdty.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.ActionNeededData;
import com.ralrebex.hdty.util.URLHelper;

/**
 * The web version of an interaction, opened instead of ActionActivity for interactions whose
 * type is not "1". The page comes from the interaction's own host (or HOST_TV_API) with its id
 * and the user. Like ActionActivity it announces itself with "intent.open.action.activity" and
 * always closes with result 3012.
 */
public class InterActionActivity extends Activity {
	private static final String TAG = "InterActionActivity";
	/** The same extra as ActionActivity.INTENT_ACTION_DATA. */
	public static final String INTENT_ACTION_DATA = "data_sent_by_intent";
	private WebView mWebView;
	private final Handler mHandler = new Handler();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendBroadcast(new Intent("intent.open.action.activity"));
		ActionNeededData data = (ActionNeededData) getIntent().getSerializableExtra(INTENT_ACTION_DATA);
		setContentView(R.layout.interaction);
		mWebView = (WebView) findViewById(R.id.webview);
		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.addJavascriptInterface(new WebViewJSMethod(), "AndroidSportsGo");
		String url = getPageUrl(data.mActionHostUrl) + "?id=" + data.mActionId + "&user_id=" + URLHelper.USER_ID;
		Console.d(TAG, "load " + url);
		mWebView.loadUrl(url);
	}

	/**
	 * The interaction page on the given host, e.g. "http://h.example" gives
	 * "http://h.example/tv_api/interaction.html".
	 */
	static String getPageUrl(String host) {
		String base;
		if (host == null || host.length() == 0) {
			base = URLHelper.HOST_TV_API;
		} else if (host.endsWith("/")) {
			base = host + "tv_api/";
		} else {
			base = host + "/tv_api/";
		}
		return base + "interaction.html";
	}

	private void close() {
		setResult(3012);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			close();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}

	class WebViewJSMethod {
		/**
		 * The page's own close button. Called on the bridge thread, so the work goes to the UI
		 * thread.
		 */
		@JavascriptInterface
		public void closeInteraction() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					close();
				}
			});
		}
	}
}
