/*
 * Builds a login screen inside a host activity and runs three sign-in paths from its buttons.
 * onCreate sets the layout, then finds the views, attaches this object as click listener and
 * initialises the views, in that order, so the Weibo instance exists before any click. The Sina
 * button authorises through an SSO handler whose listener hands the token to a LoginWeiboTask; the
 * two QQ buttons open WebViewLoginActivity for a result. The host must pass its onActivityResult
 * calls to this object, where mSnsType, set by the last click, decides how the result is handled.
 */
package com.ralrebex.hdty.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.WebViewLoginActivity;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.util.URLHelper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

public class LoginViewUtil implements View.OnClickListener {
	private SsoHandler mSsoHandler;
	private LinearLayout mTextViewLoginSina;
	private LinearLayout mTextViewLoginQQ;
	private LinearLayout mTextViewLoginQQZone;

	/**
	 * Set to 1 by the Sina button and to 0 by the QQ buttons. While it is 1, every result goes
	 * to the SSO handler instead of the 3001 branch.
	 */
	private int mSnsType;
	private int mLoginType = 0;

	private Weibo mWeibo;
	protected Activity mActivity;

	private View mLoginContainer;
	
	private ILoginPostProcesser mLoginPostProcesser;

	private ImageView mBack;
	private TextView mLoginTitle;
	
	public static final int WEIBO_LOGIN_MENU = 1;
	public static final int WEIBO_LOGIN_COMMENTS = 2;

	/**
	 * The post processer is called on success both from the 3001 result path and, through
	 * LoginWeiboTask, from the Sina path.
	 */
	public LoginViewUtil(Activity activity, ILoginPostProcesser loginPostProcesser) {
		mActivity = activity;
		mLoginPostProcesser = loginPostProcesser;
	}

	/**
	 * Protected so subclasses can look up extra views; they should call this first, because
	 * setListener and init use the fields it sets.
	 */
	protected void findView() {
		mLoginContainer = (View) mActivity.findViewById(R.id.login_container);
		mTextViewLoginSina = (LinearLayout) mActivity.findViewById(R.id.login_sina);
		mTextViewLoginQQ = (LinearLayout) mActivity.findViewById(R.id.login_qq);
		mTextViewLoginQQZone = (LinearLayout) mActivity.findViewById(R.id.login_qq_zone);
		mBack = (ImageView) mActivity.findViewById(R.id.imagebutton_login_back);
		mLoginTitle = (TextView) mActivity.findViewById(R.id.tv_login_title);
	}

	protected void setListener() {
		mTextViewLoginSina.setOnClickListener(this);
		mTextViewLoginQQ.setOnClickListener(this);
		mTextViewLoginQQZone.setOnClickListener(this);
	}

	/**
	 * Hides the back button and removes the container background; setBackground exists only from
	 * API 16, so older versions use setBackgroundDrawable. Then creates the Weibo instance that a
	 * Sina click passes to SsoHandler.
	 */
	protected void init(String title) {
		mBack.setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT >= 16) {
			mLoginContainer.setBackground(null);
		} else {
			mLoginContainer.setBackgroundDrawable(null);
		}
		mLoginTitle.setText(title);

		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://tvapi.example/tv_api/loginSina");
	}

	public void onCreate(String title) {
		onCreate(title, R.layout.login);
	}

	public void onCreate(String title, int layoutResourceID) {
		mActivity.setContentView(layoutResourceID);
		findView();
		setListener();
		init(title);
	}

	/**
	 * Releases view and SDK references; with mSsoHandler null, onActivityResult skips the SSO
	 * callback.
	 */
	public void clearData() {
		mTextViewLoginSina = null;
		mTextViewLoginQQ = null;
		mTextViewLoginQQZone = null;
		mWeibo = null;
		mSsoHandler = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_sina:
			// 新浪登录
			LogRecord.getInstance(mActivity).setLogData(mActivity, "58", "", "", "", "", "", "", "", "");
			mSnsType = 1;
			// The handler is built once and reused. When the activity is embedded in a parent, the
			// parent hosts it, so the SSO result comes back through the parent's onActivityResult.
			if (mSsoHandler == null) {
				if (mActivity.getParent() != null) {
					mSsoHandler = new SsoHandler(mActivity.getParent(), mWeibo);
				} else {
					mSsoHandler = new SsoHandler(mActivity, mWeibo);
				}
			}
			// Creates a new task for each click, because an AsyncTask instance can be executed
			// only once.
			LoginWeiboTask task = new LoginWeiboTask(mActivity, mLoginPostProcesser);
			mSsoHandler.authorize(new AuthDialogListener(task));
			break;
		case R.id.login_qq:
			// QQ登录
			LogRecord.getInstance(mActivity).setLogData(mActivity, "59", "", "", "", "", "", "", "", "");
			// 起一个intent，启动WebViewLoginActivity
			Intent requestQQ = new Intent(mActivity, WebViewLoginActivity.class);
			requestQQ.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQ"
					+ "?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
			// Success is recognised by result code 3001, not by request code 1004. A page that is
			// not embedded starts it itself.
			mSnsType = 0;
			(mActivity.getParent() != null ? mActivity.getParent() : mActivity).startActivityForResult(requestQQ, 1004);
			break;
		case R.id.login_qq_zone:
			// QQ空间登录
			LogRecord.getInstance(mActivity).setLogData(mActivity, "60", "", "", "", "", "", "", "", "");
			// 通过intent启动WebViewLoginActivity
			Intent requestQQZone = new Intent(mActivity, WebViewLoginActivity.class);
			requestQQZone
					.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQQ"
							+ "?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
			mSnsType = 0;
			(mActivity.getParent() != null ? mActivity.getParent() : mActivity).startActivityForResult(requestQQZone, 1004);
			break;
		default:
			break;
		}
	}

	/**
	 * With mSnsType 1 the SSO handler takes every result. Otherwise only result code 3001 counts
	 * as success, and other codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSnsType == 1) {
			// SSO 授权回调
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		} else if (resultCode == 3001) {
			String behaviour = "";
			// Login type 1 logs behaviour "16" and type 2 logs "18"; any other value leaves
			// behaviour empty, so no entry is written.
			switch (mLoginType) {
			case WEIBO_LOGIN_MENU:
				behaviour = "16";
				break;
			case WEIBO_LOGIN_COMMENTS:
				behaviour = "18";
				break;
			}
			if (null != behaviour && !"".equals(behaviour)) {
				LogRecord.getInstance(mActivity).setLogData(mActivity, behaviour, "", "", "", "", "", "", "", "");
			}
			mLoginPostProcesser.doLoginSuccess();
		}
	}

	/**
	 * Takes the Sina sign-in's token and, when it is valid, logs in with it through the task.
	 */
	class AuthDialogListener implements WeiboAuthListener {
		private LoginWeiboTask mTask;

		AuthDialogListener(LoginWeiboTask task) {
			mTask = task;
		}

		/**
		 * The token is used only when the SDK reports the session valid for the given expiry. An
		 * invalid token ends the flow without a message, as do the empty error and cancel
		 * callbacks below.
		 */
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expiresIn = values.getString("expires_in");
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expiresIn);
			if (accessToken.isSessionValid()) {
				mTask.execute(token);
			}
		}

		public void onError(WeiboDialogError e) {
		}

		public void onCancel() {
		}

		public void onWeiboException(WeiboException e) {
		}
	}
}
