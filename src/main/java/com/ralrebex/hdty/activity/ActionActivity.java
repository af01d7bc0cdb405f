/*
 * Runs one live interactive quiz screen. It reads the quiz id and host from the launching intent
 * and asks in the background whether a web form must be filled in first; after that it starts
 * InteractionService, which reports quiz states back as messages. The handler H is the hub:
 * background runnables, the service, timers and the form page's script bridge all post to it. Each
 * state message stores its Action in mAction and rebuilds the option area as rule text, default
 * card, option buttons, waiting or timer card, result card, statistics or rank list. A tap on an
 * inner option view goes to the service, then getReadyToRotation snapshots the area and
 * applyRotation flips it, with mSelectID, isConsequent and isAnimationRolling carrying that choice
 * into later messages. onStop finishes the screen unless isNeedFinish was cleared just before a
 * child screen opened, and onResume sets it again.
 */
package com.ralrebex.hdty.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.CurrentRankAdapter;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Action;
import com.ralrebex.hdty.model.ActionModel;
import com.ralrebex.hdty.model.ActionNeededData;
import com.ralrebex.hdty.model.ActionPreloadData;
import com.ralrebex.hdty.model.ColumnNameTimeInfo;
import com.ralrebex.hdty.model.PreloadData;
import com.ralrebex.hdty.runnable.GetActionRunnable;
import com.ralrebex.hdty.runnable.GetActionShareRunnable;
import com.ralrebex.hdty.runnable.GetColumnInfoRunnable;
import com.ralrebex.hdty.runnable.GetIsCommitTableRunnable;
import com.ralrebex.hdty.service.InteractionService;
import com.ralrebex.hdty.util.ContextUtil;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.TextSizeUtil;
import com.ralrebex.hdty.util.URLHelper;
import com.ralrebex.hdty.widget.RalrebexToast;
import com.ralrebex.hdty.widget.NoBackListView;
import com.ralrebex.hdty.widget.OptionView;
import com.ralrebex.hdty.widget.Rotate3dAnimation;
import com.ralrebex.hdty.widget.ShareDialog;
import com.miaozhen.appmonitor.sdk.AMAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionActivity extends Activity implements OnClickListener{
	public static final String TAG = "ActionActivity";
	/**
	 * Intent extra key for the serializable ActionNeededData. onCreate reads its fields at once,
	 * so a launcher must always supply this extra.
	 */
	public static final String INTENT_ACTION_DATA = "data_sent_by_intent";
	/**
	 * Message code that H handles as finish with result 3012. The result and
	 * statistics-after-result states post it with a 6000 ms delay. It shares one switch with the
	 * state codes 0 to 6 and every H_ code, so its value must stay distinct from all of them.
	 */
	public static final int FINISH_ACTIVITY = 10;
	
	/**
	 * Receives the user's taps through handleClick, with its isAdvance field set from the risk
	 * checkbox just before each tap. startService starts it once the form check is settled.
	 */
	private InteractionService mInteractionService;
	// Action, need by the InterAction Service
	private String mActiveId,mActionHostUrl;
	/**
	 * Latest quiz state. The state messages in H replace it before they build any view, so the
	 * inner views read the state of the message that created them.
	 */
	private Action mAction;
	private RelativeLayout mainLayout;
	private RelativeLayout contentLayout,rankLayout;
	private ScrollView ruleScrollView;
	private View defaultView;
	private TextView defaultTextView;
	private View mActionWaiting;
	private View mActionErrorInfo;
	private ImageButton rank,realData,share;
	private TextView textShare;
	private TextView linkName;
	private TextView mTimerText;
	private ViewFlipper mCommentFlipper;
	private RelativeLayout optionLayout;
	private RelativeLayout optionAndBg;
	private NoBackListView mActionRankListView;
	private ViewGroup mainLinearLayout;
	private TextView scoreA,scoreS,rate;
	/**
	 * nCountFlipper counts finished slide-ins of the comment flipper. mSelectID is the index the
	 * user tapped and is reset to -1 whenever an option state arrives. textWidth is the ol_width
	 * dimension in pixels and textDoubleWidth is twice that; both are fit widths for option text.
	 */
	private int nCountFlipper,mSelectID,textWidth,textDoubleWidth;
	/**
	 * isConsequent lets a later result or statistics state flip in with animation. isNeedFinish
	 * makes onStop close the screen, and isInit records that the loading view has been hidden
	 * once. isSoundEnable and isAnimationEnable are switched off by onPause and back on by
	 * onResume. isAnimationRolling stays set from the snapshot until the second flip stage ends.
	 */
	private boolean isConsequent,isNeedFinish = true,isInit,isSoundEnable = true,isAnimationEnable = true,isAnimationRolling;
	private RalrebexToast toast;
	/**
	 * Set only when InteractionService.start returned true; onDestroy stops the service only in
	 * that case.
	 */
	private boolean isServiceStart;
	private TextSizeUtil mTextUtil;
	private TextView ruleText;
	private RalreBexApplication mApplication;
	/**
	 * Asset file names given to playSound: the first for a single-option tap, the second for every
	 * flip.
	 */
	private final static String  CLICK_SOUND = "push.mp3",ANIMATION_SOUND = "hudong.mp3";
	private MediaPlayer mMediaPlayer;
	private ImageView imageViewIcon;
	private CheckBox mAdvanceCheckBox;
	/**
	 * Milliseconds the risk tip stays visible before H_FINISH_ADVANCE_TIP hides it.
	 */
	private final static int TIPS_DURATION =5000;
	private TextView mAdvanceTips;
	/**
	 * Shows a bitmap snapshot of optionAndBg during a flip, so the old content can turn away while
	 * the new content is already built behind it.
	 */
	private ImageView mLastStatView;
	private LinearLayout mAdvanceLinear;
	private ShareDialog mShareDialog;
	
	private ImageView adTop;	
	private ImageView optionBg;
	private PreloadData mData;
	/**
	 * Path prefix received with H_LOAD_IMAGE. File names such as templet_tile.png are appended
	 * directly, so it has to end with a separator for the image paths to resolve.
	 */
	private String adImageDir;
	/**
	 * isOpenWeiboLogin keeps repeated share failures from stacking login screens until
	 * onActivityResult clears it. isSetAd turns true with the first H_LOAD_IMAGE and gates every
	 * analytics event.
	 */
	private boolean isOpenWeiboLogin, isSetAd;	
	private WebView mWvForm;
	/**
	 * Default share body, used when H_LOG_SINA_SEARCH2 arrives without its own text.
	 */
	private String mShareText;
	/**
	 * Filled by H_GET_COLUMN_INFO and sent with every analytics event; while it is null, onDestroy
	 * and applyRotation skip their events.
	 */
	private String mColumnName;
	private String mColumnPlayTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Announces the opening of this screen to any receiver registered for this action string,
		// before anything else is set up.
		Intent openAction = new Intent("intent.open.action.activity");
		sendBroadcast(openAction);
		ActionNeededData data = (ActionNeededData) getIntent().getSerializableExtra(INTENT_ACTION_DATA);
		mActiveId = data.mActionId;
		mActionHostUrl = data.mActionHostUrl;
		Console.e(TAG, "ActionActivity onCreate mActiveId = " + mActiveId);
		// 请求是否需要上传表单信息，isCommit: 0：不显示   1：显示
		mInteractionService = InteractionService.getService(this);
		// The commit-table check runs off the main thread and answers through H. H belongs to the
		// main thread, so its reply is handled only after onCreate returns, when findView has
		// already filled every view field.
		Thread mIsCommitTableThread = new Thread(new GetIsCommitTableRunnable(ActionActivity.this, H, "", mActiveId));
		mIsCommitTableThread.start();
		
		// findView has to follow setContentView, because every lookup searches the inflated
		// action_activity layout.
		setContentView(R.layout.action_activity);
		findView();
		mShareText = getResources().getString(R.string.share_action);
		toast = new RalrebexToast(this);
		// Base fit width for option text; the two-option, list and some first-slot cells use the
		// doubled value.
		textWidth = getResources().getDimensionPixelSize(R.dimen.ol_width);
		textDoubleWidth = textWidth * 2;
		mTextUtil = new TextSizeUtil();
		// One player shared by all SoundThread instances; each new sound resets it and so cuts off
		// the one before.
		mMediaPlayer = new MediaPlayer();
		// Stays visible until the first state message, the error state or the loaded form page
		// hides it.
		mActionWaiting.setVisibility(View.VISIBLE);
		mApplication = (RalreBexApplication) getApplication();
		if(mColumnName == null || "".equals(mColumnName)){
			Console.d(TAG, "start loadColumnInfoThread");
			// Column name and start time come back as H_GET_COLUMN_INFO; they are needed before
			// any analytics event can be sent.
			Thread loadColumnInfoThread = new Thread(new GetColumnInfoRunnable(ActionActivity.this, H, mActiveId));
			loadColumnInfoThread.start();
		}
		
	}

	/**
	 * Starts the interaction service with H as its reply target. On failure it posts
	 * H_LOADINTERACTION_AGAIN after 2000 ms, and handling that message calls this method again. It
	 * therefore retries every two seconds until start returns true or onDestroy removes the
	 * pending message.
	 */
	private void startService() {
		Console.e("MT", "try to start InterActionService");
		isServiceStart = mInteractionService.start(mActiveId, mActionHostUrl, H);
		if (!isServiceStart) {
			Console.e("MT", "InterActionService start fail");
			Message message = Message.obtain();
			message.what = H_LOADINTERACTION_AGAIN;
			H.sendMessageDelayed(message, 2000);
		} else {
			Console.e("MT", "InterActionService start success");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isNeedFinish = true;
		isSoundEnable = true;
		isAnimationEnable = true;
	}

	@Override
	public void onPause() {
		// While paused, playSound stays silent and applyRotation swaps views at once instead of
		// animating.
		super.onPause();
		isSoundEnable = false;
		isAnimationEnable = false;
	}
	
	@Override
	public void onStop() {
		// A stop not announced by clearing isNeedFinish, such as the home key or another app,
		// closes the quiz with result 3012. The rank, rule, share and login paths clear the flag
		// before they leave.
		super.onStop();
		if (isNeedFinish) {
			setResult(3012);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Console.e(TAG, "onDestroy");
		// Sends the leave event; sendLog2MiaoZhen still drops it unless an ad image was loaded and
		// the column name is non-empty.
		if(mColumnName != null){
			sendLog2MiaoZhen("用户离开");
		}
		if(mWvForm != null){
			// The form WebView is destroyed explicitly because it is no longer needed once the
			// screen goes.
			mWvForm.destroy();
		}
		// Drops a pending service retry so startService is not called after the screen is gone.
		H.removeMessages(H_LOADINTERACTION_AGAIN);
		// Released here, so a SoundThread still running after this point works on a released
		// player and its exception is swallowed.
		mMediaPlayer.release();
		ActionModel.getInstance().clear();
		Console.e("mActiveId", "ActionActivity onDestroy stop InterAction Service");
		// Only a service this screen actually started is stopped.
		if (isServiceStart) {
			Console.e("MT", "try to stop InterActionService");
			InteractionService.getService(this).stop();
			isServiceStart = false;
		}
		// 保存上次互动广告页面的广告提示框是否应该打开
		PreferenceUtil.getInstance(ActionActivity.this).putBoolean("is_advance_check", mAdvanceCheckBox.isChecked());
		// A dialog left showing would outlive its destroyed activity window.
		if (mShareDialog != null && mShareDialog.isShowing()) {
			mShareDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(3012);
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Binds the layout views and click handlers. initRankView, initDefaultView and init run last
	 * because they read the fields found above.
	 */
	private void findView() {
		mActionWaiting = findViewById(R.id.view_action_waiting);
		mActionErrorInfo = findViewById(R.id.view_action_error_info);
		mActionErrorInfo.setOnClickListener(this);
		mainLayout = (RelativeLayout) findViewById(R.id.activity_layout_main);
		contentLayout = (RelativeLayout) findViewById(R.id.activity_layout_content);
		linkName = (TextView) findViewById(R.id.link_tv_name);
		mCommentFlipper = (ViewFlipper) findViewById(R.id.flipper_comment_tv_name);
		optionLayout = (RelativeLayout) findViewById(R.id.activity_layout_option);
		Console.d(TAG, "find optionLayout");
		optionAndBg = (RelativeLayout) findViewById(R.id.activity_option_and_bg);
		rankLayout = (RelativeLayout) findViewById(R.id.rank_layout);
		ruleText = (TextView) findViewById(R.id.rule_text);
		ruleScrollView = (ScrollView) findViewById(R.id.rule_scrollview);
		ImageButton back = (ImageButton) findViewById(R.id.activity_ib_back);
		back.setOnClickListener(this);
		rank = (ImageButton) findViewById(R.id.activity_ib_rank);
		rank.setOnClickListener(this);
		share = (ImageButton) findViewById(R.id.activity_ib_share);
		share.setOnClickListener(this);
		textShare = (TextView) findViewById(R.id.activity_ib_share_text);
		realData = (ImageButton) findViewById(R.id.activity_ib_realdata);
		realData.setOnClickListener(this);
		imageViewIcon = (ImageView) findViewById(R.id.imageview_bg_icon);
		optionBg = (ImageView) findViewById(R.id.iv_activity_option_bg);
		mainLinearLayout = (ViewGroup) findViewById(R.id.main_layout);
		mAdvanceCheckBox = (CheckBox) findViewById(R.id.cb_advance);
		mAdvanceCheckBox.setOnClickListener(this);
		mAdvanceTips = (TextView) findViewById(R.id.tv_advance_tips);
		mAdvanceTips.setOnClickListener(this);
		mLastStatView = (ImageView) findViewById(R.id.iv_activity_last_stat);
		mAdvanceLinear = (LinearLayout) findViewById(R.id.ll_advance_cb);
		adTop = (ImageView) findViewById(R.id.iv_activity_ad_top);
		mWvForm = (WebView) findViewById(R.id.wv_action_form);
		initRankView();
		initDefaultView();
		init();
	}
	
	/**
	 * Restores the risk checkbox from the preference is_advance_check, which is false when absent.
	 * When it is checked, it shows the tip and schedules its hiding after TIPS_DURATION.
	 * H_INIT_ACTION calls this again once the first Action arrives.
	 */
	void init() {
		mAdvanceCheckBox.setChecked(PreferenceUtil.getInstance(this).getBoolean("is_advance_check", false));
        if (mAdvanceCheckBox.isChecked()) {
            mAdvanceTips.setVisibility(View.VISIBLE);
            Message msg = Message.obtain();
            msg.what = H_FINISH_ADVANCE_TIP;
            H.sendMessageDelayed(msg, TIPS_DURATION);
        } else {
            mAdvanceTips.setVisibility(View.INVISIBLE);
            H.removeMessages(H_FINISH_ADVANCE_TIP);
        }			
	}
	
	/**
	 * Shows the sign-up form instead of the quiz. The page gets user_id and activity_id as query
	 * values and stays hidden behind the loading view until onPageFinished. A finished submission
	 * comes back through the AndroidSportsGo bridge, which posts H_COMMIT_TABLE_SUCCESS and so
	 * starts the service.
	 */
	private void initFormWeb(){
		mAdvanceLinear.setVisibility(View.INVISIBLE);
		// For example, user id 42 and activity abc give HOST_WEB_FORM followed by
		// ?user_id=42&activity_id=abc.
		String url = URLHelper.HOST_WEB_FORM + "?user_id=" + ((RalreBexApplication)getApplication()).account.userId + "&activity_id=" + mActiveId;
		Console.d(TAG, "webFormUrl is " + url);
		WebSettings webSettings = mWvForm.getSettings();
		// The page's script needs JavaScript to call formSubmitOk on the bridge.
		webSettings.setJavaScriptEnabled(true);
		mActionWaiting.setVisibility(View.VISIBLE);
		// Kept gone while loading so a half-drawn page never covers the loading view.
		mWvForm.setVisibility(View.GONE);
		mWvForm.setBackgroundColor(getResources().getColor(R.color.bg_transparent));
		// 设置WebView缓存优化
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置Web视图
		mWvForm.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Console.d(TAG, "onPageFinished");
				// Reveals the page and removes the spinner in one step once loading completes.
				mWvForm.setVisibility(View.VISIBLE);
				mActionWaiting.setVisibility(View.GONE);
			}

			// 出错
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Console.d(TAG, "errorCode = " + errorCode + ",description = " + description + ",failingUrl = " + failingUrl);
				// Stops the failed load and clears it, then shows the error view; tapping that
				// view reloads the Action through GetActionRunnable.
				view.stopLoading();// 停止加载网页
				view.clearView();
				mActionErrorInfo.setVisibility(View.VISIBLE);
				mActionWaiting.setVisibility(View.GONE);
			}
		});

		mWvForm.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Alerts get the default WebChromeClient handling.
				return super.onJsAlert(view, url, message, result);
			}

		});
		// 设置Js接口
		mWvForm.addJavascriptInterface(new WebViewJSMethod(), "AndroidSportsGo");
		// Clears an error view left by an earlier attempt before the new load starts.
		if (mActionErrorInfo.getVisibility() == View.VISIBLE) {
			mActionErrorInfo.setVisibility(View.GONE);
		}
		mWvForm.loadUrl(url);	
	}
	/**
	 * Chooses the frame and centre image for the option area from the option count of the current
	 * step. Step 2 counts option_list, step 5 counts stat_list, steps 3 and 4 parse option_num,
	 * and any other step gives 0, which changes nothing. Fewer than five gives the round frame,
	 * five or more the rectangular one. isNeedAdImg true loads the ad image through setRoundBg or
	 * setRectBg; false sets the plain centre drawable. For example, step 2 with three options
	 * gives option_roundbg and option_center_round.
	 */
	private void setBgAndAd(boolean isNeedAdImg){
		int num = 0;
		if ("2".equals(mAction.step)) {
			num = mAction.option_list.size();
		} else if ("5".equals(mAction.step)) {
			num = mAction.stat_list.size();
		} else if ("3".equals(mAction.step) || "4".equals(mAction.step)) {
			num = Integer.parseInt(mAction.option_num);
		}
		if(num == 0){
			Console.d(TAG, "step is " + mAction.step + " option num is " + num);
		}else if(num < 5){
			optionBg.setBackgroundResource(R.drawable.option_roundbg);
			if(isNeedAdImg){
				Console.d(TAG, "step is " + mAction.step + "option num is " + num + " & setRoundBg");
				setRoundBg();
			}else{
				Console.d(TAG, "step is " + mAction.step + "option num is " + num + " option_center_round");
				adTop.setBackgroundResource(R.drawable.option_center_round);
			}
		}else{
			optionBg.setBackgroundResource(R.drawable.option_rectbg);			
			if(isNeedAdImg){
				Console.d(TAG, "step is " + mAction.step + "option num is " + num + " & setRectBg");
				setRectBg();				
			}else{
				Console.d(TAG, "step is " + mAction.step + "option num is " + num + " option_center_rect");
				adTop.setBackgroundResource(R.drawable.option_center_rect);
			}
		}		
	}
	/**
	 * Chooses between the flipping comment and the static title. The flipper tag holds the last
	 * comment shown, so an empty comment lets a comment that is still flipping finish, and an
	 * unchanged comment is not restarted. The tag is never cleared, so the same comment arriving
	 * again after the flipper ended is not shown a second time.
	 */
	private void handleComment() {
		// 根据是否有评论，显示评论
		String comment = (String) mCommentFlipper.getTag();
		if (mAction.comment == null || mAction.comment.length() <= 0) {

			if (mCommentFlipper.getVisibility() == View.VISIBLE && comment != null) {// 避免多次整体遍历
				return;
			}
			// No comment: nothing is flipping, so the title line takes its place and the flip
			// count starts over.
			mCommentFlipper.setVisibility(View.GONE);
			nCountFlipper = 0;
			linkName.setVisibility(View.VISIBLE);
			linkName.setText(mAction.title);
		} else {
			if (comment != null && mAction.comment.equals(comment)) {// 相同评论避免重复添加
				return;
			}
			Console.i("comment", "will display comment");
			displayComment();
		}
	}
	
	/**
	 * Splits the comment into one-line pieces and flips through them. Width is estimated per char:
	 * chars below 256 add half the text size, others the full size, and a piece ends once the
	 * running sum reaches three fifths of the screen width. Example: a 1080 px screen, 40 px text
	 * and 20 wide chars give a limit of 648, so the 17th char (680) closes the first piece. The
	 * last three chars sum to 120, at most the 216 px fifth, so they merge back into one piece
	 * shown for 3000 ms.
	 */
	private void displayComment() {
		mCommentFlipper.stopFlipping();
		mCommentFlipper.removeAllViews();
		int width = ContextUtil.getDisplayWidth(ActionActivity.this);
		// 最大显示宽度
		int textWidth = width * 3 / 5;
		int leastWidth = width * 1 / 5;
		ArrayList<String> list = new ArrayList<String>();
		String comment = mAction.comment;
		// Recorded before splitting so handleComment can tell later that this comment is already
		// playing.
		mCommentFlipper.setTag(comment);
		int textLen = comment.length();
		float len = 0;
		float lastLen = 0;
		int textSize = getResources().getDimensionPixelSize(R.dimen.action_comment_textsize);
		int start = 0;
		for (int i = 0; i < textLen; i++) {
			char c = comment.charAt(i);
			if (c < 256) {
				len += textSize / 2;
			} else {
				len += textSize;
			}
			// Once the limit is reached, the piece ends with this char. At the last char the
			// remaining string is taken, which is the same range.
			if (len >= textWidth) {
				String add = "";
				if (i == textLen - 1) {
					add = comment.substring(start);
				} else {
					add = comment.substring(start, i + 1);
				}
				list.add(add);
				// Width of the most recent piece; a closing piece resets the running sum to zero
				// for the next one.
				lastLen = len;
				len = 0;
				start = i + 1;
			} else {
				if (i == textLen - 1) {
					String add = comment.substring(start);
					list.add(add);
					lastLen = len;
				}
			}
		}
		int size = list.size();
		if (size > 1 && lastLen <= leastWidth) { // 最多占了最小宽度，就合并到前一个行
			list.set(size - 2, list.get(size - 2) + list.get(size - 1));
			list.remove(size - 1);
		}
		size = list.size();
		// size is at least 1 here, because handleComment calls this method only for a non-empty
		// comment, so the division is safe. Two pieces flip every 1500 ms.
		int musics = 3000;
		int time = musics / size; // 保证时间窗在3秒内
		list.add(""); // 加一个窗口做延迟
		size = size + 1;
		mCommentFlipper.setFlipInterval(time);
		Animation animation1 = AnimationUtils.loadAnimation(ActionActivity.this, R.anim.push_up_in);
		mCommentFlipper.setInAnimation(animation1);
		mCommentFlipper.setOutAnimation(AnimationUtils.loadAnimation(ActionActivity.this, R.anim.push_up_out));
		nCountFlipper = 0;
		// Counts slide-ins and stops the flipper once their number reaches the child count,
		// including the blank child, then brings the title back.
		animation1.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				nCountFlipper++;
				if (nCountFlipper >= mCommentFlipper.getChildCount()) {
					mCommentFlipper.stopFlipping();
					nCountFlipper = 0;
					mCommentFlipper.setVisibility(View.GONE);
					linkName.setVisibility(View.VISIBLE);
					linkName.setText(mAction.title);
				}
			}
		});

		if (mCommentFlipper.getChildCount() > 0) {
			mCommentFlipper.removeAllViews();
		}
		// Each piece, and the blank one, becomes a bold single-line black TextView at 20 sp with
		// top padding from action_comment_toppadding.
		for (int i = 0; i < size; i++) {
			Console.i("comment", list.get(i));
			TextView tv = new TextView(ActionActivity.this);
			tv.setText(list.get(i));
			tv.setMaxLines(1);
			tv.setPadding(0, getResources().getDimensionPixelSize(R.dimen.action_comment_toppadding), 0, 0);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tv.setShadowLayer(1.f, 0.f, 1.f, 0xfee27e);
			tv.setTextColor(Color.BLACK);
			tv.setSingleLine(true);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			mCommentFlipper.addView(tv);
		}
		linkName.setVisibility(View.GONE);
		mCommentFlipper.setVisibility(View.VISIBLE);
		// Flipping starts only after the children and both animations are set, so the first
		// interval already uses the computed time.
		mCommentFlipper.startFlipping();
	}
	
	/**
	 * Two-stage flip of 350 ms each, 700 ms in all. The first stage runs on the snapshot in
	 * mLastStatView. When it ends, optionAndBg is shown, the snapshot is hidden and the second
	 * stage runs on optionAndBg. isAnimationRolling is cleared only when the second stage ends.
	 * While isAnimationEnable is false (between onPause and onResume) the views are swapped at once,
	 * without the flip.
	 */
	private void applyRotation() {
		// Each flip counts as one showing of the ad-framed area; the event needs a column name
		// here, an ad image and a non-empty name inside sendLog2MiaoZhen.
		if (mColumnName != null && isSetAd) {
			sendLog2MiaoZhen("展示");
		}
		if (isAnimationEnable) {
			// First stage turns the snapshot from flat to edge-on at 90 degrees, with
			// acceleration, so it vanishes just as the live area takes its place.
			Rotate3dAnimation rotationFront = new Rotate3dAnimation(0, 90, true, false);
			rotationFront.setDuration(350);
			rotationFront.setFillAfter(false);
			rotationFront.setInterpolator(new AccelerateInterpolator());
			rotationFront.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The second stage starts at 270 degrees, so the live area turns from edge-on
					// back to flat and continues the motion of the first stage.
					Rotate3dAnimation rotationBack = new Rotate3dAnimation(270, 360, true, false);
					optionAndBg.setVisibility(View.VISIBLE);
					mLastStatView.setVisibility(View.GONE);
					rotationBack.setDuration(350);
					rotationBack.setFillAfter(false);
					rotationBack.setInterpolator(new AccelerateInterpolator());
					rotationBack.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							isAnimationRolling = false;
						}
					});

					optionAndBg.startAnimation(rotationBack);
				}
			});
			mLastStatView.startAnimation(rotationFront);
		} else {
			// Paused (a child screen is in front): no flip, but the new view is shown at once.
			optionAndBg.setVisibility(View.VISIBLE);
			mLastStatView.setVisibility(View.GONE);
			isAnimationRolling = false;
		}
	}

	/**
	 * Shows or hides the rank and real-data buttons together. With an empty or null real_time, the
	 * real-data button gets the disabled image but keeps its click handler. Nothing here puts the
	 * normal image back.
	 */
	void showFuncButton(boolean flag) {
		if (flag) {
			rank.setVisibility(View.VISIBLE);
			realData.setVisibility(View.VISIBLE);
			if (mAction.real_time == null || mAction.real_time.length() == 0) {
				realData.setImageResource(R.drawable.bt_realdata_disable);
			}
		} else {
			rank.setVisibility(View.INVISIBLE);
			realData.setVisibility(View.INVISIBLE);
		}
	}

	void showShareButton(boolean flag) {
		// Does nothing unless isWeiboBind is true for the account, so unbound users never see the
		// share button change.
		if (((RalreBexApplication) getApplication()).account.isWeiboBind()) {
			// True fades in the share button with its text label; 2800 ms later the label hides
			// and the icon returns. False hides both at once and restores the icon.
			if (flag) {
				share.setVisibility(View.VISIBLE);
				share.setClickable(true);
				share.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha));
				// The icon is cleared while the label is visible, so the label stands alone during
				// the fade.
				share.setImageBitmap(null);
				textShare.setVisibility(View.VISIBLE);
				textShare.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha));
				textShare.postDelayed(new Runnable() {
					@Override
					public void run() {
						textShare.setVisibility(View.INVISIBLE);
						textShare.clearAnimation();
						share.setImageResource(R.drawable.action_share);
					}
				}, 2800);
			} else {
				share.setVisibility(View.INVISIBLE);
				share.clearAnimation();
				textShare.setVisibility(View.INVISIBLE);
				textShare.clearAnimation();
				share.setImageResource(R.drawable.action_share);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cb_advance:
				// Checking cancels any pending hide before scheduling a new one, so the tip stays
				// the full TIPS_DURATION. Unchecking hides it at once.
				if(mAdvanceCheckBox.isChecked()){
		            H.removeMessages(H_FINISH_ADVANCE_TIP);
		            mAdvanceTips.setVisibility(View.VISIBLE);
		            Message msg = Message.obtain();
		            msg.what = H_FINISH_ADVANCE_TIP;
		            H.sendMessageDelayed(msg, TIPS_DURATION);
				}else{
					mAdvanceTips.setVisibility(View.GONE);
				}
	            // Saved at once as well as in onDestroy, so init reads the latest choice even in
	            // the same session.
	            PreferenceUtil.getInstance(this).putBoolean("is_advance_check", mAdvanceCheckBox.isChecked());
				break;
			case R.id.activity_ib_back:
				// Logs event 14 with the quiz id, link id and status; without an Action yet, it
				// just leaves.
				if (!"".equals(mActiveId) && mAction != null) {
					LogRecord.getInstance(this).setLogData(this, "14", "", "", mActiveId, mAction.link_id, mAction.activity_status, "", "", "");
				}
				setResult(3012);
				finish();
				break;
			case R.id.view_action_error_info:
				// Retry from the error view: reloads the Action in the background and brings back
				// the loading view.
				if (mActiveId != null && mActiveId.length() > 0) {
					Thread loadThread = new Thread(new GetActionRunnable(ActionActivity.this, mActiveId, H));
					loadThread.start();
				}
				mActionWaiting.setVisibility(View.VISIBLE);
				v.setVisibility(View.GONE);
				break;
			case R.id.activity_ib_rank:
				// Event 91 is logged even when there is no quiz id and the tap does nothing else.
				LogRecord.getInstance(this).setLogData(this, "91", "", "", "", "", "", "", "", "");
				if (mActiveId == null || mActiveId.length() == 0) {
					break;
				}
				// Cleared so the onStop caused by the child screen does not finish this one;
				// onResume sets it again.
				isNeedFinish = false;
				Intent i = new Intent(ActionActivity.this, CurrentRankActivity.class);
				i.putExtra("id", mActiveId);
				i.putExtra("name", mAction.activity_name);
				i.putExtra("data", adImageDir);
				startActivity(i);
				break;
			case R.id.activity_ib_realdata:
				if (mActiveId == null || mActiveId.length() == 0) {
					break;
				}
				isNeedFinish = false;
				// The real-data button opens the rule screen with the same extras the rule button
				// would send.
				Intent i3 = new Intent(ActionActivity.this, ActionRuleActivity.class);
				i3.putExtra("id", mActiveId);
				i3.putExtra("name", mAction.activity_name);
				i3.putExtra("rule", mAction.description);
				i3.putExtra("data", adImageDir);
				startActivity(i3);
				break;
			case R.id.activity_ib_share:
				LogRecord.getInstance(this).setLogData(this, "90", "", "", "", "", "", "", "", "");
				// Stays unclickable until showShareButton(true) re-enables it, so repeated taps do
				// not start several share requests.
				share.setClickable(false);
				Console.e("xyz GetActionShareRunnable Id:",mActiveId+"--"+mAction.link_id);
				// Fetches share content for the current link id off the main thread, with H as the
				// reply target.
				new Thread(new GetActionShareRunnable(ActionActivity.this, H, mAction.link_id)).start();						
				break;
			case R.id.tv_advance_tips:
				// Tapping the tip hides it early; the pending H_FINISH_ADVANCE_TIP then finds it
				// already gone.
				mAdvanceTips.setVisibility(View.GONE);
				break;
			case R.id.activity_ib_rule:
				if (mActiveId == null || mActiveId.length() == 0)
					break;
				isNeedFinish = false;
				Intent i4 = new Intent(ActionActivity.this, ActionRuleActivity.class);
				i4.putExtra("id", mActiveId);
				i4.putExtra("name", mAction.activity_name);
				i4.putExtra("rule", mAction.description);
				i4.putExtra("data", adImageDir);
				startActivity(i4);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Risk mode as the service receives it: "1" when the checkbox is checked, "0" otherwise.
	 */
	private String getRisk() {
		return mAdvanceCheckBox.isChecked() ? "1" : "0";
	}

	/**
	 * Decodes a bitmap from a file path. It returns null when the file cannot be opened or read,
	 * or when BitmapFactory cannot decode it, and callers fall back to a drawable in that case.
	 */
	static Bitmap getImageFromFiles(String fileName) { 
		Bitmap image = null;
		try {
			File f = new File(fileName);
			InputStream is = new FileInputStream(f);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e1) {
		}
	    return image;
	}
	
	/**
	 * Plays an asset unless the key_sound_check preference, default true, is off or the screen is
	 * paused. Playback runs on a new SoundThread, and an asset that cannot be opened is ignored.
	 */
	void playSound(String fileName) {
		boolean sound = PreferenceUtil.getInstance(this).getBoolean("key_sound_check", true);
		if (!sound || !isSoundEnable) {
			return;
		}
		AssetManager am = getResources().getAssets();
		AssetFileDescriptor fd;
		SoundThread mSoundThread;
		try {
			fd = am.openFd(fileName);
			mSoundThread = new SoundThread(fd);
			mSoundThread.start();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Leaves only the rule text visible. The text changes only for a non-empty description;
	 * otherwise the previous text stays.
	 */
	void showRuleView() {
		mAdvanceLinear.setVisibility(View.INVISIBLE);
		contentLayout.setVisibility(View.GONE);
		rankLayout.setVisibility(View.GONE);
		ruleScrollView.setVisibility(View.VISIBLE);
		if (mAction.description != null && mAction.description.length() != 0) {
			ruleText.setText(mAction.description);
		} else if (mAction.description != null && mAction.description.length() > 0) {
			ruleText.setText(mAction.description);
		}
	}
	
	/**
	 * Inflated once; showDefaultView moves this same view into the option area each time.
	 */
	void initDefaultView() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultView = mLayoutInflater.inflate(R.layout.action_default, null);
		defaultTextView = (TextView) defaultView.findViewById(R.id.textview_action_default_score);
	}
	
	/**
	 * Replaces the option area with the default card, shows the title instead of any comment and
	 * hides rank and rule. The risk row is made visible again.
	 */
	void showDefaultView() {
		optionLayout.removeAllViews();
		optionLayout.addView(defaultView);
		mAdvanceLinear.setVisibility(View.VISIBLE);

		mCommentFlipper.setVisibility(View.GONE);
		linkName.setVisibility(View.VISIBLE);
		linkName.setText(mAction.title);
		contentLayout.setVisibility(View.VISIBLE);
		rankLayout.setVisibility(View.GONE);
		ruleScrollView.setVisibility(View.GONE);
		// The text is cut to eight chars and sized by limitDescTextSize. A null or empty show_desc
		// leaves the previous text.
		if (mAction.show_desc != null && mAction.show_desc.length() != 0) {
			String desc = limitDescText(mAction.show_desc);
			defaultTextView.setText(desc);
			defaultTextView.setTextSize(limitDescTextSize(desc));
		} else if (mAction.show_desc != null && mAction.show_desc.length() > 0) {
			String desc = limitDescText(mAction.show_desc);
			defaultTextView.setText(desc);
			defaultTextView.setTextSize(limitDescTextSize(desc));
		}
	}
	
	/**
	 * Text size in sp: one to four chars get 34 and anything else 22. For example, a three-char
	 * label gets 34 and an eight-char one 22.
	 */
	private int limitDescTextSize(String desc) {
		if (desc != null && desc.length() <= 4 && desc.length() > 0) {
			return 34;
		}
		return 22;
	}

	/**
	 * Null becomes the empty string, and longer text keeps its first eight chars, so "ABCDEFGHIJ"
	 * becomes "ABCDEFGH".
	 */
	private String limitDescText(String desc) {
		if (desc == null) {
			desc = "";
		} else if (desc.length() > 8) {
			desc = desc.substring(0, 8);
		}
		return desc;
	}
	
	/**
	 * The header with scores and rate is added once here; showRank only changes its texts and
	 * swaps the adapter under it.
	 */
	private void initRankView() {
		mActionRankListView = (NoBackListView) rankLayout.findViewById(R.id.listView_current_rank_action);
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = mLayoutInflater.inflate(R.layout.current_rank_header, null);
		scoreA = (TextView) header.findViewById(R.id.score_thistime);
		scoreS = (TextView) header.findViewById(R.id.score_total);
		rate = (TextView) header.findViewById(R.id.current_rank);
		mActionRankListView.addHeaderView(header);
		mActionRankListView.setHeaderDividersEnabled(true);
	}

	/**
	 * Shows the rank list alone, with a new adapter over mAction.top on every call. The header
	 * reads activity_score, item_score and rate from the same Action.
	 */
	void showRank() {
		mAdvanceLinear.setVisibility(View.INVISIBLE);
		contentLayout.setVisibility(View.GONE);
		ruleScrollView.setVisibility(View.GONE);
		rankLayout.setVisibility(View.VISIBLE);
		CurrentRankAdapter rankAdapter = new CurrentRankAdapter(this, mAction.top);
		mActionRankListView.setAdapter(rankAdapter);
		scoreA.setText("本场积分：" + mAction.activity_score);
		scoreS.setText("栏目总积分：" + mAction.item_score);
		rate.setText("领先全国" + mAction.rate + "%的用户");
	}
	
	/**
	 * Keeps the first five chars, so "Manchester" gives "Manch". Null or shorter names are
	 * returned as they are.
	 */
	String getShortName(String name) {
		if (name != null && name.length() > 5) {
			name = name.substring(0, 5);
		}
		return name;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clearing the flag lets a later share failure open the login screen again.
		isOpenWeiboLogin = false;
		// The share dialog's Sina and Tencent authorisations answer here.
		if (mShareDialog != null) {
			mShareDialog.authResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Plays one asset on the shared mMediaPlayer. The player is reset first, so a sound still
	 * playing stops. The descriptor is closed whether or not setDataSource succeeds, and any
	 * failure is dropped silently.
	 */
	private class SoundThread extends Thread {
		private AssetFileDescriptor mFd;
	
		SoundThread(AssetFileDescriptor fileName) {
			this.mFd = fileName;
		}
	
		public void run() {
			try {
				try {
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(mFd.getFileDescriptor(), mFd.getStartOffset(), mFd.getLength());
				} finally {
					mFd.close();
				}
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (IllegalArgumentException e) {
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Hides the loading view the first time it is called; later calls do nothing because isInit
	 * stays true.
	 */
	private void setWaitingInvisible() {
		if (!isInit) {
			mActionWaiting.setVisibility(View.GONE);
			isInit = true;
		}
	}

	// 按选项数量生成选项视图或统计视图
	private View getOptionOrStatisticsView(boolean isOption) {
		// Counts option_list for the option view and stat_list for the statistics view. Fewer than
		// one gives an empty View, one to eight give a fixed layout, and more give the scrolling
		// list. Building any of them also calls setBgAndAd(false).
		int num;
		if (isOption) {
			num = mAction.option_list.size();
		} else {
			num = mAction.stat_list.size();
		}
		Console.d(TAG, "option num is " + num);
		if (num < 1) {
			return new View(this);
		}
		ActionOptionListener listener;
		switch (num) {
			case 1:
				listener = new OneOptionView(ActionActivity.this);
				break;
			case 2:
				listener = new TwoOptionsView(ActionActivity.this);
				break;
			case 3:
				listener = new ThreeOptionsView(ActionActivity.this);
				break;
			case 4:
				listener = new FourOptionsView(ActionActivity.this);
				break;
			case 5:
				listener = new FiveOptionsView(ActionActivity.this);
				break;
			case 6:
				listener = new SixOptionsView(ActionActivity.this);
				break;
			case 7:
				listener = new SevenOptionsView(ActionActivity.this);
				break;
			case 8:
				listener = new EightOptionsView(ActionActivity.this);
				break;
			default:
				listener = new ListOptionsView(ActionActivity.this);
				break;
		}
		return isOption ? listener.getOptionView() : listener.getStatisticsView();
	}

	/**
	 * Message codes handled by H. The state codes 0 to 6 carry an Action in obj; the H_ codes come
	 * from runnables, timers, the service retry and the form bridge. All of them share one switch
	 * and must stay distinct.
	 */
	final static int H_INIT_ACTION = 100;
	final static int H_ERROR_ACTION = 101;
	final static int H_NEW_SHARE_SUCCESS = 102;
	final static int H_NEW_SHARE_FAIL = 103;
	final static int H_OPPO_MOBILE_COMMIT_FAIL = 104;
	final static int H_WEIBO_CACEL = 105;
	final static int ACTION_ACTIVITY_STATE_RULE = 0;  	// 显示规则
	final static int ACTION_ACTIVITY_STATE_DEFAULT = 1; // 默认状态
	final static int ACTION_ACTIVITY_STATE_OPTION = 2;  // 显示选择奖项
	final static int ACTION_ACTIVITY_STATE_STATISTICS = 3;  // 显示统计结果
	final static int ACTION_ACTIVITY_STATE_RESULT = 4;  	// 显示中奖结果
	final static int ACTION_ACTIVITY_STATE_STATISTICS_AFTER_RESULT = 5;  // 显示结果后的统计结果
	final static int ACTION_ACTIVITY_STATE_RANK = 6;  	// 显示排行榜
	final static int H_FINISH_ADVANCE_TIP = 307;	
	final static int H_UPDATE_TIME = 308;	
	final static int H_LOG_SINA_SEARCH = 305;
	final static int H_LOG_SINA_SEARCH2 = 306;
	private final static int H_GET_COLUMN_INFO = 231;
	private final static int H_FINISH_ACTIVITY = 321;
	private static final int H_ISNEED_COMMIT_TABLE_SUCCESS = 319;
	private static final int H_ISNEED_COMMIT_TABLE_FAILED = 320;
	private static final int H_COMMIT_TABLE_SUCCESS = 322;

	/**
	 * Value 7 sits just above the state codes 0 to 6 and below FINISH_ACTIVITY at 10.
	 */
	private static final int H_LOADINTERACTION_AGAIN = 0x7;
	private static final int H_LOAD_IMAGE = 309;
	
	/**
	 * Main-thread dispatcher for every asynchronous reply. It is created with the activity on the
	 * main thread, so each case may touch views directly.
	 */
	private Handler H = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Console.e(TAG, "msg.what=" + msg.what);
			switch (msg.what) {
				// Retry scheduled by startService after a failed start.
				case H_LOADINTERACTION_AGAIN:
					startService();
					break;
				// Sent by the form bridge once the page reports a submission; the form goes away
				// and the quiz service starts.
				case H_COMMIT_TABLE_SUCCESS:
					Console.d(TAG, "MSG_HANDLER_COMMIT_TABLE_SUCCESS");
					mWvForm.setVisibility(View.GONE);
					startService();
					toast.showToast(getString(R.string.toast_commit_success));
					break;		
				// A failed check is treated as no form needed, so the quiz still starts.
				case H_ISNEED_COMMIT_TABLE_FAILED:
					Console.d(TAG, "MSG_HANDLER_FAILED_ISNEED_COMMIT_TABLE");
					mWvForm.setVisibility(View.GONE);
					startService();
					break;
				case H_FINISH_ACTIVITY:
					finish();
					break;				
				case H_ISNEED_COMMIT_TABLE_SUCCESS:
					// obj is "0" to skip the form or "1" to show it. Any other value does neither,
					// leaving the loading view up and the service unstarted.
					String isNeedCommit = (String) msg.obj;
					Console.d(TAG, "MSG_HANDLER_SUCCESS_ISNEED_COMMIT_TABLE");
					Console.d(TAG, "isNeedCommit = " + isNeedCommit);
					if ("0".equals(isNeedCommit)) {
						mWvForm.setVisibility(View.GONE);
						startService();
					} else if ("1".equals(isNeedCommit)) {
						initFormWeb();	
					}
					break;					
				// Stores the first loaded Action and re-applies the checkbox state; no option area
				// is built here.
				case H_INIT_ACTION:
					mAction = (Action) msg.obj;
					init();
					setWaitingInvisible();
					break;
				case H_NEW_SHARE_SUCCESS:
					toast.showToast("分享成功");
					break;
					
				case H_NEW_SHARE_FAIL:
					toast.showToast("分享失败，请检查网络");
					// Cleared so the login screen opened below does not make onStop finish this
					// one.
					isNeedFinish = false;
					//新浪微博授权页面
					if(!isOpenWeiboLogin) {
						isOpenWeiboLogin = true;
						Intent it = new Intent(ActionActivity.this, LoginActivity.class);
						startActivityForResult(it, 1001);
					}
					break;
					
				case H_WEIBO_CACEL:
					toast.showToast("微博授权已失效");
					break;
					
				case H_OPPO_MOBILE_COMMIT_FAIL:
					toast.showToast("网络不给力，答案提交失败");
					break;
				// Default card with the round frame and the ad image. Rank and real-data buttons
				// show, and share hides.
				case ACTION_ACTIVITY_STATE_DEFAULT:
					setWaitingInvisible();
					mAction = (Action) msg.obj;
					showFuncButton(true);
					showShareButton(false);
					handleComment();
					optionBg.setVisibility(View.VISIBLE);
					optionBg.setBackgroundResource(R.drawable.option_roundbg);
					setRoundBg();
					showDefaultView();
					break;
				case ACTION_ACTIVITY_STATE_OPTION:
					mAdvanceLinear.setVisibility(View.VISIBLE);
					setWaitingInvisible();
					mAction = (Action) msg.obj;
					showFuncButton(true);
					showShareButton(false);
					handleComment();
					// Rank or rule may still be on screen from an earlier state, so content is
					// shown and the other two hidden.
					if(!contentLayout.isShown()){
						contentLayout.setVisibility(View.VISIBLE);
					}
					if(ruleScrollView.isShown()){
						ruleScrollView.setVisibility(View.GONE);
					}
					if(rankLayout.isShown()){
						rankLayout.setVisibility(View.GONE);
					}
					optionAndBg.setVisibility(View.VISIBLE);					
					Console.d(TAG, "show select view");
					if (optionLayout != null) {
						optionLayout.removeAllViews();
						// No choice is made yet for the options now shown.
						mSelectID = -1;
						optionLayout.addView(getOptionOrStatisticsView(true));
					}
					// Marks the session so that a following result flips in with animation.
					isConsequent = true;
					break;
				case ACTION_ACTIVITY_STATE_STATISTICS:
					// While a tap's flip is pending or running, the waiting card built by
					// getReadyToRotation is already in place. This state, including its Action, is
					// then dropped so the area is not rebuilt mid-flip.
					mAdvanceLinear.setVisibility(View.VISIBLE);
					// 显示统计结果
					if (isAnimationRolling) {
						break;
					}
					setWaitingInvisible();
					mAction = (Action) msg.obj;
					showFuncButton(false);
					showShareButton(false);
					handleComment();
					optionLayout.removeAllViews();
					// Type "0" gets the waiting card and type "1" the timer card; any other type
					// leaves the area empty.
					if ("0".equals(mAction.type)) {
						WaitResultView waitResultView = new WaitResultView(ActionActivity.this);
						optionLayout.addView(waitResultView.getView());
					} else if ("1".equals(mAction.type)) {
						TimerView timerView = new TimerView(ActionActivity.this);
						optionLayout.addView(timerView.getView());
					}
					isConsequent = true;
					break;
				case ACTION_ACTIVITY_STATE_RESULT:
					mAdvanceLinear.setVisibility(View.VISIBLE);
					setWaitingInvisible();
					mAction = (Action) msg.obj;
					showFuncButton(false);
					showShareButton(true);
					handleComment();
					// With isConsequent set, the current area is snapshotted first, which also
					// builds a waiting card that is removed just below. applyRotation can then
					// flip from the old content to the result card.
					if (isConsequent) {
						getReadyToRotation(ACTION_ACTIVITY_STATE_STATISTICS);
					}
					optionLayout.removeAllViews();
					ResultView resultView = new ResultView(ActionActivity.this);					
					// option_num chooses the score background through setOptionNum; more than four
					// options use the rectangular one.
					resultView.setOptionNum(Integer.parseInt(mAction.option_num));
					optionLayout.addView(resultView.getView());
					// Timer-type quizzes with display "1" close 6000 ms after the result.
					// sendMessageDelayed here is the handler's own.
					if ("1".equals(mAction.type) && mAction.display != null && mAction.display.equals("1")) {
						Message m = new Message();
						m.what = FINISH_ACTIVITY;
						sendMessageDelayed(m, 6000);
					}
					if (isConsequent) {
						applyRotation();
						playSound(ANIMATION_SOUND);
					}
					isConsequent = true;
					break;
				case ACTION_ACTIVITY_STATE_STATISTICS_AFTER_RESULT:
					mAdvanceLinear.setVisibility(View.VISIBLE);
					setWaitingInvisible();
					// 显示中奖结果后的统计结果
					mAction = (Action) msg.obj;
					showFuncButton(false);
					showShareButton(true);
					handleComment();
					// A non-empty percent replaces the title, and any comment that was flipping is
					// hidden.
					if (mAction.percent != null && mAction.percent.length() > 0) {
						mCommentFlipper.setVisibility(View.GONE);
						linkName.setVisibility(View.VISIBLE);
						linkName.setText(mAction.percent);
					}
					// Only type "0" replaces the result with statistics and flips; other types
					// keep the result card.
					if (isConsequent && "0".equals(mAction.type)) {
						getReadyToRotation(ACTION_ACTIVITY_STATE_STATISTICS);
					}
					if ("0".equals(mAction.type)) {
						optionLayout.removeAllViews();
						optionLayout.addView(getOptionOrStatisticsView(false));
						if (mAction.display != null && mAction.display.equals("1")) {
							Message m = new Message();
							m.what = FINISH_ACTIVITY;
							sendMessageDelayed(m, 6000);
						}
					}
					if (isConsequent && "0".equals(mAction.type)) {
						applyRotation();
						playSound(ANIMATION_SOUND);
					}
					// Cleared so that later result or statistics states do not flip until an
					// option state sets it again.
					isConsequent = false;
					break;
				case ACTION_ACTIVITY_STATE_RANK:
					setWaitingInvisible();
					mAction = (Action) msg.obj;
					showFuncButton(false);
					showShareButton(false);
					Console.e(TAG, "showRank");
					showRank();
					break;
				case H_ERROR_ACTION:
					setWaitingInvisible();
					// The error view is clickable and reloads the Action through onClick.
					mActionErrorInfo.setVisibility(View.VISIBLE);
					break;
				case FINISH_ACTIVITY:
					setResult(3012);
					finish();
					break;
				case H_FINISH_ADVANCE_TIP:
					mAdvanceTips.setVisibility(View.GONE);
					break;
				// sendLog2MiaoZhen drops this enter event while isSetAd is still false, and
				// H_LOAD_IMAGE sends it later in that case. Either arrival order therefore yields
				// one enter event.
				case H_GET_COLUMN_INFO:
					ColumnNameTimeInfo columnInfo = (ColumnNameTimeInfo) msg.obj;
					mColumnName = columnInfo.columnName;
					mColumnPlayTime = columnInfo.startTime;
					Console.d(TAG, "mColumnName = " + mColumnName + ",time = " + mColumnPlayTime);
					sendLog2MiaoZhen("用户进入");
					break;
				case H_UPDATE_TIME:
					// Updates the countdown of the current TimerView; obj is shown as text, and
					// nothing changes while no visible timer exists.
					if (mTimerText != null && mTimerText.getVisibility() == View.VISIBLE) {
						mTimerText.setText("" + msg.obj);
					}
					break;
				case ACTION_ACTIVITY_STATE_RULE:
					setWaitingInvisible();
					Console.e(TAG, "ACTION_STATE_RULE");
					mAction = (Action) msg.obj;
					showFuncButton(false);
					showShareButton(false);
					handleComment();
					showRuleView();
					break;
				case H_LOG_SINA_SEARCH:
					String tip = (String) msg.obj;
					// Opens the share dialog with the text carried in obj; H_LOG_SINA_SEARCH2 uses
					// the default mShareText instead.
					sendShare(tip,"text/plain","");			
					break;
				case H_LOG_SINA_SEARCH2:
					sendShare(mShareText,"text/plain","");
					break;					
				case H_LOAD_IMAGE:
					adImageDir = (String) msg.obj;
					boolean isFirstAd = !isSetAd;
					isSetAd = true;
					// The column info may have come first; its enter event was held back then.
					if (isFirstAd && mColumnName != null) {
						sendLog2MiaoZhen("用户进入");
					}
					// Tries the memory cache first, then templet_tile.png and templet_icon.png
					// under adImageDir. A bitmap that is found goes back into the cache and is
					// applied; the tile repeats across the main layout.
					Bitmap b = ActionPreloadData.getInstance().getTileBitmap(mActiveId);
					Bitmap iconBitmap = ActionPreloadData.getInstance().getIconBitmap(mActiveId);
					if(b == null){
						Console.e(TAG, "we need getImageFromFiles " + adImageDir + "templet_tile.png");
						b = getImageFromFiles(adImageDir + "templet_tile.png");
					}
					if(iconBitmap == null){
						Console.e(TAG, "we need getImageFromFiles " + adImageDir + "templet_icon.png");
						iconBitmap = getImageFromFiles(adImageDir + "templet_icon.png");					
					}
					if(b != null){
						ActionPreloadData.getInstance().setTileBitmap(mActiveId, b);
						mainLayout.setBackgroundDrawable(ContextUtil.getRepeatBg(ActionActivity.this, b));
					}
					if(iconBitmap != null){
						ActionPreloadData.getInstance().setIconBitmap(mActiveId, iconBitmap);
						imageViewIcon.setImageBitmap(iconBitmap);
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Row model for ListOptionsView. name holds the option text or a rate with %, score holds the
	 * points text or statistics content, and optionState is a code for Holder.setState.
	 */
	class Option {
		public String name;
		public String score;
		public int optionState;

		public Option(String name, String score, int optionState) {
			this.name = name;
			this.score = score;
			this.optionState = optionState;
		}
	}

	/**
	 * Contract for the option area builders: getOptionView fills in option_list before a choice
	 * and getStatisticsView fills in stat_list after it. getOptionOrStatisticsView picks the
	 * builder by count.
	 */
	public interface ActionOptionListener {
		public View getOptionView();
		public View getStatisticsView();
	}

	/**
	 * Card for a single option. It shows an optional score line, the option text, its points and
	 * the remaining tries.
	 */
	class OneOptionView extends View implements ActionOptionListener {
		private View view;
		private RelativeLayout mainLayout;
		private RelativeLayout optionLayout;
		private TextView firstTxt;
		private TextView secondTxt;
		private TextView mainTxt;
		private TextView winScore;
		private ImageView selector;
		private TextView limitNum;
		private TextView timer;
		private Context mContext;

		public OneOptionView(Context context) {
			super(context);
			mContext = context;
			init();
		}

		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.one_option_view, null);
			mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
			optionLayout = (RelativeLayout) view.findViewById(R.id.option_layout);
			firstTxt = (TextView) view.findViewById(R.id.first_txt);
			secondTxt = (TextView) view.findViewById(R.id.second_txt);
			mainTxt = (TextView) view.findViewById(R.id.main_txt);
			winScore = (TextView) view.findViewById(R.id.win_score);
			limitNum = (TextView) view.findViewById(R.id.limit_num);
			timer = (TextView) view.findViewById(R.id.timer);
			selector = (ImageView) view.findViewById(R.id.selector);
			// One tap commits the choice. Unlike the multi-option views it does not flip; it swaps
			// the score texts for the timer in place and disables itself.
			optionLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(CLICK_SOUND);
					selector.setImageResource(R.drawable.button_selected);
					firstTxt.setVisibility(View.INVISIBLE);
					secondTxt.setVisibility(View.INVISIBLE);
					timer.setVisibility(View.VISIBLE);
					optionLayout.setClickable(false);
					mInteractionService.isAdvance = getRisk();
					mInteractionService.handleClick(0);
					mSelectID = 0;
				}
			});
			setBgAndAd(false);
		}

		public View getOptionView() {
			// The score and name lines appear only when score_list has exactly two entries. For
			// example, scores 2 and 1 give "2  :  1", and the names are cut to five chars around
			// VS.
			if (mAction.score_list != null && mAction.score_list.size() == 2) {

				if (mAction.score_list.get(0).score != null && mAction.score_list.get(0).score.length() > 0) {
					firstTxt.setText(mAction.score_list.get(0).score + "  :  " + mAction.score_list.get(1).score);
				}
				if (mAction.score_list.get(0).name != null && mAction.score_list.get(0).name.length() > 0) {
					secondTxt.setText(getShortName(mAction.score_list.get(0).name) + "  VS  "
							+ getShortName(mAction.score_list.get(1).name));
				}
			}
			if (mAction.option_list != null && mAction.option_list.size() == 1) {
				mainTxt.setText(mAction.option_list.get(0).content);
				winScore.setText("可得" + mAction.option_list.get(0).score + "积分");
			}
			try {
				// A count of zero or less makes the card unclickable. A non-numeric limit_num is
				// logged, and the card stays clickable with the layout's default text.
				int num = Integer.parseInt(mAction.limit_num);
				if (num > 0) {
					limitNum.setText("您还有" + mAction.limit_num + "次机会");
				} else {
					optionLayout.setClickable(false);
					limitNum.setText("您还有0次机会");
				}
			} catch (Exception e) {
				Console.printStackTrace(e);
			}
			return view;
		}

		public View getStatisticsView() {
			return null;
		}
	}

	/**
	 * Two-option layout whose images switch to a selected drawable on tap and to a selected or
	 * black drawable for statistics.
	 */
	class TwoOptionsView extends View implements ActionOptionListener {
		private View view;
		private LinearLayout option1, option2;
		private TextView content1, content2;
		private TextView score1, score2;
		private ImageView image1, image2;
		private Context mContext;

		public TwoOptionsView(Context context) {
			super(context);
			mContext = context;
			init();
		}

		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.two_options_view, null);
			content1 = (TextView) view.findViewById(R.id.content_1);
			content2 = (TextView) view.findViewById(R.id.content_2);
			score1 = (TextView) view.findViewById(R.id.score_1);
			score2 = (TextView) view.findViewById(R.id.score_2);
			option1 = (LinearLayout) view.findViewById(R.id.option_1);
			option2 = (LinearLayout) view.findViewById(R.id.option_2);
			image1 = (ImageView) view.findViewById(R.id.image_1);
			image2 = (ImageView) view.findViewById(R.id.image_2);
			option1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					image1.setBackgroundResource(R.drawable.option_2_1_1_selected);
					handleOptionClick(0);
				}
			});
			option2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					image2.setBackgroundResource(R.drawable.option_2_1_2_selected);
					handleOptionClick(1);
				}
			});
			setBgAndAd(false);
		}
		
		// 获取是否为风险模式交由activity处理
		public void handleOptionClick(int index) {
			// Order matters here. Clicks are disabled first so a second tap cannot send twice, and
			// isAdvance is set just before handleClick. mSelectID is stored before
			// getReadyToRotation builds the waiting card that reads it, and the snapshot must
			// exist before applyRotation flips from it.
			disableClick();
			mInteractionService.isAdvance = getRisk();
			mInteractionService.handleClick(index);
			mSelectID = index;
			getReadyToRotation(ACTION_ACTIVITY_STATE_STATISTICS);
			applyRotation();
			playSound(ANIMATION_SOUND);
		}

		public void disableClick() {
			option1.setClickable(false);
			option2.setClickable(false);
		}

		public View getOptionView() {
			if (mAction.option_list != null && mAction.option_list.size() == 2) {
				// Both option texts fit into the doubled width, while the statistics rates use the
				// single width.
				mTextUtil.setTextFitSize(content1, mAction.option_list.get(0).content, textDoubleWidth);
				mTextUtil.setTextFitSize(content2, mAction.option_list.get(1).content, textDoubleWidth);
				score2.setText(mAction.option_list.get(1).score + "积分");
				score1.setText(mAction.option_list.get(0).score + "积分");
				score1.setTextColor(getResources().getColor(R.color.text_orange));
				score2.setTextColor(getResources().getColor(R.color.text_orange));
			}
			return view;
		}

		public View getStatisticsView() {
			disableClick();
			// Only the first entry's answer is checked. When it is "1" the first option is
			// highlighted, otherwise the second, whatever its own answer.
			if (mAction.stat_list != null && mAction.stat_list.size() == 2) {
				mTextUtil.setTextFitSize(content1, mAction.stat_list.get(0).rate + "%", textWidth);
				score1.setText(mAction.stat_list.get(0).content);
				if ("1".equals(mAction.stat_list.get(0).answer)) {
					image1.setBackgroundResource(R.drawable.option_2_1_1_selected);
					image2.setBackgroundResource(R.drawable.option_2_1_2_normal_black);
					content1.setTextColor(Color.BLACK);
					content2.setTextColor(Color.WHITE);
					score1.setTextColor(Color.BLACK);
					score2.setTextColor(Color.WHITE);
				} else {
					image2.setBackgroundResource(R.drawable.option_2_1_2_selected);
					image1.setBackgroundResource(R.drawable.option_2_1_1_normal_black);
					content2.setTextColor(Color.BLACK);
					content1.setTextColor(Color.WHITE);
					score2.setTextColor(Color.BLACK);
					score1.setTextColor(Color.WHITE);
				}
				mTextUtil.setTextFitSize(content2, mAction.stat_list.get(1).rate + "%", textWidth);
				score2.setText(mAction.stat_list.get(1).content);
			}
			return view;
		}
	}

	/**
	 * Three-option layout; same tap and flip sequence as the two-option view.
	 */
	class ThreeOptionsView extends View implements ActionOptionListener {
		private View view;
		private LinearLayout option1, option2, option3;
		private TextView content1, content2, content3;
		private TextView score1, score2, score3;
		private ImageView image1, image2, image3;
		private Context mContext;

		public ThreeOptionsView(Context context) {
			super(context);
			mContext = context;
			init();
		}

		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.three_options_view, null);
			content1 = (TextView) view.findViewById(R.id.content_1);
			content2 = (TextView) view.findViewById(R.id.content_2);
			content3 = (TextView) view.findViewById(R.id.content_3);
			score1 = (TextView) view.findViewById(R.id.score_1);
			score2 = (TextView) view.findViewById(R.id.score_2);
			score3 = (TextView) view.findViewById(R.id.score_3);
			option1 = (LinearLayout) view.findViewById(R.id.option_1);
			option2 = (LinearLayout) view.findViewById(R.id.option_2);
			option3 = (LinearLayout) view.findViewById(R.id.option_3);
			image1 = (ImageView) view.findViewById(R.id.image_1);
			image2 = (ImageView) view.findViewById(R.id.image_2);
			image3 = (ImageView) view.findViewById(R.id.image_3);
			option1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					image1.setBackgroundResource(R.drawable.option_3_1_1_selected);
					handleOptionClick(0);
				}
			});
			option2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					image2.setBackgroundResource(R.drawable.option_3_1_2_selected);
					handleOptionClick(1);
				}
			});
			option3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					image3.setBackgroundResource(R.drawable.option_3_1_3_selected);
					handleOptionClick(2);
				}
			});
			setBgAndAd(false);
		}

		public void handleOptionClick(int index) {
			disableClick();
			mInteractionService.isAdvance = getRisk();
			mInteractionService.handleClick(index);
			mSelectID = index;
			getReadyToRotation(ACTION_ACTIVITY_STATE_STATISTICS);
			applyRotation();
			playSound(ANIMATION_SOUND);
		}

		public void disableClick() {
			option1.setClickable(false);
			option2.setClickable(false);
			option3.setClickable(false);
		}

		public View getOptionView() {
			if (mAction.option_list != null && mAction.option_list.size() == 3) {
				mTextUtil.setTextFitSize(content1, mAction.option_list.get(0).content, textWidth);
				score1.setText(mAction.option_list.get(0).score + "积分");
				score1.setTextColor(getResources().getColor(R.color.text_orange));

				mTextUtil.setTextFitSize(content2, mAction.option_list.get(1).content, textWidth);
				score2.setText(mAction.option_list.get(1).score + "积分");
				score2.setTextColor(getResources().getColor(R.color.text_orange));

				mTextUtil.setTextFitSize(content3, mAction.option_list.get(2).content, textWidth);
				score3.setText(mAction.option_list.get(2).score + "积分");
				score3.setTextColor(getResources().getColor(R.color.text_orange));
			}
			return view;
		}

		public View getStatisticsView() {
			disableClick();
			// Each entry is highlighted on its own answer: "1" gives the selected image with black
			// text, anything else the black image with white text.
			if (mAction.stat_list != null && mAction.stat_list.size() == 3) {
				mTextUtil.setTextFitSize(content1, mAction.stat_list.get(0).rate + "%", textWidth);
				score1.setText(mAction.stat_list.get(0).content);
				if ("1".equals(mAction.stat_list.get(0).answer)) {
					image1.setBackgroundResource(R.drawable.option_3_1_1_selected);
					content1.setTextColor(Color.BLACK);
					score1.setTextColor(Color.BLACK);
				} else {
					image1.setBackgroundResource(R.drawable.option_3_1_1_normal_black);
					content1.setTextColor(Color.WHITE);
					score1.setTextColor(Color.WHITE);
				}
				mTextUtil.setTextFitSize(content2, mAction.stat_list.get(1).rate + "%", textWidth);
				score2.setText(mAction.stat_list.get(1).content);
				if ("1".equals(mAction.stat_list.get(1).answer)) {
					image2.setBackgroundResource(R.drawable.option_3_1_2_selected);
					content2.setTextColor(Color.BLACK);
					score2.setTextColor(Color.BLACK);
				} else {
					image2.setBackgroundResource(R.drawable.option_3_1_2_normal_black);
					content2.setTextColor(Color.WHITE);
					score2.setTextColor(Color.WHITE);
				}
				mTextUtil.setTextFitSize(content3, mAction.stat_list.get(2).rate + "%", textWidth);
				score3.setText(mAction.stat_list.get(2).content);
				if ("1".equals(mAction.stat_list.get(2).answer)) {
					image3.setBackgroundResource(R.drawable.option_3_1_3_selected);
					content3.setTextColor(Color.BLACK);
					score3.setTextColor(Color.BLACK);
				} else {
					image3.setBackgroundResource(R.drawable.option_3_1_3_normal_black);
					content3.setTextColor(Color.WHITE);
					score3.setTextColor(Color.WHITE);
				}
			}
			return view;
		}
	}
	
	/**
	 * Four-option layout; same tap and flip sequence and per-entry highlighting as the
	 * three-option view.
	 */
	class FourOptionsView extends View implements ActionOptionListener {
		private View view;
		private RelativeLayout mainLayout;
		private LinearLayout option1, option2, option3, option4;
		private TextView content1, content2, content3, content4;
		private TextView score1, score2, score3, score4;
		private ImageView image1, image2, image3, image4;
		private Context mContext;

		public FourOptionsView(Context context) {
			super(context);
			mContext = context;
			init();
		}

		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.four_options_view, null);
			mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
			content1 = (TextView) view.findViewById(R.id.content_1);
			content2 = (TextView) view.findViewById(R.id.content_2);
			content3 = (TextView) view.findViewById(R.id.content_3);
			content4 = (TextView) view.findViewById(R.id.content_4);
			score1 = (TextView) view.findViewById(R.id.score_1);
			score2 = (TextView) view.findViewById(R.id.score_2);
			score3 = (TextView) view.findViewById(R.id.score_3);
			score4 = (TextView) view.findViewById(R.id.score_4);
			option1 = (LinearLayout) view.findViewById(R.id.option_1);
			option2 = (LinearLayout) view.findViewById(R.id.option_2);
			option3 = (LinearLayout) view.findViewById(R.id.option_3);
			option4 = (LinearLayout) view.findViewById(R.id.option_4);
			image1 = (ImageView) view.findViewById(R.id.image_1);
			image2 = (ImageView) view.findViewById(R.id.image_2);
			image3 = (ImageView) view.findViewById(R.id.image_3);
			image4 = (ImageView) view.findViewById(R.id.image_4);
			option1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					image1.setBackgroundResource(R.drawable.option_4_1_1_selected);
					handleOptionClick(0);
				}
			});
			option2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					image2.setBackgroundResource(R.drawable.option_4_1_2_selected);
					handleOptionClick(1);
				}
			});
			option3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					image3.setBackgroundResource(R.drawable.option_4_1_3_selected);
					handleOptionClick(2);
				}
			});
			option4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					image4.setBackgroundResource(R.drawable.option_4_1_4_selected);
					handleOptionClick(3);
				}
			});
			setBgAndAd(false);
		}

		public void handleOptionClick(int index) {
			disableClick();
			mInteractionService.isAdvance = getRisk();
			mInteractionService.handleClick(index);
			mSelectID = index;
			getReadyToRotation(ACTION_ACTIVITY_STATE_STATISTICS);
			applyRotation();
			playSound(ANIMATION_SOUND);
		}

		public void disableClick() {
			option1.setClickable(false);
			option2.setClickable(false);
			option3.setClickable(false);
			option4.setClickable(false);
		}

		public View getOptionView() {
			if (mAction.option_list != null && mAction.option_list.size() == 4) {
				mTextUtil.setTextFitSize(content1, mAction.option_list.get(0).content, textWidth);
				score1.setText(mAction.option_list.get(0).score + "积分");
				score1.setTextColor(getResources().getColor(R.color.text_orange));

				mTextUtil.setTextFitSize(content2, mAction.option_list.get(1).content, textWidth);
				score2.setText(mAction.option_list.get(1).score + "积分");
				score2.setTextColor(getResources().getColor(R.color.text_orange));

				mTextUtil.setTextFitSize(content3, mAction.option_list.get(2).content, textWidth);
				score3.setText(mAction.option_list.get(2).score + "积分");
				score3.setTextColor(getResources().getColor(R.color.text_orange));

				mTextUtil.setTextFitSize(content4, mAction.option_list.get(3).content, textWidth);
				score4.setText(mAction.option_list.get(3).score + "积分");
				score4.setTextColor(getResources().getColor(R.color.text_orange));
			}
			return view;
		}

		public View getStatisticsView() {
			disableClick();
			if (mAction.stat_list != null && mAction.stat_list.size() == 4) {
				mTextUtil.setTextFitSize(content1, mAction.stat_list.get(0).rate + "%", textWidth);
				score1.setText(mAction.stat_list.get(0).content);
				if ("1".equals(mAction.stat_list.get(0).answer)) {
					image1.setBackgroundResource(R.drawable.option_4_1_1_selected);
					content1.setTextColor(Color.BLACK);
					score1.setTextColor(Color.BLACK);
				} else {
					image1.setBackgroundResource(R.drawable.option_4_1_1_normal_black);
					content1.setTextColor(Color.WHITE);
					score1.setTextColor(Color.WHITE);
				}
				mTextUtil.setTextFitSize(content2, mAction.stat_list.get(1).rate + "%", textWidth);
				score2.setText(mAction.stat_list.get(1).content);
				if ("1".equals(mAction.stat_list.get(1).answer)) {
					image2.setBackgroundResource(R.drawable.option_4_1_2_selected);
					content2.setTextColor(Color.BLACK);
					score2.setTextColor(Color.BLACK);
				} else {
					image2.setBackgroundResource(R.drawable.option_4_1_2_normal_black);
					content2.setTextColor(Color.WHITE);
					score2.setTextColor(Color.WHITE);
				}
				mTextUtil.setTextFitSize(content3, mAction.stat_list.get(2).rate + "%", textWidth);
				score3.setText(mAction.stat_list.get(2).content);
				if ("1".equals(mAction.stat_list.get(2).answer)) {
					image3.setBackgroundResource(R.drawable.option_4_1_3_selected);
					content3.setTextColor(Color.BLACK);
					score3.setTextColor(Color.BLACK);
				} else {
					image3.setBackgroundResource(R.drawable.option_4_1_3_normal_black);
					content3.setTextColor(Color.WHITE);
					score3.setTextColor(Color.WHITE);
				}
				mTextUtil.setTextFitSize(content4, mAction.stat_list.get(3).rate + "%", textWidth);
				score4.setText(mAction.stat_list.get(3).content);
				if ("1".equals(mAction.stat_list.get(3).answer)) {
					image4.setBackgroundResource(R.drawable.option_4_1_4_selected);
					content4.setTextColor(Color.BLACK);
					score4.setTextColor(Color.BLACK);
				} else {
					image4.setBackgroundResource(R.drawable.option_4_1_4_normal_black);
					content4.setTextColor(Color.WHITE);
					score4.setTextColor(Color.WHITE);
				}
			}
			return view;
		}
	}
	
	/**
	 * Five options drawn with OptionView cells. State 0 is the normal look, 1 marks the tapped
	 * cell, and the statistics use the 2 or 3 codes from getOptionStat.
	 */
	class FiveOptionsView extends View implements ActionOptionListener {
		private View view;
		private OptionView option1, option2, option3, option4, option5;
		private Context mContext;

		public FiveOptionsView(Context context) {
			super(context);
			mContext = context;
			init();
		}

		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.five_options_view, null);
			option1 = (OptionView) view.findViewById(R.id.option_1);
			option2 = (OptionView) view.findViewById(R.id.option_2);
			option3 = (OptionView) view.findViewById(R.id.option_3);
			option4 = (OptionView) view.findViewById(R.id.option_4);
			option5 = (OptionView) view.findViewById(R.id.option_5);
			option1.setState(0);
			option2.setState(0);
			option3.setState(0);
			option4.setState(0);
			option5.setState(0);
			option1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option1.setState(1);
					handleOptionClick(0);
				}
			});
			option2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option2.setState(1);
					handleOptionClick(1);
				}
			});
			option3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option3.setState(1);
					handleOptionClick(2);
				}
			});
			option4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option4.setState(1);
					handleOptionClick(3);
				}
			});
			option5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option5.setState(1);
					handleOptionClick(4);
				}
			});
			setBgAndAd(false);
		}

		public void handleOptionClick(int index) {
			disableClick();
			mInteractionService.isAdvance = getRisk();				
			mInteractionService.handleClick(index);
			mSelectID = index;
			getReadyToRotation(ACTION_ACTIVITY_STATE_STATISTICS);
			applyRotation();
			playSound(ANIMATION_SOUND);
		}

		public void disableClick() {
			option1.setClickable(false);
			option2.setClickable(false);
			option3.setClickable(false);
			option4.setClickable(false);
			option5.setClickable(false);
		}

		public View getOptionView() {
			if (mAction.option_list != null && mAction.option_list.size() == 5) {
				// The first slot fits its text into the doubled width and the other four into the
				// single width, both before and after the choice.
				option1.setOptionName(mAction.option_list.get(0).content, textDoubleWidth);
				option1.setOptionScore(mAction.option_list.get(0).score + "积分");
				option2.setOptionName(mAction.option_list.get(1).content, textWidth);
				option2.setOptionScore(mAction.option_list.get(1).score + "积分");
				option3.setOptionName(mAction.option_list.get(2).content, textWidth);
				option3.setOptionScore(mAction.option_list.get(2).score + "积分");
				option4.setOptionName(mAction.option_list.get(3).content, textWidth);
				option4.setOptionScore(mAction.option_list.get(3).score + "积分");
				option5.setOptionName(mAction.option_list.get(4).content, textWidth);
				option5.setOptionScore(mAction.option_list.get(4).score + "积分");
			}
			return view;
		}

		public View getStatisticsView() {
			disableClick();
			if (mAction.stat_list != null && mAction.stat_list.size() == 5) {
				option1.setOptionName(mAction.stat_list.get(0).rate + "%", textDoubleWidth);
				option1.setOptionScore(mAction.stat_list.get(0).content);
				option1.setState(getOptionStat(0));
				option2.setOptionName(mAction.stat_list.get(1).rate + "%", textWidth);
				option2.setOptionScore(mAction.stat_list.get(1).content);
				option2.setState(getOptionStat(1));
				option3.setOptionName(mAction.stat_list.get(2).rate + "%", textWidth);
				option3.setOptionScore(mAction.stat_list.get(2).content);
				option3.setState(getOptionStat(2));
				option4.setOptionName(mAction.stat_list.get(3).rate + "%", textWidth);
				option4.setOptionScore(mAction.stat_list.get(3).content);
				option4.setState(getOptionStat(3));
				option5.setOptionName(mAction.stat_list.get(4).rate + "%", textWidth);
				option5.setOptionScore(mAction.stat_list.get(4).content);
				option5.setState(getOptionStat(4));
			}
			return view;
		}
	}
	
	/**
	 * Six OptionView cells, all fitted to the single width; same tap and statistics handling as
	 * the five-option view.
	 */
	class SixOptionsView extends View implements ActionOptionListener {
		private View view;
		private OptionView option1, option2, option3, option4, option5, option6;
		private Context mContext;

		public SixOptionsView(Context context) {
			super(context);
			mContext = context;
			init();
		}

		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.six_options_view, null);
			option1 = (OptionView) view.findViewById(R.id.option_1);
			option2 = (OptionView) view.findViewById(R.id.option_2);
			option3 = (OptionView) view.findViewById(R.id.option_3);
			option4 = (OptionView) view.findViewById(R.id.option_4);
			option5 = (OptionView) view.findViewById(R.id.option_5);
			option6 = (OptionView) view.findViewById(R.id.option_6);
			option1.setState(0);
			option2.setState(0);
			option3.setState(0);
			option4.setState(0);
			option5.setState(0);
			option6.setState(0);
			option1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option1.setState(1);
					handleOptionClick(0);
				}
			});
			option2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option2.setState(1);
					handleOptionClick(1);
				}
			});
			option3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option3.setState(1);
					handleOptionClick(2);
				}
			});
			option4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option4.setState(1);
					handleOptionClick(3);
				}
			});
			option5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option5.setState(1);
					handleOptionClick(4);
				}
			});
			option6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option6.setState(1);
					handleOptionClick(5);
				}
			});
			setBgAndAd(false);
		}

		public void handleOptionClick(int index) {
			disableClick();
			mInteractionService.isAdvance = getRisk();				
			mInteractionService.handleClick(index);
			mSelectID = index;
			getReadyToRotation(ACTION_ACTIVITY_STATE_STATISTICS);
			applyRotation();
			playSound(ANIMATION_SOUND);
		}

		public void disableClick() {
			option1.setClickable(false);
			option2.setClickable(false);
			option3.setClickable(false);
			option4.setClickable(false);
			option5.setClickable(false);
			option6.setClickable(false);
		}

		public View getOptionView() {
			if (mAction.option_list != null && mAction.option_list.size() == 6) {
				option1.setOptionName(mAction.option_list.get(0).content, textWidth);
				option1.setOptionScore(mAction.option_list.get(0).score + "积分");
				option2.setOptionName(mAction.option_list.get(1).content, textWidth);
				option2.setOptionScore(mAction.option_list.get(1).score + "积分");
				option3.setOptionName(mAction.option_list.get(2).content, textWidth);
				option3.setOptionScore(mAction.option_list.get(2).score + "积分");
				option4.setOptionName(mAction.option_list.get(3).content, textWidth);
				option4.setOptionScore(mAction.option_list.get(3).score + "积分");
				option5.setOptionName(mAction.option_list.get(4).content, textWidth);
				option5.setOptionScore(mAction.option_list.get(4).score + "积分");
				option6.setOptionName(mAction.option_list.get(5).content, textWidth);
				option6.setOptionScore(mAction.option_list.get(5).score + "积分");
			}
			return view;
		}

		public View getStatisticsView() {
			disableClick();
			if (mAction.stat_list != null && mAction.stat_list.size() == 6) {
				option1.setOptionName(mAction.stat_list.get(0).rate + "%", textWidth);
				option1.setOptionScore(mAction.stat_list.get(0).content);
				option1.setState(getOptionStat(0));
				option2.setOptionName(mAction.stat_list.get(1).rate + "%", textWidth);
				option2.setOptionScore(mAction.stat_list.get(1).content);
				option2.setState(getOptionStat(1));
				option3.setOptionName(mAction.stat_list.get(2).rate + "%", textWidth);
				option3.setOptionScore(mAction.stat_list.get(2).content);
				option3.setState(getOptionStat(2));
				option4.setOptionName(mAction.stat_list.get(3).rate + "%", textWidth);
				option4.setOptionScore(mAction.stat_list.get(3).content);
				option4.setState(getOptionStat(3));
				option5.setOptionName(mAction.stat_list.get(4).rate + "%", textWidth);
				option5.setOptionScore(mAction.stat_list.get(4).content);
				option5.setState(getOptionStat(4));
				option6.setOptionName(mAction.stat_list.get(5).rate + "%", textWidth);
				option6.setOptionScore(mAction.stat_list.get(5).content);
				option6.setState(getOptionStat(5));
			}
			return view;
		}
	}
	
	/**
	 * Seven OptionView cells; as with five options, only the first slot uses the doubled width.
	 */
	class SevenOptionsView extends View implements ActionOptionListener {
		private View view;
		private OptionView option1, option2, option3, option4, option5, option6, option7;
		private Context mContext;

		public SevenOptionsView(Context context) {
			super(context);
			mContext = context;
			init();
		}

		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.seven_options_view, null);
			option1 = (OptionView) view.findViewById(R.id.option_1);
			option2 = (OptionView) view.findViewById(R.id.option_2);
			option3 = (OptionView) view.findViewById(R.id.option_3);
			option4 = (OptionView) view.findViewById(R.id.option_4);
			option5 = (OptionView) view.findViewById(R.id.option_5);
			option6 = (OptionView) view.findViewById(R.id.option_6);
			option7 = (OptionView) view.findViewById(R.id.option_7);
			option1.setState(0);
			option2.setState(0);
			option3.setState(0);
			option4.setState(0);
			option5.setState(0);
			option6.setState(0);
			option7.setState(0);
			option1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option1.setState(1);
					handleOptionClick(0);
				}
			});
			option2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option2.setState(1);
					handleOptionClick(1);
				}
			});
			option3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option3.setState(1);
					handleOptionClick(2);
				}
			});
			option4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option4.setState(1);
					handleOptionClick(3);
				}
			});
			option5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option5.setState(1);
					handleOptionClick(4);
				}
			});
			option6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option6.setState(1);
					handleOptionClick(5);
				}
			});
			option7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option7.setState(1);
					handleOptionClick(6);
				}
			});
			setBgAndAd(false);
		}

		public View getView() {
			return view;
		}

		public void handleOptionClick(int index) {
			disableClick();
			mInteractionService.isAdvance = getRisk();				
			mInteractionService.handleClick(index);
			mSelectID = index;
			getReadyToRotation(ACTION_ACTIVITY_STATE_STATISTICS);
			applyRotation();
			playSound(ANIMATION_SOUND);
		}

		public void disableClick() {
			option1.setClickable(false);
			option2.setClickable(false);
			option3.setClickable(false);
			option4.setClickable(false);
			option5.setClickable(false);
			option6.setClickable(false);
			option7.setClickable(false);
		}

		public View getOptionView() {
			if (mAction.option_list != null && mAction.option_list.size() == 7) {
				option1.setOptionName(mAction.option_list.get(0).content, textDoubleWidth);
				option1.setOptionScore(mAction.option_list.get(0).score + "积分");
				option2.setOptionName(mAction.option_list.get(1).content, textWidth);
				option2.setOptionScore(mAction.option_list.get(1).score + "积分");
				option3.setOptionName(mAction.option_list.get(2).content, textWidth);
				option3.setOptionScore(mAction.option_list.get(2).score + "积分");
				option4.setOptionName(mAction.option_list.get(3).content, textWidth);
				option4.setOptionScore(mAction.option_list.get(3).score + "积分");
				option5.setOptionName(mAction.option_list.get(4).content, textWidth);
				option5.setOptionScore(mAction.option_list.get(4).score + "积分");
				option6.setOptionName(mAction.option_list.get(5).content, textWidth);
				option6.setOptionScore(mAction.option_list.get(5).score + "积分");
				option7.setOptionName(mAction.option_list.get(6).content, textWidth);
				option7.setOptionScore(mAction.option_list.get(6).score + "积分");
			}
			return view;
		}

		public View getStatisticsView() {
			disableClick();
			if (mAction.stat_list != null && mAction.stat_list.size() == 7) {
				option1.setOptionName(mAction.stat_list.get(0).rate + "%", textDoubleWidth);
				option1.setOptionScore(mAction.stat_list.get(0).content);
				option1.setState(getOptionStat(0));
				option2.setOptionName(mAction.stat_list.get(1).rate + "%", textWidth);
				option2.setOptionScore(mAction.stat_list.get(1).content);
				option2.setState(getOptionStat(1));
				option3.setOptionName(mAction.stat_list.get(2).rate + "%", textWidth);
				option3.setOptionScore(mAction.stat_list.get(2).content);
				option3.setState(getOptionStat(2));
				option4.setOptionName(mAction.stat_list.get(3).rate + "%", textWidth);
				option4.setOptionScore(mAction.stat_list.get(3).content);
				option4.setState(getOptionStat(3));
				option5.setOptionName(mAction.stat_list.get(4).rate + "%", textWidth);
				option5.setOptionScore(mAction.stat_list.get(4).content);
				option5.setState(getOptionStat(4));
				option6.setOptionName(mAction.stat_list.get(5).rate + "%", textWidth);
				option6.setOptionScore(mAction.stat_list.get(5).content);
				option6.setState(getOptionStat(5));
				option7.setOptionName(mAction.stat_list.get(6).rate + "%", textWidth);
				option7.setOptionScore(mAction.stat_list.get(6).content);
				option7.setState(getOptionStat(6));
			}
			return view;
		}
	}
	
	/**
	 * Eight OptionView cells, all fitted to the single width. This is the largest fixed layout;
	 * more options use the list.
	 */
	class EightOptionsView extends View implements ActionOptionListener {
		private View view;
		private OptionView option1, option2, option3, option4, option5, option6, option7, option8;
		private Context mContext;

		public EightOptionsView(Context context) {
			super(context);
			mContext = context;
			init();
		}

		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.eight_options_view, null);
			option1 = (OptionView) view.findViewById(R.id.option_1);
			option2 = (OptionView) view.findViewById(R.id.option_2);
			option3 = (OptionView) view.findViewById(R.id.option_3);
			option4 = (OptionView) view.findViewById(R.id.option_4);
			option5 = (OptionView) view.findViewById(R.id.option_5);
			option6 = (OptionView) view.findViewById(R.id.option_6);
			option7 = (OptionView) view.findViewById(R.id.option_7);
			option8 = (OptionView) view.findViewById(R.id.option_8);
			option1.setState(0);
			option2.setState(0);
			option3.setState(0);
			option4.setState(0);
			option5.setState(0);
			option6.setState(0);
			option7.setState(0);
			option8.setState(0);
			option1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option1.setState(1);
					handleOptionClick(0);
				}
			});
			option2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option2.setState(1);
					handleOptionClick(1);
				}
			});
			option3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option3.setState(1);
					handleOptionClick(2);
				}
			});
			option4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option4.setState(1);
					handleOptionClick(3);
				}
			});
			option5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option5.setState(1);
					handleOptionClick(4);
				}
			});
			option6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option6.setState(1);
					handleOptionClick(5);
				}
			});
			option7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option7.setState(1);
					handleOptionClick(6);
				}
			});
			option8.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					option8.setState(1);
					handleOptionClick(7);
				}
			});
			setBgAndAd(false);
		}

		public void handleOptionClick(int index) {
			disableClick();
			mInteractionService.isAdvance = getRisk();				
			mInteractionService.handleClick(index);
			mSelectID = index;
			getReadyToRotation(ACTION_ACTIVITY_STATE_STATISTICS);
			applyRotation();
			playSound(ANIMATION_SOUND);
		}

		public void disableClick() {
			option1.setClickable(false);
			option2.setClickable(false);
			option3.setClickable(false);
			option4.setClickable(false);
			option5.setClickable(false);
			option6.setClickable(false);
			option7.setClickable(false);
			option8.setClickable(false);
		}

		public View getOptionView() {
			if (mAction.option_list != null && mAction.option_list.size() == 8) {
				option1.setOptionName(mAction.option_list.get(0).content, textWidth);
				option1.setOptionScore(mAction.option_list.get(0).score + "积分");
				option2.setOptionName(mAction.option_list.get(1).content, textWidth);
				option2.setOptionScore(mAction.option_list.get(1).score + "积分");
				option3.setOptionName(mAction.option_list.get(2).content, textWidth);
				option3.setOptionScore(mAction.option_list.get(2).score + "积分");
				option4.setOptionName(mAction.option_list.get(3).content, textWidth);
				option4.setOptionScore(mAction.option_list.get(3).score + "积分");
				option5.setOptionName(mAction.option_list.get(4).content, textWidth);
				option5.setOptionScore(mAction.option_list.get(4).score + "积分");
				option6.setOptionName(mAction.option_list.get(5).content, textWidth);
				option6.setOptionScore(mAction.option_list.get(5).score + "积分");
				option7.setOptionName(mAction.option_list.get(6).content, textWidth);
				option7.setOptionScore(mAction.option_list.get(6).score + "积分");
				option8.setOptionName(mAction.option_list.get(7).content, textWidth);
				option8.setOptionScore(mAction.option_list.get(7).score + "积分");
			}
			return view;
		}

		public View getStatisticsView() {
			disableClick();
			if (mAction.stat_list != null && mAction.stat_list.size() == 8) {
				option1.setOptionName(mAction.stat_list.get(0).rate + "%", textWidth);
				option1.setOptionScore(mAction.stat_list.get(0).content);
				option1.setState(getOptionStat(0));
				option2.setOptionName(mAction.stat_list.get(1).rate + "%", textWidth);
				option2.setOptionScore(mAction.stat_list.get(1).content);
				option2.setState(getOptionStat(1));
				option3.setOptionName(mAction.stat_list.get(2).rate + "%", textWidth);
				option3.setOptionScore(mAction.stat_list.get(2).content);
				option3.setState(getOptionStat(2));
				option4.setOptionName(mAction.stat_list.get(3).rate + "%", textWidth);
				option4.setOptionScore(mAction.stat_list.get(3).content);
				option4.setState(getOptionStat(3));
				option5.setOptionName(mAction.stat_list.get(4).rate + "%", textWidth);
				option5.setOptionScore(mAction.stat_list.get(4).content);
				option5.setState(getOptionStat(4));
				option6.setOptionName(mAction.stat_list.get(5).rate + "%", textWidth);
				option6.setOptionScore(mAction.stat_list.get(5).content);
				option6.setState(getOptionStat(5));
				option7.setOptionName(mAction.stat_list.get(6).rate + "%", textWidth);
				option7.setOptionScore(mAction.stat_list.get(6).content);
				option7.setState(getOptionStat(6));
				option8.setOptionName(mAction.stat_list.get(7).rate + "%", textWidth);
				option8.setOptionScore(mAction.stat_list.get(7).content);
				option8.setState(getOptionStat(7));
			}
			return view;
		}
	}

	/**
	 * Scrolling list for more than eight options. options is the same list object the adapter
	 * holds, so clearing and refilling it and then calling notifyDataSetChanged redraws the rows.
	 */
	class ListOptionsView extends View implements OnItemClickListener, ActionOptionListener {
		private View view;
		private ListView optionsList;
		private List<Option> options = new ArrayList<Option>();
		private OptionsListAdapter mAdapter;
		private List<com.ralrebex.hdty.model.Option> mOptionList = new ArrayList<com.ralrebex.hdty.model.Option>();
		private Context mContext;

		public ListOptionsView(Context context) {
			super(context);
			mContext = context;
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_options_view, null);
			optionsList = (ListView) view.findViewById(R.id.options_list);
			optionsList.setCacheColorHint(0);
            optionsList.setSelector(android.R.color.transparent);
			optionsList.setOnItemClickListener(this);
			mAdapter = new OptionsListAdapter(mContext, options);
			optionsList.setAdapter(mAdapter);
			setBgAndAd(false);
		}

		public View getView() {
			return view;
		}

		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			// The whole list is disabled so no second row can be sent; the steps after that follow
			// the same order as handleOptionClick in the fixed layouts.
			optionsList.setEnabled(false);
			options.get(position).optionState = 1;
			mAdapter.notifyDataSetChanged();
			mInteractionService.isAdvance = getRisk();				
			mInteractionService.handleClick(position);
			mSelectID = position;
			getReadyToRotation(ACTION_ACTIVITY_STATE_STATISTICS);
			applyRotation();
			playSound(ANIMATION_SOUND);
		}

		public View getOptionView() {
			// Rows are rebuilt only when option_list has more than eight entries; otherwise the
			// list keeps its current rows, which are empty for a new view.
			if (mAction.option_list != null && mAction.option_list.size() > 8) {
				mOptionList = mAction.option_list;
				options.clear();
				for (com.ralrebex.hdty.model.Option modelOption : mOptionList) {
					Option mOption = new Option(modelOption.content, modelOption.score + "积分", 0);
					options.add(mOption);
				}
			}
			mAdapter.notifyDataSetChanged();
			return view;
		}

		public View getStatisticsView() {
			optionsList.setEnabled(false);
			// Rebuilds every row as rate with %, content and a 2 or 3 state, so the right answer
			// shows highlighted.
			if (mAction.stat_list != null && mAction.stat_list.size() > 8) {
				options.clear();
				for (int n = 0; n < mAction.stat_list.size(); n++) {
					Option mOption = new Option(mAction.stat_list.get(n).rate + "%",
							mAction.stat_list.get(n).content, getOptionStat(n));
					options.add(mOption);
				}
			}
			mAdapter.notifyDataSetChanged();
			return view;
		}
	}

	/**
	 * Countdown card for timer-type quizzes, showing the points at stake and the remaining tries.
	 */
	class TimerView extends View {
		private View view;
		private TextView score;
		private TextView timer;
		private TextView limitNum;
		private Context mContext;

		public TimerView(Context context) {
			super(context);
			mContext = context;
			init();
		}

		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.action_timer, null);
			score = (TextView) view.findViewById(R.id.option_timer_score);
			timer = (TextView) view.findViewById(R.id.current_timer);
			limitNum = (TextView) view.findViewById(R.id.option_limitnum);
			// After the user's own tap, the points come from option_list at mSelectID; otherwise
			// the server's user_option_score is used. For example, isConsequent true, mSelectID 2
			// and score "50" at index 2 show 50 points, while mSelectID -1 with user_option_score
			// "30" shows 30.
			if ((!isConsequent || mSelectID < 0) && mAction.user_option_score != null && mAction.user_option_score.length() > 0) {
				score.setText("竞猜成功您将获得" + mAction.user_option_score + "积分");
			} else if (isConsequent && mSelectID >= 0 && mAction.option_list != null && mAction.option_list.size() > 0) {
				score.setText("竞猜成功您将获得" + mAction.option_list.get(mSelectID).score + "积分");
			}
			limitNum.setText("您还有" + mAction.limit_num + "次机会");
			// Registers this text as the target of H_UPDATE_TIME; each new TimerView takes over
			// from the one before.
			mTimerText = timer;
			setBgAndAd(true);
		}

		public View getView() {
			return view;
		}
	}

	/**
	 * Waiting card for non-timer quizzes, showing the chosen option and its points until the
	 * result state arrives.
	 */
	class WaitResultView extends View {
		private View view;
		private TextView score;
		private TextView content;
		private Context mContext;

		public WaitResultView(Context context) {
			super(context);
			mContext = context;
			init();
		}

		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.action_wait_result, null);
			score = (TextView) view.findViewById(R.id.option_score);
			content = (TextView) view.findViewById(R.id.current_option);
			// Uses the server's user_option_content and score when the choice was not made in this
			// session, and the tapped entry of option_list otherwise.
			if ((!isConsequent || mSelectID < 0) && mAction.user_option_content != null && mAction.user_option_content.length() > 0) {
				content.setText(mAction.user_option_content);
				score.setText("竞猜成功您将获得" + mAction.user_option_score + "积分");
				Console.e(TAG, "waitResult isConsequent is " + isConsequent);
			} else if (isConsequent && mSelectID >= 0 && mAction.option_list != null && mAction.option_list.size() > 0) {
				content.setText(mAction.option_list.get(mSelectID).content);
				score.setText("竞猜成功您将获得" + mAction.option_list.get(mSelectID).score + "积分");
				Console.e(TAG, "waitResult isConsequent is " + isConsequent);
			}
			setBgAndAd(true);
		}

		public View getView() {
			return view;
		}
	}

	/**
	 * Result card showing success or failure, the points gained or lost and the total score.
	 */
	class ResultView extends View {
		private View view;
		private ImageView bg;
		private TextView score;
		private TextView totalScore;
		private TextView rightOrWrong;
		private TextView getOrLose;
		private Context mContext;

		public ResultView(Context context) {
			super(context);
			mContext = context;
			init();
		}

		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.action_result, null);
			score = (TextView) view.findViewById(R.id.score);
			getOrLose = (TextView) view.findViewById(R.id.active_get);
			rightOrWrong = (TextView) view.findViewById(R.id.result_text);
			totalScore = (TextView) view.findViewById(R.id.total_score);
			bg = (ImageView) view.findViewById(R.id.result_bg);
			// isAnswer "-1" means a failed guess, labelled as a gain when score is "0" and as a
			// deduction otherwise; "1" means success. Other values keep the layout's default
			// texts.
			if ("-1".equals(mAction.isAnswer)) {
				rightOrWrong.setText("竞猜失败");
				if ("0".equals(mAction.score)) {
					getOrLose.setText("获得");
				} else {
					getOrLose.setText("扣除");
				}
			} else if ("1".equals(mAction.isAnswer)) {
				rightOrWrong.setText("竞猜成功");
				getOrLose.setText("获得");
			}
			score.setText(mAction.score);
			totalScore.setText("总积分" + mAction.total_score);
			setBgAndAd(true);
		}

		public View getView() {
			return view;
		}
		
		/**
		 * The threshold matches setBgAndAd: more than four options use the rectangular background,
		 * four or fewer the round one.
		 */
		public void setOptionNum(int num){
			if(num > 4){
				bg.setBackgroundResource(R.drawable.result_scorebg_rect);
			}else{
				bg.setBackgroundResource(R.drawable.result_scorebg_round);
			}
		}
	}

	/**
	 * Maps a statistics entry to a display state: answer "1" gives 3 (selected) and anything else
	 * 2 (unselected), as Holder.setState and the OptionView cells expect.
	 */
	private int getOptionStat(int position){
		return "1".equals(mAction.stat_list.get(position).answer) ? 3 : 2;
	}

	// 自定义Adapter
	class OptionsListAdapter extends BaseAdapter {
		/**
		 * Same list object as ListOptionsView.options, so changes made there appear after
		 * notifyDataSetChanged.
		 */
		private List<Option> options;
		private LayoutInflater mInflater;
		
		public OptionsListAdapter(Context context, List<Option> options) {
			this.options = options;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return options.size();
		}

		public Object getItem(int position) {
			return options.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through the Holder stored in the view tag, so every call has to set
		 * name, score and state again.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Option mOption = options.get(position);
			Holder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.option_view, null);
				holder = new Holder();
				holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
				holder.name = (TextView) convertView.findViewById(R.id.option_name);
				holder.score = (TextView) convertView.findViewById(R.id.option_score);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			mTextUtil.setTextFitSize(holder.name, mOption.name, textDoubleWidth);
			holder.score.setText(mOption.score);
			holder.setState(mOption.optionState);
			return convertView;
		}

		public class Holder {
			LinearLayout rootLayout;
			TextView name;
			TextView score;

			// 0：普通  1：点击  2：未选中  3：选中
			public void setState(int state) {
				// States 1 and 3 share the highlighted background and differ in score colour:
				// orange after a tap, black for the right answer. Other codes leave the row as it
				// was.
				switch (state) {
					case 0:
						rootLayout.setBackgroundResource(R.drawable.options_bg);
						name.setTextColor(Color.BLACK);
						name.setShadowLayer(1.f, 1.f, 1.f, Color.WHITE);
						score.setTextColor(getResources().getColor(R.color.text_orange));
						score.setShadowLayer(1.f, 1.f, 1.f, Color.WHITE);
						break;
					case 1:
						rootLayout.setBackgroundResource(R.drawable.options_bg_hl);
						name.setTextColor(Color.BLACK);
						name.setShadowLayer(1.f, 1.f, 1.f, Color.WHITE);
						score.setTextColor(getResources().getColor(R.color.text_orange));
						score.setShadowLayer(1.f, 1.f, 1.f, Color.WHITE);
						break;
					case 2:
						rootLayout.setBackgroundResource(R.drawable.options_bg_black);
						name.setTextColor(Color.WHITE);
						name.setShadowLayer(1.f, 1.f, -1.f, Color.BLACK);
						score.setTextColor(Color.WHITE);
						score.setShadowLayer(1.f, 1.f, -1.f, Color.BLACK);
						break;
					case 3:
						rootLayout.setBackgroundResource(R.drawable.options_bg_hl);
						name.setTextColor(Color.BLACK);
						name.setShadowLayer(1.f, 1.f, 1.f, Color.WHITE);
						score.setTextColor(Color.BLACK);
						score.setShadowLayer(1.f, 1.f, 1.f, Color.WHITE);
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (!"".equals(mActiveId) && mAction != null) {
			LogRecord.getInstance(this).setLogData(this, "14", "", "", mActiveId, mAction.link_id,
					mAction.activity_status, "", "", "");
		}
		setResult(3012);
		super.onBackPressed();
	}

	// 上传表单
	class WebViewJSMethod {
		/**
		 * The form page's script calls this on a WebView background thread, so it only posts a
		 * message and lets H change the views.
		 */
		@JavascriptInterface
		public void formSubmitOk() {
			H.sendEmptyMessage(H_COMMIT_TABLE_SUCCESS);
		}
	}
	

	/**
	 * Opens the share dialog with body as its text and a bitmap of mainLinearLayout. The dialog is
	 * created once and reused, and a failure to show it is logged while the text and snapshot are
	 * still set.
	 */
	public void sendShare(String body, String type, String title) {
		if(mShareDialog== null){
			mShareDialog = new ShareDialog(this);
		}
		// The dialog may open an authorisation screen; this screen must stay for its result.
		isNeedFinish = false;
        try
        {
        	mShareDialog.show();
        	mShareDialog.setTitle(getResources().getString(R.string.ralrebex_setting_tuijian));
        }
        catch (Exception e)
        {
            Console.e("MT", e.toString());
            Console.printStackTrace(e);
        }
        mShareDialog.refreshDialog(body);
		mShareDialog.convertViewToBitmap(mainLinearLayout);
	}
	
	/**
	 * Freezes the current option area as a bitmap in mLastStatView and hides the live area. For
	 * the statistics state it builds the waiting or timer card behind the snapshot.
	 * isAnimationRolling stays set until applyRotation ends, which makes H drop statistics
	 * messages meanwhile.
	 */
	private void getReadyToRotation (int stat) {
		isAnimationRolling = true;
		// The snapshot is taken before optionLayout is cleared below, so it still shows the old
		// content.
		Bitmap bitmap = ImageUtil.convertViewToBitmap(optionAndBg);
		mLastStatView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		optionAndBg.setVisibility(View.INVISIBLE);
		mLastStatView.setVisibility(View.VISIBLE);
		switch (stat) {
		case ACTION_ACTIVITY_STATE_STATISTICS:
			showFuncButton(false);
			optionLayout.removeAllViews();
			if ("0".equals(mAction.type)) {
				WaitResultView waitResultView = new WaitResultView(ActionActivity.this);
				optionLayout.addView(waitResultView.getView());
			} else if ("1".equals(mAction.type)) {
				TimerView timerView = new TimerView(ActionActivity.this);
				optionLayout.addView(timerView.getView());
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Ad image for the round frame, used only when preload data exists for this quiz. The cached
	 * circle bitmap is tried first, then templet_circle.png under adImageDir, and the result is
	 * cached; without either, the plain round centre is used.
	 */
	private void setRoundBg(){
		Console.d(TAG, "setRoundBg ");
		mData = ActionPreloadData.getInstance().getData(mActiveId);
		if(mData != null){
			Console.d(TAG, "@2659");
			Bitmap bg = ActionPreloadData.getInstance().getCircleBitmap(mActiveId);
			if(bg == null){
				Console.d(TAG, "@2662");
				bg = getImageFromFiles(adImageDir + "templet_circle.png");
			}
			if(bg != null){
				Console.d(TAG, "@2666");		
				ActionPreloadData.getInstance().setCircleBitmap(mActiveId, bg);
				adTop.setBackgroundDrawable(new BitmapDrawable(bg));				
			}else{
				Console.d(TAG, "option_center_round when bg is null");
				adTop.setBackgroundResource(R.drawable.option_center_round);
			}
		}else{
			Console.d(TAG, "option_center_round");
			adTop.setBackgroundResource(R.drawable.option_center_round);
		}
	}
	
	/**
	 * Same lookup as setRoundBg for the rectangular frame, with templet_rectangle.png and the
	 * plain rectangular centre as fallback.
	 */
	private void setRectBg(){
		Console.d(TAG, "setRectBg");
		mData = ActionPreloadData.getInstance().getData(mActiveId);
		if(mData != null){
			Bitmap bg = ActionPreloadData.getInstance().getRectangleBitmap(mActiveId);
			if(bg == null){
				bg = getImageFromFiles(adImageDir + "templet_rectangle.png");			
			}
			if(bg != null){
				ActionPreloadData.getInstance().setRectangleBitmap(mActiveId, bg);
				adTop.setBackgroundDrawable(new BitmapDrawable(bg));				
			}else{
				Console.d(TAG, "option_center_round when bg is null");
				adTop.setBackgroundResource(R.drawable.option_center_rect);
			}
		}else{
			Console.d(TAG, "option_center_rect");
			adTop.setBackgroundResource(R.drawable.option_center_rect);
		}		
	}
	
	/**
	 * Reports an analytics event through AMAgent.onEvent with label as the action. It runs only
	 * after an ad image has arrived and with a non-empty column name, and sends user id, column
	 * name and play time.
	 */
	private void sendLog2MiaoZhen(String label) {
		if (isSetAd && mColumnName != null && mColumnName.length() > 0) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userID", mApplication.account.userId);
			params.put("ColumnName", mColumnName);
			params.put("playTime", mColumnPlayTime);
			AMAgent.onEvent(this, "互动广告位", label, params);
		}
	}
}
