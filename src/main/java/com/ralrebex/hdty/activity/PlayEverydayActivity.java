/*
 * Hosts a daily quiz web page inside a tab, or a login view while the account has no Weibo
 * binding. onCreate and refreshData choose between the two screens from
 * application.account.isWeiboBind(). Once the user is logged in, init sets up the WebView, exposes
 * a JavaScript bridge named "AndroidSportsGo" and loads a URL that carries the user id. The page
 * calls the bridge to request an activity rule, to open the share dialogs, or to mark an answer in
 * progress through mShouldStay. Before a rule dialog or the exit dialog appears, native code
 * pauses the page's timer by running JavaScript, and it resumes the timer when the dialog closes.
 * Rule text is fetched on a background thread, and its outcome reaches runInUI as message 233 or
 * 234.
 */
package com.ralrebex.hdty.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.login.ILoginPostProcesser;
import com.ralrebex.hdty.login.LoginViewUtil;
import com.ralrebex.hdty.runnable.GetPlayActiveRuleRunnable;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.util.URLHelper;
import com.ralrebex.hdty.widget.RalrebexToast;
import com.ralrebex.hdty.widget.ShareDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayEverydayActivity extends BaseNetActivity implements ILoginPostProcesser,
		TabActivity.OnTabActivityResultListener {

	private static final String TAG = PlayEverydayActivity.class.getName();

	private WebView mWebView;
	private TextView mTvLoadError;
	private ProgressBar mPbLoad;
	private LayoutInflater mInflater;
	private RalrebexToast mToast;
	private ShareDialog mShareDialog;

	private LoginViewUtil mLoginUtil;
	/**
	 * Binding state the current screen was built for; refreshData compares it with the live state
	 * so the screen is rebuilt only when that state changes.
	 */
	private boolean mHasLogined = false;

	/**
	 * Set true by the page's answerBegin and false by answerEnd, by confirming the exit dialog, or
	 * by clearData on logout.
	 */
	public boolean mShouldStay = false;

	private InfoDialog mInfoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHasLogined = application.account.isWeiboBind();
		createActivityView();
	}

	/**
	 * Builds the quiz page, or builds the login view; LoginViewUtil gets this activity as its
	 * post-processer, so a successful login arrives in doLoginSuccess.
	 */
	private void createActivityView() {
		if (mHasLogined) {
			doCreatePlayView();
		} else {
			mLoginUtil = new LoginViewUtil(PlayEverydayActivity.this, this);
			mLoginUtil.onCreate(getString(R.string.play_everyday));
		}
	}

	private void doCreatePlayView() {
		setContentView(R.layout.play_everyday);

		findView();
		setListener();
		init();
	}

	/**
	 * Re-reads the binding so later refreshData calls compare against the new state, replaces the
	 * login view with the quiz page, then broadcasts "action.user.binded" for other receivers.
	 */
	@Override
	public void doLoginSuccess() {
		mHasLogined = application.account.isWeiboBind();
		doCreatePlayView();

		Intent intent = new Intent();
		intent.setAction("action.user.binded");
		sendBroadcast(intent);
	}

	@Override
	public void findView() {
		mPbLoad = (ProgressBar) findViewById(R.id.pb_load);
		mWebView = (WebView) findViewById(R.id.wv_play);
		mTvLoadError = (TextView) findViewById(R.id.tv_load_error);
	}

	@Override
	public void setListener() {
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void init() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// No cache, so each load and reload fetches the page from the server.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				Console.d(TAG, "onPageFinished");
				// The WebView is hidden behind the progress bar from the start of a load until the
				// page finishes.
				mWebView.setVisibility(View.VISIBLE);
				mPbLoad.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Console.d(TAG, "errorCode = " + errorCode + ",description = " + description + ",failingUrl = "
						+ failingUrl);
				// On a load error the page is stopped and blanked, and the error text replaces the
				// spinner.
				view.stopLoading();
				view.clearView();
				mTvLoadError.setVisibility(View.VISIBLE);
				mPbLoad.setVisibility(View.GONE);
			}

		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		// Only methods marked @JavascriptInterface on this object can be called from the page's
		// JavaScript.
		mWebView.addJavascriptInterface(new WebViewJSMethod(), "AndroidSportsGo");

		if (mTvLoadError.getVisibility() == View.VISIBLE) {
			mTvLoadError.setVisibility(View.GONE);
		}
		// The page is loaded and then hidden with the spinner shown; onPageFinished reveals it.
		mWebView.loadUrl(getPlayURL());
		mPbLoad.setVisibility(View.VISIBLE);

		mWebView.setVisibility(View.GONE);
		mWebView.setBackgroundColor(getResources().getColor(R.color.bg_transparent));
		mToast = new RalrebexToast(PlayEverydayActivity.this);
	}

	private String getPlayURL() {
		return URLHelper.HOST_PLAY_EVERYDAY + "?user_id=" + application.account.userId + "&copyRightId="
				+ URLHelper.COPYRIGHT_ID;
	}

	@Override
	public void runInUI(Message msg) {
		super.runInUI(msg);
		switch (msg.what) {
		// The timer stays paused until the rule dialog is dismissed. On failure no dialog is
		// shown, so case 234 resumes the timer directly.
		case 233:
			// active rule loaded
			String rule = (String) msg.obj;
			showContent(rule);
			break;
		case 234:
			// loading the active rule failed
			showToast(getString(R.string.failed_get_active_rule));
			resumeTimer();
			break;
		}
	}

	@Override
	protected void doSucceed(Message msg) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// mLoginUtil is non-null only while the login view exists or has not yet been cleared.
		if (mLoginUtil != null) {
			mLoginUtil.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// The tab host delivers activity results through this listener, and they go through the
		// same path as direct results.
		onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void refreshData() {
		boolean latestLoginStatus = application.account.isWeiboBind();
		Console.d(TAG, "mHasLogined = " + mHasLogined + ",latestLoginStatus = " + latestLoginStatus);
		if (mHasLogined != latestLoginStatus) {
			mHasLogined = latestLoginStatus;
			clearData(mHasLogined);
			createActivityView();
		} else {
			if (mHasLogined) {
				if (mWebView == null) {
					mWebView = (WebView) findViewById(R.id.wv_play);
				}
				String currentUrl = mWebView.getUrl();
				Console.d(TAG, "currentUrl = " + currentUrl);
				if (mTvLoadError.getVisibility() == View.VISIBLE) {
					mTvLoadError.setVisibility(View.GONE);
				}
				if (!getPlayURL().equals(currentUrl)) {
					Console.d(TAG, "load Url ");
					mWebView.loadUrl(getPlayURL());
					mWebView.setVisibility(View.GONE);
					mPbLoad.setVisibility(View.VISIBLE);
				} else {
					Console.d(TAG, "reload");
					mWebView.reload();
					mWebView.setVisibility(View.GONE);
					mPbLoad.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * hasLogined is the new state. On login only the login view's data is dropped. On logout the
	 * WebView is destroyed and the page objects are nulled, so createActivityView starts the login
	 * view afresh.
	 */
	private void clearData(boolean hasLogined) {
		if (hasLogined) {
			if (mLoginUtil != null) {
				mLoginUtil.clearData();
			}
		} else {
			if (mWebView != null) {
				mWebView.freeMemory();
				mWebView.destroy();
			}
			mWebView = null;
			mLoginUtil = null;
			mToast = null;

			mShouldStay = false;
		}
	}

	/**
	 * Bridge called by the page's JavaScript. answerBegin and answerEnd only write mShouldStay, on
	 * the bridge thread.
	 */
	class WebViewJSMethod {
		@JavascriptInterface
		public void showActivityRule(final String joString) {
			// Called on the bridge thread; the page timer, dialogs and views belong to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showActivityRuleOnUi(joString);
				}
			});
		}

		@JavascriptInterface
		public void shareToAsk(final String joString) {
			// Called on the bridge thread; the page timer, dialogs and views belong to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					shareToAskOnUi(joString);
				}
			});
		}

		@JavascriptInterface
		public void shareToShow(final String joString) {
			// Called on the bridge thread; the page timer, dialogs and views belong to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					shareToShowOnUi(joString);
				}
			});
		}

		/**
		 * Pauses the page timer, then starts a rule fetch when the JSON has an activityId; for
		 * example {"activityId":"12"} fetches rule "12". Bad JSON is only logged.
		 */
		void showActivityRuleOnUi(String joString) {
			pauseTimer();
			if (joString != null) {
				try {
					JSONObject jo = new JSONObject(joString);
					if (jo.has("activityId")) {
						String activityID = jo.getString("activityId");
						getRuleContent(activityID);
					}
				} catch (JSONException e) {
					Console.printStackTrace(e);
				}
			}

		}

		/**
		 * Records log event "108", then reads content, img and link; a missing key becomes "". One
		 * ShareDialog, owned by the parent tab activity, is created on first use and reused.
		 */
		void shareToAskOnUi(String joString) {
			LogRecord.getInstance(PlayEverydayActivity.this).setLogData(PlayEverydayActivity.this,
					"108", "", "", "", "", "", "", "", "");
			if (joString != null) {
				try {
					JSONObject jo = new JSONObject(joString);
					String content = jo.optString("content", "");
					String imgUrl = jo.optString("img", "");
					String webUrl = jo.optString("link", "");
					if (mShareDialog == null) {
						mShareDialog = new ShareDialog(getParent());
					}
					mShareDialog.show();
					mShareDialog.setTitle(getResources().getString(R.string.share_ask));
					Console.d(TAG, "share webUrl = " + webUrl);
					Console.d(TAG, "share url = " + imgUrl);
					mShareDialog.setUrl(imgUrl);
					mShareDialog.setWebUrl(webUrl);
					mShareDialog.refreshDialog(content);
				} catch (JSONException e) {
					Console.printStackTrace(e);
				}
			}
		}

		/**
		 * Records log event "110". Because the dialog is shared with shareToAsk, the image and
		 * link URLs are set to "" so values from an earlier ask-share are not carried over.
		 */
		void shareToShowOnUi(String joString) {
			LogRecord.getInstance(PlayEverydayActivity.this).setLogData(PlayEverydayActivity.this,
					"110", "", "", "", "", "", "", "", "");
			if (joString != null) {
				try {
					JSONObject jo = new JSONObject(joString);
					String content = jo.optString("content", "");
					if (mShareDialog == null) {
						mShareDialog = new ShareDialog(getParent());
					}
					mShareDialog.show();
					mShareDialog.setTitle(getResources().getString(R.string.share_show));
					mShareDialog.setUrl("");
					mShareDialog.setWebUrl("");
					mShareDialog.refreshDialog(content);
				} catch (JSONException e) {
					Console.printStackTrace(e);
				}
			}
		}

		@JavascriptInterface
		public void answerBegin() {
			mShouldStay = true;
		}

		@JavascriptInterface
		public void answerEnd() {
			mShouldStay = false;
		}
	}

	/**
	 * Each request runs on a new thread. GetPlayActiveRuleRunnable gets the activity's handler,
	 * and the result arrives in runInUI.
	 */
	private void getRuleContent(String activeID) {
		Thread loadRuleThread = new Thread(new GetPlayActiveRuleRunnable(this, handler, activeID));
		loadRuleThread.start();
	}

	private void showToast(String content) {
		if (mToast == null) {
			mToast = new RalrebexToast(PlayEverydayActivity.this);
		}
		mToast.showToast(content);
	}

	/**
	 * Builds a new dialog for each rule. Its dismiss listener resumes the timer that
	 * showActivityRuleOnUi paused.
	 */
	private void showContent(String content) {
		TextView mContent;
		if (mInflater == null) {
			mInflater = getLayoutInflater();
		}
		View mContentView = mInflater.inflate(R.layout.play_alert_view, null);

		mContent = (TextView) mContentView.findViewById(R.id.tv_content);
		mContent.setText(content);
		AlertDialog.Builder builder = new AlertDialog.Builder(PlayEverydayActivity.this);
		builder.setView(mContentView);
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				resumeTimer();
			}
		});
	}

	/**
	 * Pauses the timer and creates the dialog once. Cancelling it with back or an outside touch
	 * resumes the timer. The tab to open on confirm is stored anew on each call.
	 */
	public void showExitDialog(String nextTabTag) {
		pauseTimer();
		if (mInfoDialog == null) {
			mInfoDialog = new InfoDialog(PlayEverydayActivity.this, R.style.identify_dialog);
			mInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					resumeTimer();
				}
			});
		}
		// show() comes before setContent because the dialog finds its views in onCreate, which
		// runs on the first show; setting content earlier would hit a null TextView.
		mInfoDialog.show();
		mInfoDialog.setContent(getString(R.string.play_exit_alert));
		mInfoDialog.setNextTabTag(nextTabTag);
	}

	class InfoDialog extends Dialog implements View.OnClickListener {

		private Button confirm, exit;
		private TextView content;
		private String nextTabTag;

		public InfoDialog(Context context) {
			super(context);
		}

		public InfoDialog(Context context, int theme) {
			super(context, theme);
		}

		public void setNextTabTag(String nextTabTag) {
			this.nextTabTag = nextTabTag;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.play_info_confirm);

			confirm = (Button) findViewById(R.id.tool_confirm);
			exit = (Button) findViewById(R.id.tool_cancel);
			content = (TextView) findViewById(R.id.tools_content);

			confirm.setOnClickListener(this);
			exit.setOnClickListener(this);
		}

		public void setContent(String info) {
			content.setText(info);
			content.setGravity(Gravity.CENTER);
		}

		/**
		 * Cancel dismisses the dialog and resumes the timer. Confirm records log event "111",
		 * finds the TabActivity (skipping one PlayAndChatActivity level), frees WebView memory,
		 * clears mShouldStay and switches to nextTabTag; without a TabActivity ancestor no switch
		 * happens.
		 */
		@Override
		public void onClick(View v) {
			Activity parentActivity;

			switch (v.getId()) {
			case R.id.tool_cancel:
				dismiss();
				resumeTimer();
				break;
			case R.id.tool_confirm:
				dismiss();
				LogRecord.getInstance(PlayEverydayActivity.this).setLogData(PlayEverydayActivity.this,
						"111", "", "", "", "", "", "", "", "");
				parentActivity = PlayEverydayActivity.this.getParent();
				// Inside the tab "play every day" the page sits in PlayAndChatActivity, itself a tab.
				if (parentActivity instanceof PlayAndChatActivity) {
					parentActivity = parentActivity.getParent();
				}
				Console.d(TAG, "parentActivity = " + parentActivity.toString());
				mWebView.freeMemory();
				mShouldStay = false;
				if (parentActivity instanceof TabActivity) {
					((TabActivity) parentActivity).switchTab(nextTabTag);
				}
				break;
			}
		}
	}

	/**
	 * Runs the page's DailyAnswer.webApi functions through javascript: URLs. This needs mWebView
	 * to exist and the loaded page to define them.
	 */
	private void pauseTimer() {
		mWebView.loadUrl("javascript:DailyAnswer.webApi.pauseTimer()");
	}

	private void resumeTimer() {
		mWebView.loadUrl("javascript:DailyAnswer.webApi.resumeTimer()");
	}
}
