/*
 * Personal-settings tab with two views chosen by whether the account is bound. When bound, it
 * shows the account layout and loads the profile through GetAccountRunnable, which returns through
 * doSucceed. When not bound, PersonalLoginViewUtil shows a guest login view, and the guest score
 * is fetched in the background and arrives as message 208. refreshData compares the stored login
 * state with the application's account to rebuild or update the view. TabActivity pushes unread
 * counts to the badge icons and forwards activity results. Clicks open chat, messages, attentions,
 * the store page or a web page whose URL is fetched first.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.login.ILoginPostProcesser;
import com.ralrebex.hdty.login.PersonalLoginViewUtil;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.model.UnReadCount;
import com.ralrebex.hdty.runnable.Get365UrlRunnable;
import com.ralrebex.hdty.runnable.GetAccountRunnable;
import com.ralrebex.hdty.runnable.GetUserScoreRunnable;
import com.ralrebex.hdty.util.DensityUtil;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.URLHelper;
import com.ralrebex.hdty.widget.RalrebexToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人设置子页
 *
 */
public class AccountSettingActivity extends BaseNetActivity implements
		ILoginPostProcesser , TabActivity.OnTabActivityResultListener , TabActivity.UnReadMessageCountListener{

	private static final String TAG="AccountSettingActivity";
	private ImageButton mIbSetting;
	private View mRlAttentions;
	private View mRlFriends;
	private View mRlMessages;
	private View mRlStore;
	private View mRlSporttery;
	private ImageView mMessagesUnread;
	private ImageView mFriendsUnread;
	private ImageView mStoreUnread;
	private ImageView mAvatar;
	private TextView mNickname;
	private TextView mAutograph;
	private TextView mScore;

	private PersonalLoginViewUtil mLoginUtil;

	private Account mAccount;
	private RalrebexToast mToast;
	private Thread mLoadUserScoreThread;
	private Thread mGet365UrlRunnable;
	private int AVATAR_SIZE; //放在oncreate中动态设置了
	
	/**
	 * Last counts pushed by TabActivity; onClick clears one flag in it, then hides the tab count
	 * once nothing is unread.
	 */
	private UnReadCount mUnReadCount;

	// 判断是否登录
	private boolean mHasLogined = false;

	/**
	 * Becomes true only after the account layout's views are found, so badge updates skip the
	 * guest layout; clearData resets it on logout.
	 */
	public boolean mHasInited = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//判断是否已登陆
		mHasLogined = application.account.isWeiboBind();
		
		AVATAR_SIZE = DensityUtil.dp2px(this, 80);
		mToast = new RalrebexToast(this);
		createActivityView();
	}
	
	/**
	 * Builds the layout matching mHasLogined; it is called again by refreshData whenever the login
	 * state flips.
	 */
	private void createActivityView(){
		if (mHasLogined) {
			doCreateAcountView();
		} else {
			mLoginUtil = new PersonalLoginViewUtil(this, this);
			mLoginUtil.onCreate(getString(R.string.individual_trends), R.layout.personal_login);
			mLoginUtil.setGuestID(application.account.userId);
			
			// initial guest's total score
			Console.d(TAG, "total score is "+ application.account.totalScoreText);
			// A missing or empty cached score shows as "0" until the background request delivers
			// message 208.
			if (application.account.totalScoreText != null
					&& application.account.totalScoreText.length() > 0) {
				mLoginUtil.setGuestScore(application.account.totalScoreText);
			} else {
				mLoginUtil.setGuestScore("0");
			}
			mLoadUserScoreThread = new Thread(new GetUserScoreRunnable(this,
					handler, application.account.userId, false));
			mLoadUserScoreThread.start();

		}
	}
	
	/**
	 * Order matters: views must exist before listeners are attached, and init starts the profile
	 * request that fills them.
	 */
	private void doCreateAcountView(){
		setContentView(R.layout.account_setting);
		findView();
		setListener();
		init();
		mHasInited  = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void findView() {
		super.findView();
		mIbSetting = (ImageButton) findViewById(R.id.ib_app_setting);

		mRlAttentions = findViewById(R.id.rl_account_attentions);
		mRlFriends = findViewById(R.id.rl_account_friends);
		mRlMessages = findViewById(R.id.rl_account_messages);
		mRlStore = findViewById(R.id.rl_account_store);
		mRlSporttery = findViewById(R.id.rl_account_sporttery);

		mMessagesUnread = (ImageView) findViewById(R.id.iv_account_messages_unread);
		mFriendsUnread = (ImageView) findViewById(R.id.iv_account_friends_unread);
		mStoreUnread = (ImageView) findViewById(R.id.iv_account_store_unread);

		mAvatar = (ImageView) findViewById(R.id.iv_account_avatar);
		mNickname = (TextView) findViewById(R.id.tv_account_nickname);
		mAutograph = (TextView) findViewById(R.id.tv_account_sign);
		mScore = (TextView) findViewById(R.id.tv_account_score);
	}

	@Override
	public void setListener() {
		super.setListener();
		mIbSetting.setOnClickListener(this);

		mRlAttentions.setOnClickListener(this);
		mRlFriends.setOnClickListener(this);
		mRlMessages.setOnClickListener(this);
		mRlStore.setOnClickListener(this);
		mRlSporttery.setOnClickListener(this);
	}

	@Override
	public void init() {
		getAccount();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();

		switch (id) {
		case R.id.ib_app_setting: {
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		}

		// Opening chat counts as reading it: the friends badge and its flag are cleared, and the
		// tab's count is hidden once all flags are clear.
		case R.id.rl_account_friends: {
			startActivity(new Intent(this, ChatListActivity.class));
			
            if (null != mFriendsUnread && mFriendsUnread.isShown()) {
                mFriendsUnread.setVisibility(View.GONE);
                
                mUnReadCount.isMessageRead = 0;
                if(!mUnReadCount.isHaveUnRead()) {
                	((TabActivity)getParent()).hideSysMsgCount();
                }
            }
			break;
		}

		case R.id.rl_account_messages: {
			Intent intent = new Intent(this, SystemMessageActivity.class);
			// Request code 1002; the result returns through onActivityResult or
			// onTabActivityResult.
			startActivityForResult(intent, 1002);
			
			if (null != mMessagesUnread && mMessagesUnread.isShown()) {
                mMessagesUnread.setVisibility(View.GONE);
                
                mUnReadCount.count = "0";
                if(!mUnReadCount.isHaveUnRead()) {
                	((TabActivity)getParent()).hideSysMsgCount();
                }
            }
			break;
		}

		case R.id.rl_account_attentions: {
			startActivity(new Intent(this, UserAttentionActivity.class));
			break;
		}
		case R.id.rl_account_sporttery: {
			// Interrupts any earlier lookup so only the newest one starts; the loading state lasts
			// until runInUI receives 348, 349 or 350.
			if (mGet365UrlRunnable != null && mGet365UrlRunnable.isAlive()) {
				mGet365UrlRunnable.interrupt();
			}
			mGet365UrlRunnable = new Thread(new Get365UrlRunnable(this, handler));
			mGet365UrlRunnable.start();
			startLoading();
			break;
		}
		case R.id.rl_account_store: {
			//LOG
			LogRecord.getInstance(this).setLogData(this, "28", "", "", "", "", "", "", "", "");	
			
			// Nothing opens unless a store path was saved under "user_score_path". The page URL is
			// that path, a "?" and URLHelper's parameter string for an empty parameter list.
			String userScoreUrl = PreferenceUtil.getInstance(this).getString(
					"user_score_path", "");
			if (userScoreUrl != null && userScoreUrl.length() > 0) {
				
				List<Parameter> params = new ArrayList<Parameter>();
				String paramsString = URLHelper.getUrlParameter(this, params);

				Intent i = new Intent(this, WebViewActivity.class);
				i.putExtra("intent_url", userScoreUrl + "?" + paramsString);
				startActivity(i);
								
	            if (null != mStoreUnread && mStoreUnread.isShown()) {
	            	mStoreUnread.setVisibility(View.GONE);
	                
	                mUnReadCount.isMallUpdate = 0;
	                if(!mUnReadCount.isHaveUnRead()) {
	                	((TabActivity)getParent()).hideSysMsgCount();
	                }
	            }
				
				Console.e(TAG, userScoreUrl + "?" + paramsString);
			}
			
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the guest login view needs activity results; the logged-in view ignores them.
		if (mLoginUtil != null) {
			mLoginUtil.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onTabActivityResult(int requestCode,int resultCode,Intent data) {
		// TabActivity hands child results here, so they take the same route as results delivered
		// directly.
		onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void unReadMsgCountUpdate(UnReadCount unReadCount) {
			mUnReadCount = unReadCount;
		
        // Badges only exist in the account layout, so updates wait for mHasInited. count must be
        // numeric text for Integer.parseInt. Each badge is shown or hidden only when its value
        // disagrees with its current visibility.
        if (null != mUnReadCount && mHasInited) {

            if (Integer.parseInt(mUnReadCount.count) > 0 && View.GONE == mMessagesUnread.getVisibility()) {
                mMessagesUnread.setVisibility(View.VISIBLE);
            } else if ((Integer.parseInt(mUnReadCount.count) <= 0) && mMessagesUnread.getVisibility() == View.VISIBLE) {
                mMessagesUnread.setVisibility(View.GONE);
            }
            
            if (mUnReadCount.isMessageRead > 0 && View.GONE == mFriendsUnread.getVisibility()) {
            	mFriendsUnread.setVisibility(View.VISIBLE);
            } else if ((mUnReadCount.isMessageRead <= 0) && mFriendsUnread.getVisibility() == View.VISIBLE) {
                mFriendsUnread.setVisibility(View.GONE);
            }
            
            if (mUnReadCount.isMallUpdate > 0 && View.GONE == mStoreUnread.getVisibility()) {
            	mStoreUnread.setVisibility(View.VISIBLE);
            } else if ((mUnReadCount.isMallUpdate <= 0) && mStoreUnread.getVisibility() == View.VISIBLE) {
                mStoreUnread.setVisibility(View.GONE);
            }
        }
	}
	
	@Override
	public void doLoginSuccess() {
		
		//设置登陆状态
		mHasLogined = application.account.isWeiboBind();
		
		doCreateAcountView();
		
		  Intent i = new Intent();
	      i.setAction("action.user.binded");
	      sendBroadcast(i);
	}
	
	@Override
	protected void doSucceed(Message msg) {
		// Loading stops even if msg.obj is null; in that case the previous profile stays on
		// screen.
		stopLoading();
		mAccount = (Account) msg.obj;

		if (mAccount != null) {
			initUI();
		}

	}
	
	@Override
	public void runInUI(Message msg){
		super.runInUI(msg);
		switch (msg.what) {
		
		//得到爱赢球的URL后
		case 348: {
			stopLoading();
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("intent_url", (String)msg.obj);
			startActivity(intent);
			break;
		}

		case 349: {
			stopLoading();
			mToast.cancel();
			mToast.showToast("请求数据时发生错误，请稍后重试");
			break;
		}

		case 350: {
			stopLoading();
			startActivity(new Intent(this, LoginActivity.class));
			break;
		}

		// The guest score comes as numeric text and is formatted by Account.getScoreText. Null or
		// empty text keeps the score already shown.
		case 208: {
			String userScore = (String) msg.obj;
			if (mLoginUtil != null) {
				if (userScore != null && !"".equals(userScore)) {
					mLoginUtil.setGuestScore(Account.getScoreText(Integer.parseInt(userScore)));
				}
			}
			break;
		}
		}
	}

	private void initUI() {
		// load account avatar
		ImageUtil.getInstance().setImage(this, handler, mAvatar,mAccount.avatar,
				AVATAR_SIZE, AVATAR_SIZE);

		// load nickname
		mNickname.setText(mAccount.nickName);

		// load autogragh
		if (mAccount.autograph == null || "".equals(mAccount.autograph.trim())) {
			mAutograph.setText(getString(R.string.default_autograph));
		} else {
			mAutograph.setText(mAccount.autograph);
		}

		// load score
		mScore.setText("" + mAccount.totalScoreText);

		// load sex
		if (mAccount.sex == 1) {
			mNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.male, 0);
		} else if (mAccount.sex == -1) {
			mNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.female, 0);
		}
	}

	@Override
	protected void refreshData() {
		
		boolean latestLoginStatus = application.account.isWeiboBind();
		// A state change rebuilds the whole view. Example: a guest who logs in elsewhere gives
		// latest true against stored false, so clearData(true) resets the login view and
		// createActivityView builds the account layout. An unchanged logged-in state reloads the
		// profile, or builds the layout first if it was never built. An unchanged guest state
		// refreshes the guest id and score.
		if (mHasLogined != latestLoginStatus) {
			mHasLogined = latestLoginStatus;
			/*
			 * update view due to the status switching between logging and non-logging.
			 */
			clearData(mHasLogined);
			createActivityView();
			
		} else if (mHasLogined){
			/*
			 * if user is already logined
			 */
			if (!mHasInited) {
				doCreateAcountView();
			} else {
				getAccount();
			}
		} else if (mLoginUtil != null){
			/*
			 * if user is not logined, switch main viewer to login view
			 */
			mLoginUtil.setGuestID(application.account.userId);
			
			// initial guest's total score
			Console.d(TAG, "total score is "+ application.account.totalScoreText);
			if (application.account.totalScoreText != null
					&& application.account.totalScoreText.length() > 0) {
				mLoginUtil.setGuestScore(application.account.totalScoreText);
			} else {
				mLoginUtil.setGuestScore("0");
			}
			mLoadUserScoreThread = new Thread(new GetUserScoreRunnable(this,
					handler, application.account.userId, false));
			mLoadUserScoreThread.start();
		}
	}
	
	private void clearData(boolean hasLogined) {
		if (hasLogined) {
			if (mLoginUtil != null) {
				mLoginUtil.clearData();
			}
		} else {
			// On logout the login helper is dropped and mHasInited is cleared, so
			// createActivityView makes a fresh login view and badge updates stop touching the
			// account views.
			mLoginUtil = null;
			mHasInited = false;
		}
	}
	
	private void getAccount() {
		startLoading();
		// Uses URLHelper.USER_ID, which the application sets from the stored uid at start; the
		// reply reaches doSucceed through handler.
		Thread thread = new Thread(new GetAccountRunnable(this,handler, URLHelper.USER_ID));
		thread.start();
	}

}
