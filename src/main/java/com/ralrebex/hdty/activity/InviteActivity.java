/*
 * Shows three invite channels, Sina Weibo, Tencent Weibo and phone contacts, and opens
 * InviteListActivity with the column id and a source code for a bound channel or for contacts.
 * init copies the Sina and Tencent bind flags from the shared application account. An unbound Sina
 * tap starts SSO authorization, and its listener hands the token to LoginWeiboTask or
 * BindWeiboTask. The onPostExecute of those tasks updates the account, the local flags and the
 * saved preferences. An unbound Tencent tap opens a web login or bind page for a result, and
 * onActivityResult re-reads the flag and forwards Sina SSO results to the handler from an earlier
 * tap.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.service.UserService;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.URLHelper;
import com.ralrebex.hdty.widget.RalrebexToast;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = InviteActivity.class.getName();
	private ImageView leave;
	private LinearLayout sinaWeibo;
	private LinearLayout tecentWeibo;
	private LinearLayout contacts;
	private String columnID;
	/**
	 * Local copies of the account's bind flags that onClick branches on, so they are refreshed
	 * after a login, a bind, or a return from the Tencent page.
	 */
	private boolean isSBind;
	private boolean isQBind;

	
	/**
	 * Sent as intent_name_from so the list screen knows which friend source to show: 1 for Sina, 2
	 * for Tencent, 3 for contacts.
	 */
	public static final int SINA_FRIEND = 1;
	public static final int TECENT_FRIEND = 2;
	public static final int CONTACT_FRIEND = 3;
	private RalrebexToast mToast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_invite);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		sinaWeibo = (LinearLayout) findViewById(R.id.ll_sina);
		tecentWeibo = (LinearLayout) findViewById(R.id.ll_tecent);
		contacts = (LinearLayout) findViewById(R.id.ll_contacts);
		leave = (ImageView) findViewById(R.id.leave);
	}

	@Override
	public void setListener() {
		sinaWeibo.setOnClickListener(this);
		tecentWeibo.setOnClickListener(this);
		contacts.setOnClickListener(this);
		leave.setOnClickListener(this);
	}

	@Override
	public void init() {
		isSBind = application.account.isSweiboCheck;
		isQBind = application.account.isQweibocheck;
		// Requires the launching intent to carry extras, or getExtras() is null and this throws;
		// the column id is only forwarded to InviteListActivity.
		columnID = this.getIntent().getExtras().getString("intent_name_column_id");
		mToast = new RalrebexToast(this);
	}

	/**
	 * Only onComplete acts; error, cancel and exception callbacks do nothing, so a failed
	 * authorization leaves the screen unchanged.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
			// The session check covers the token and its expiry; an invalid session starts neither
			// task.
			if (accessToken.isSessionValid()) {
				// Not logged in yet: log in with the Sina token, otherwise bind it to the current account
				if(application.account.nickName.equals("")) {
					LoginWeiboTask task = new LoginWeiboTask();
					task.execute(token);
				}else {
					BindWeiboTask task = new BindWeiboTask();
					task.execute(token);	
				}
				
			}
		}

		public void onError(WeiboDialogError e) {
		}

		public void onCancel() {
		}

		public void onWeiboException(WeiboException e) {
		}
	}

	/**
	 * A field because onActivityResult must pass the SSO result to the same handler that started
	 * authorization; it stays null until the first unbound Sina tap.
	 */
	private SsoHandler mSsoHandler;
	@Override
	public void onClick(View v) {
		// Built for every tap but started only for a bound channel or contacts; leave and the
		// unbound branches ignore it.
		Intent intent = new Intent(InviteActivity.this, InviteListActivity.class);
		intent.putExtra("intent_name_column_id", columnID);

		switch (v.getId()) {
		case R.id.leave:
			this.finish();
			break;
		case R.id.ll_sina:
			Console.d(TAG, "click sina ,bind = " + isSBind);
			if (!isSBind) {
				Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://api.example/tv_api/loginSina");
				// Each unbound tap replaces the handler, so only the latest authorization gets its
				// callback.
				mSsoHandler = new SsoHandler(this, mWeibo);
				mSsoHandler.authorize(new AuthDialogListener());
				
			} else {
				intent.putExtra("intent_name_from", SINA_FRIEND);
				startActivity(intent);
			}
			break;
		case R.id.ll_tecent:
			Console.d(TAG, "click tecent ,bind = " + isQBind);
			if (!isQBind) {
				Intent weboIntent = null;
				// An empty nickname marks a user who is not logged in, so the web page logs in;
				// otherwise it binds Tencent to the current account.
				if (application.account.nickName.equals(""))
					weboIntent = new Intent(this, WebViewLoginActivity.class);
				else
					weboIntent = new Intent(this, BindWeiboActivity.class);
				Console.d(TAG, "intent = " + weboIntent.toString());
				weboIntent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQ?"
						+ URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
				// request code for the Tencent Weibo login/bind page
				startActivityForResult(weboIntent, 1004);
			
			} else {
				intent.putExtra("intent_name_from", TECENT_FRIEND);
				startActivity(intent);
			}
			break;
		case R.id.ll_contacts:
			intent.putExtra("intent_name_from", CONTACT_FRIEND);
			startActivity(intent);
			break;
		}
	}


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Tencent login or bind page (1004) has updated the account's flag.
		isQBind = application.account.isQweibocheck;

		// Forwarding to the SsoHandler happens only after a Sina authorization was started in this
		// activity instance.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Holds the fields parsed from a successful login reply and carries them from the worker
	 * thread to onPostExecute.
	 */
	class LoginResponse {
		public String nickName;
		public String userId;
		public boolean isSweiboCheck; // 是否绑定了新浪微博
		public boolean isQweibocheck; // 是否绑定了腾讯微博
		public boolean isQZonecheck; 
	}

	class LoginWeiboTask extends AsyncTask<String, Void, LoginResponse> {
		private static final String TAG = "LoginWeiboTask";

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected LoginResponse doInBackground(String... token) {

			String p = token[0];
			LoginResponse lr = null;

			Console.d(TAG, "response token=" + p);

			// Blocking network call on the worker thread; a null reply leaves lr null and shows
			// the failure toast.
			String ret = UserService.getService().loginWeibo(InviteActivity.this, "1", p, null, null);

			
			if (ret != null) {
				Console.d(TAG, "login weibo ret" + ret);
				try {
					JSONObject jo = new JSONObject(ret);
					// Expects a top-level Response object; only result-code "0" builds a
					// LoginResponse, and any other code returns null.
					JSONObject response = jo.getJSONObject("Response");
					if (response != null) {
						String returnCode = response.getString("result-code");
						if (returnCode != null && returnCode.equals("0")) {
							lr = new LoginResponse();
							lr.nickName = response.getString("nick_name");
							lr.userId = response.getString("user_id");
							String sw = response.getString("is_sweibo_check");
							String qw = response.getString("is_qweibo_check");
							String qz = response.getString("is_qzweibo_check");
							// Only the exact string "0" means unbound, so "1" or any other value
							// sets the flag true.
							if ("0".equals(sw)) {
								lr.isSweiboCheck = false;
							} else {
								lr.isSweiboCheck = true;
							}
							if ("0".equals(qw)) {
								lr.isQweibocheck = false;
							} else {
								lr.isQweibocheck = true;
							}
							if ("0".equals(qz)) {
								lr.isQZonecheck = false;
							} else {
								lr.isQZonecheck = true;
							}
						}
					}
				} catch (JSONException e) {
					lr = null;
				}
			}
			return lr;
		}

		@Override
		protected void onPostExecute(LoginResponse result) {
			// A response that was cut short by a missing key comes back as null.
			if (result == null || result.userId == null) {
				mToast.showToast("登录失败");
			} else {
				Console.d(TAG, "user id " + result.userId);
				// Writes into the shared application account so other screens see the new login.
				Account account = application.account;
				account.userId = result.userId;
				account.nickName = result.nickName;
				account.isSweiboCheck = result.isSweiboCheck;
				account.isQweibocheck = result.isQweibocheck;
				account.isQZonecheck = result.isQZonecheck;
				
				// The static user id in URLHelper is switched to the new account as well.
				URLHelper.USER_ID = account.userId;
				// The next tap on Sina opens the friend list instead of signing in again.
				isSBind = account.isSweiboCheck;
				isQBind = account.isQweibocheck;
				
				
				// Saves the same five values under preference keys that mirror the account fields.
				PreferenceUtil.getInstance(InviteActivity.this).putString("key_uid", account.userId);
				PreferenceUtil.getInstance(InviteActivity.this).putString("key_nickname", account.nickName);
				PreferenceUtil.getInstance(InviteActivity.this).putBoolean("key_is_sweibo_check", account.isSweiboCheck);
				PreferenceUtil.getInstance(InviteActivity.this).putBoolean("key_is_qweibo_check", account.isQweibocheck);
				PreferenceUtil.getInstance(InviteActivity.this).putBoolean("key_is_qzweibo_check", account.isQZonecheck);
			}
		}
	}
	
	class BindWeiboTask extends AsyncTask<String, Void, String> {
		private static final String TAG = "BindWeiboTask";

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... token) {

			String p = token[0];
			// Starts empty, so a null reply or bad JSON reaches onPostExecute as "" and shows the
			// generic Sina failure toast.
			String lr = "";

			Console.d(TAG, "response token=" + p);

			String ret = UserService.getService().bindWeibo(InviteActivity.this,"1", p, null, null);

			if (ret != null) {
				Console.d(TAG, "bind weibo ret" + ret);
				Console.e(TAG, "bind weibo ret " + ret);
				try {
					JSONObject jo = new JSONObject(ret);
					JSONObject response = jo.getJSONObject("Response");
					if (response != null) {
						lr = response.getString("result-code");
					}
				} catch (JSONException e) {
				}
			}
			return lr;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only "0" counts as success and sets just the Sina flag in the account, the local
			// copy and preferences; "3118" shows a message from resources, and any other code
			// shows the generic one.
			if (result != null && "0".equals(result)) {
				Account account = application.account;
				account.isSweiboCheck = true;
				isSBind = true;
				PreferenceUtil.getInstance(InviteActivity.this).putBoolean("key_is_sweibo_check", account.isSweiboCheck);
			} else if (result != null && "3118".equals(result)) {
				mToast.showToast(getString(R.string.account_bind_failed));
			} else {
				mToast.showToast("绑定新浪微博失败");
			}
		}
	}


}
