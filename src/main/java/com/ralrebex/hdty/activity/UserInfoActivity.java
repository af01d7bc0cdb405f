/*
 * Shows another user's profile, fetched on a background thread for the user id in the launch
 * intent, with a button that either sends a friend invite or opens a one-to-one chat. The fetched
 * Account arrives in doSucceed, is kept in mAccount and is copied into the views by initUI. Invite
 * results arrive in runInUI as codes 330 and 331. initUI also sets mIsFriend, which decides what
 * the button does, and showOriginalAvatar and startChat read mAccount. Tapping the small avatar
 * overlays a full-size image, and a tap or the back key hides it again.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.runnable.GetAccountRunnable;
import com.ralrebex.hdty.runnable.InviteFriendRunnable;
import com.ralrebex.hdty.util.DensityUtil;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.widget.RalrebexToast;

/** 
 * @ClassName: UserInfoActivity
 * @Description: 用户基本信息界面
 */
public class UserInfoActivity extends BaseNetActivity {
	/** 返回按钮 */
	private ImageButton mBack;
	/** 头像 */
	private ImageView mAvatar;
	/** 原始头像 **/
	private ImageView mAvatarOriginal;
	/** 添加为好友 */
	private Button mAdd;
	/** 获取用户信息线程 */
	private Thread mGetUserInfo;
	/** 加好友线程 */
	private Thread mAddFriend;
	/** 用户标题(昵称) */
	private TextView mTitle;
	/** 用户昵称 */
	private TextView mNickname;
	/** 用户签名 */
	private TextView mSign;
	/** 用户用户积分 */
	private TextView mScore;
	/** 用户生日 */
	private TextView mBirth;
	/** 用户所在地 */
	private TextView mLocation;
	/** 排行积分排行 */
	private TextView mNabob;
	/** 回答问题排行 */
	private TextView mChampion;
	/** 参与活动排行 */
	private TextView mActive;
	/** 目标用户ID */
	private String mTargetId;
	/** 网络返回的用户信息实体 */
	private Account mAccount;
	/** 是否显示按钮 */
	private boolean mIsNeedShow;
	/** 是否是好友 */
	private boolean mIsFriend;
	/** 头像大小尺寸 */
	private int AVATAR_SIZE;
	/**
	 * Created in init after the first request has started; only runInUI uses it, for invite
	 * results, and those can only follow a button tap.
	 */
	private RalrebexToast mToast;

	/**
	 * Codes 330 and 331 end the loading started in inviteFriend and toast the invite result; any
	 * other code gets only the base-class handling.
	 */
	@Override
	public void runInUI(Message msg) {
		super.runInUI(msg);
		switch (msg.what) {
		case 330: // 邀请好友成功
			stopLoading();
			mToast.showToast(getString(R.string.invite_friend_success));
			break;
		case 331: // 邀请好友失败
			stopLoading();
			mToast.showToast(getString(R.string.invite_friend_failed));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// The 80 dp avatar size in pixels, used as both width and height for the small avatar in
		// initUI.
		AVATAR_SIZE = DensityUtil.dp2px(this, 80);
		// Views must be found before listeners are attached, and init runs last because the
		// request it starts fills these views.
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		super.findView();
		mBack = (ImageButton) findViewById(R.id.ib_user_info_back);
		mAvatar = (ImageView) findViewById(R.id.iv_user_info_avatar);
		mAvatarOriginal = (ImageView) findViewById(R.id.iv_user_info_avatar_original);
		mAdd = (Button) findViewById(R.id.btn_user_info_add);
		mTitle = (TextView) findViewById(R.id.tv_user_info_title);
		mNickname = (TextView) findViewById(R.id.tv_user_info_nickname);
		mSign = (TextView) findViewById(R.id.tv_user_info_sign);
		mScore = (TextView) findViewById(R.id.tv_user_info_score);
		mBirth = (TextView) findViewById(R.id.tv_user_info_birth);
		mLocation = (TextView) findViewById(R.id.tv_user_info_location);
		mNabob = (TextView) findViewById(R.id.tv_user_info_nabob);
		mChampion = (TextView) findViewById(R.id.tv_user_info_champion);
		mActive = (TextView) findViewById(R.id.tv_user_info_active);
	}

	@Override
	public void setListener() {
		super.setListener();
		mBack.setOnClickListener(this);
		mAdd.setOnClickListener(this);
		mAvatar.setOnClickListener(this);
		mAvatarOriginal.setOnClickListener(this);
	}

	@Override
	public void init() {
		// handleIntent must come first because the request reads mTargetId.
		handleIntent();
		getUserInfo();
		mToast = new RalrebexToast(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_user_info_back:
			finish();
			break;
		case R.id.iv_user_info_avatar:
			showOriginalAvatar();
			break;
		case R.id.btn_user_info_add:
			// mIsFriend is set true only in initUI, which runs only with a non-null account, so
			// startChat has mAccount here.
			if (mIsFriend) {
				startChat();
			} else {
				inviteFriend();
				// The button is disabled at once so that repeated taps send no further invites;
				// initUI enables it again on the next successful load, such as the reload in
				// onResume.
				mAdd.setBackgroundResource(R.drawable.btn_start_chat_disable);
				mAdd.setClickable(false);
			}
			break;
		case R.id.iv_user_info_avatar_original:
			mAvatarOriginal.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void doSucceed(Message msg) {
		// Loading stops even for a null account, and the views then keep the previous data.
		stopLoading();
		mAccount = (Account) msg.obj;
		if (mAccount != null) {
			initUI();
		}
	}

	@Override
	protected void refreshData() {
		getUserInfo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// While the full-size avatar is visible, the back key only hides it and is consumed;
		// otherwise the base class handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && mAvatarOriginal.getVisibility() == View.VISIBLE) {
			mAvatarOriginal.setVisibility(View.GONE);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the account is requested twice at first
		// start; getUserInfo interrupts the earlier request if it is still running. The shown
		// account stays until the new one arrives, so taps during the reload still have it.
		refreshData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance (FLAG_ACTIVITY_SINGLE_TOP) shows the user of the new intent; onResume
		// reloads.
		setIntent(intent);
		handleIntent();
	}

	// ————————————————————————————————————————————————————————private
	// function———————————————————————————————————————————

	/**
	 * 获取启动该Activity的请求数据
	 */
	private void handleIntent() {
		mTargetId = getIntent().getExtras().getString("intent_target_user_id");
		// A missing boolean extra reads as false, which hides the add button in initUI.
		mIsNeedShow = getIntent().getExtras().getBoolean("intent_is_button_need_show");
	}

	/**
	 * 获取用戶詳情
	 */
	private void getUserInfo() {
		startLoading();
		if (mGetUserInfo != null && mGetUserInfo.isAlive()) {
			mGetUserInfo.interrupt();
		}
		// The field always points to the newest request thread, so a later call can interrupt it.
		mGetUserInfo = new Thread(new GetAccountRunnable(this, handler, mTargetId));
		mGetUserInfo.start();
	}

	/**
	 * 用網路返回的用戶詳情給UI賦值
	 */
	private void initUI() {
		ImageUtil.getInstance().setImage(this, handler, mAvatar, mAccount.avatar, AVATAR_SIZE, AVATAR_SIZE);
		mTitle.setText(mAccount.nickName);
		mNickname.setText(mAccount.nickName);
		mSign.setText(mAccount.autograph);
		// Concatenating with "" turns the score into text whatever its type.
		mScore.setText("" + mAccount.totalScoreText);
		mBirth.setText(mAccount.birthday);
		mLocation.setText(mAccount.province + " " + mAccount.city);
		// A rank of "0" means unranked; any other value is shown as a place, e.g. propRank "12"
		// shows 第12名. The two ranks below follow the same rule.
		if ("0".equals(mAccount.propRank)) {
			mNabob.setText(R.string.not_in_rank);
		} else {
			mNabob.setText("第" + mAccount.propRank + "名");
		}
		if ("0".equals(mAccount.answerRank)) {
			mChampion.setText(R.string.not_in_rank);
		} else {
			mChampion.setText("第" + mAccount.answerRank + "名");
		}
		if ("0".equals(mAccount.actRank)) {
			mActive.setText(R.string.not_in_rank);
		} else {
			mActive.setText("第" + mAccount.actRank + "名");
		}
		if (!mIsNeedShow) {
			mAdd.setVisibility(View.GONE);
		} else {
			// Only the exact string "0" means not a friend; any other value, null included, counts
			// as a friend, and the button then opens a chat.
			if ("0".equals(mAccount.isFriend)) {
				mAdd.setVisibility(View.VISIBLE);
				mAdd.setText(R.string.add_friend);
				mIsFriend = false;
			} else {
				mAdd.setVisibility(View.VISIBLE);
				mAdd.setText(R.string.start_chat);
				mIsFriend = true;
			}
		}
		// sex 1 adds the male icon and -1 the female icon; other values set no icon.
		if (mAccount.sex == 1) {
			mNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.male, 0);
		} else if (mAccount.sex == -1) {
			mNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.female, 0);
		}
		// Restores the button after an invite tap has disabled it.
		mAdd.setBackgroundResource(R.drawable.btn_start_chat);
		mAdd.setClickable(true);
	}

	/**
	 * 加好友
	 */
	private void inviteFriend() {
		RalreBexApplication application = (RalreBexApplication) getApplication();
		// When application.account.isWeiboBind() is false, no invite is sent and the login screen
		// opens instead; the button stays disabled until the reload in onResume.
		if (application.account.isWeiboBind()) {
			startLoading();
			if (mAddFriend != null && mAddFriend.isAlive()) {
				mAddFriend.interrupt();
			}
			mAddFriend = new Thread(new InviteFriendRunnable(this, handler, mTargetId));
			mAddFriend.start();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 开始聊天
	 */
	private void startChat() {
		Intent intent = new Intent(this, ChatsActivity.class);
		// The user's nickname becomes the room name, the target id becomes the room id, and
		// intent_is_chat_multiple is false.
		intent.putExtra("intent_name_chatroom", mAccount.nickName);
		intent.putExtra("intent_name_chatroom_id", mTargetId);
		intent.putExtra("intent_is_chat_multiple", false);
		startActivity(intent);
	}

	/**
	 * 显示头像大图
	 */
	private void showOriginalAvatar() {
		// Before the first account has loaded, a tap on the avatar does nothing.
		if (mAccount == null) {
			return;
		}
		mAvatarOriginal.setVisibility(View.VISIBLE);
		String url = mAccount.avatar;
		// The full-size URL is used only when it is non-empty; otherwise the small avatar's URL is
		// loaded into the overlay.
		if (mAccount.avatarOriginal != null && mAccount.avatarOriginal.length() > 0) {
			url = mAccount.avatarOriginal;
		}
		ImageUtil.getInstance().setImage(
				R.drawable.bg_default_server,
				this,
				handler,
				mAvatarOriginal,
				url);
	}

}
