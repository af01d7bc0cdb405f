package com.ralrebex.hdty.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.LocalActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.model.ActionNeededData;
import com.ralrebex.hdty.model.SysMessage;
import com.ralrebex.hdty.model.UnReadCount;
import com.ralrebex.hdty.runnable.GetLetvTypeRunnable;
import com.ralrebex.hdty.runnable.GetUnReadMessageCountRunnable;
import com.ralrebex.hdty.service.AlarmService;
import com.ralrebex.hdty.util.ContextUtil;
import com.ralrebex.hdty.util.FileUtil;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.URLHelper;
import com.ralrebex.hdty.widget.RalrebexToast;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class TabActivity extends BaseActivity {

    private static final String TAG = "TabActivity";

    private TabHost mTabHost;

    private LocalActivityManager mActivityManager;

    private RalrebexToast mRalrebexToast;

    private Map<String, String> mLogRecordTabMap = new HashMap<String, String>();
    private String mCurrentTabId = "";
    private Intent mAccountIntent;
    
    private UnReadMessageCountListener mUnReadMsgCountListener;
    private Thread mUnReadCountThread;
    
    public interface UnReadMessageCountListener {
        void unReadMsgCountUpdate(UnReadCount unReadCount);
    }
    
    private static final int SYS_MSG_INDEX = 4;

    public void addUnReadMsgCountListener(UnReadMessageCountListener unReadMessageCountListener){
        mUnReadMsgCountListener = unReadMessageCountListener;
    }
    
    private void notifyUnReadMsgCountChanged(UnReadCount unReadCount){
        if (mUnReadMsgCountListener!=null){
            mUnReadMsgCountListener.unReadMsgCountUpdate(unReadCount);
        }
    }
    public String getCurrentTabId() {
        return mCurrentTabId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tab);

        findView();

        mActivityManager = new LocalActivityManager(this, false);
        mActivityManager.dispatchCreate(savedInstanceState);
        mTabHost.setup(mActivityManager);
        setListener();
        init();

        handleNotification(getIntent());
    }

    public Account getAccount() {
        return (application != null ? application.account : null);
    }

    private void handleNotification(Intent intent) {
        if (null != intent) {

            SysMessage msg = (SysMessage) intent.getSerializableExtra("key");
            if (null != msg) {
                Console.d(TAG, "通知栏-> " + msg.content);
                if (msg.actionType == 2) {
                    LogRecord.getInstance(this).setLogData(this, "10", "", "", msg.actionId, "", "", "", "", "");
                }

                Account account = getAccount();
                if (null != account) {
                    account.noticeId = (null != msg.noticeId ? msg.noticeId : null);
                }

                // 最近一次通知消息
                PreferenceUtil.getInstance(this).putString("key_msg_latest",
                        (null != msg.noticeId ? msg.noticeId : null));
                // 处理动作
                handleNoticeAction(msg.actionType, msg.actionId, msg.apiDomain, msg.activity_type);
             
            }
        }
    }

    private void handleNoticeAction(int actionType, String actionId, String apiDomain, String columnActivityType) {
        Console.d("jxj handleNoticeAction ", actionId + "--" + apiDomain + "--" + columnActivityType);
        if (1 != actionType) {
            if (2 == actionType) {
                Console.d(TAG, "跳转到互动");
                Intent i = null;
                if ("1".equals(columnActivityType)) {
                    i = new Intent(this, ActionActivity.class);
                } else {
                    i = new Intent(this, InterActionActivity.class);
                }

                ActionNeededData data = new ActionNeededData();
                data.mActionId = actionId;
                data.mActionHostUrl = (null != apiDomain ? apiDomain : null);
                i.putExtra("data_sent_by_intent", data);
                startActivityForResult(i, 1010);

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Console.d(TAG, "onResume");
        mActivityManager.dispatchResume();
        if (getString(R.string.play_everyday).equals(mCurrentTabId)) {
            PlayAndChatActivity cActivity = (PlayAndChatActivity) mActivityManager.getActivity(mCurrentTabId);
            cActivity.refreshUI();
        } else {
            BaseNetActivity curActivity = (BaseNetActivity) mActivityManager.getActivity(mCurrentTabId);
            curActivity.refreshData();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Console.d(TAG, "onPause");
        mActivityManager.dispatchPause(true);
        HomeActivity homeActivity = (HomeActivity) mActivityManager.getActivity(getString(R.string.home));
        homeActivity.pauseADThread(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActivityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUnReadCountThread.interrupt();
        mActivityManager.dispatchDestroy(true);
    }

    @Override
    public void findView() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
    }

    @Override
    public void setListener() {
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                if (!mCurrentTabId.equals(tabId)) {
                    // Leaving the daily quiz during a question asks first (PlayEverydayActivity's exit dialog).
                    if (getString(R.string.play_everyday).equals(mCurrentTabId)) {
                        Activity page = ((PlayAndChatActivity) mActivityManager.getActivity(mCurrentTabId)).getCurrentPage();
                        if (page instanceof PlayEverydayActivity && ((PlayEverydayActivity) page).mShouldStay) {
                            mTabHost.setCurrentTabByTag(mCurrentTabId);
                            ((PlayEverydayActivity) page).showExitDialog(tabId);
                            return;
                        }
                    }
                    // 离开首页时暂停广告线程
                    if (getString(R.string.home).equals(mCurrentTabId)) {
                        HomeActivity lastHomeActivity = (HomeActivity) mActivityManager
                                .getActivity(getString(R.string.home));
                        lastHomeActivity.pauseADThread(true);
                    }

                    mCurrentTabId = tabId;
                    if (getString(R.string.play_everyday).equals(mCurrentTabId)) {
                        PlayAndChatActivity cActivity = (PlayAndChatActivity) mActivityManager
                                .getActivity(mCurrentTabId);
                        cActivity.refreshUI();
                    } else {

                        BaseNetActivity curActivity = (BaseNetActivity) mActivityManager.getActivity(mCurrentTabId);
                        curActivity.refreshData();
                    }

                }
                AccountSettingActivity accountSettingActivity = ((AccountSettingActivity) mActivityManager
                        .getActivity(getString(R.string.personal)));
                if (accountSettingActivity != null){
                    addUnReadMsgCountListener(accountSettingActivity);
                }
                LogRecord.getInstance(TabActivity.this).setLogData(TabActivity.this,
                        mLogRecordTabMap.get(mCurrentTabId), "", "", "", "", "", "", "", "");

            }
        });

    }

    @Override
    public void init() {
        Drawable d = getResources().getDrawable(R.drawable.bg_tabbar_home_normal);
        // 获取图片的相对宽高的比例
        float scale = (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth();
        // 获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int w_screen = dm.widthPixels;
        Console.d("jxj screenwidth：", w_screen + "");

        int width = w_screen / 5;
        int height = 0;
        if (width < d.getIntrinsicWidth()) {
            // 设置图片的相对高度
            height = (int) (scale * width);
        } else {
            // 图片不超过五分之一屏幕宽度时，保持原尺寸
            height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        android.widget.FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(width, height);
        fl.gravity = Gravity.CENTER;
        addTab(getString(R.string.home), HomeActivity.class, R.drawable.tab_home_selector, fl, "76");
        addTab(getString(R.string.play_everyday), PlayAndChatActivity.class, R.drawable.tab_play_selector, fl, "");
        addTab("视频", LetvActivity.class, R.drawable.tab_videos_selector, fl, "");
        addTab(getString(R.string.rank), Rank2Activity.class, R.drawable.tab_rank_selector, fl, "73");

        addTab(getString(R.string.personal), AccountSettingActivity.class, R.drawable.tab_person_selector, fl, "74");

        mAccountIntent = new Intent(this, AccountSettingActivity.class);
        mAccountIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mTabHost.setCurrentTab(0);
        mCurrentTabId = getString(R.string.home);

        TabWidget tabWidget = mTabHost.getTabWidget();
        tabWidget.setStripEnabled(false);
        mRalrebexToast = new RalrebexToast(this);

        ContextUtil.setStartCountRecord(this);

        LogRecord.getInstance(this).setLogData(this, "1", "", "", "", "", "", "", "", "");

        FileUtil.createRalreBexTVFolder(this);
        cancelAlarm();

        mUnReadCountThread = new Thread(new GetUnReadMessageCountRunnable(this, eventHandler));
        mUnReadCountThread.start();
        new Thread(new GetLetvTypeRunnable(this)).start();

    }

    private void addTab(String tabName, Class<?> cls, int imageResID, FrameLayout.LayoutParams layoutParams,
            String logRecordName) {
        FrameLayout iv_tab = (FrameLayout) LinearLayout.inflate(this, R.layout.tab_indicator, null);
        ImageView tabView = (ImageView) iv_tab.findViewById(R.id.iv_bg);

        tabView.setImageDrawable(getResources().getDrawable(imageResID));
        tabView.setLayoutParams(layoutParams);
        Intent intent = new Intent(this, cls);
        // Put first: the first addTab already fires onTabChanged, which logs the tab's code.
        mLogRecordTabMap.put(tabName, logRecordName);
        mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(iv_tab).setContent(intent));
    }

    private void initTips() {
        boolean tips = PreferenceUtil.getInstance(this).getBoolean("user_start_main_tips", false);
        if (!tips) {
            final ImageView imageViewTips = (ImageView) findViewById(R.id.main_tips);
            imageViewTips.setVisibility(View.VISIBLE);
            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_guide_bottom);
            imageViewTips.setImageBitmap(bitmap);
            imageViewTips.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    imageViewTips.setVisibility(View.GONE);
                    bitmap.recycle();
                }
            });

            PreferenceUtil.getInstance(this).putBoolean("user_start_main_tips", true);
        }
    }

    private void cancelAlarm() {
        PendingIntent mAlarmSender = PendingIntent.getService(getApplicationContext(), 0, new Intent(
                getApplicationContext(), AlarmService.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
        if (null != mAlarmSender) {
            Console.d(TAG, "取消站外服务");
            am.cancel(mAlarmSender);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean b = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (isExit) {
                boolean isNotify = PreferenceUtil.getInstance(this).getBoolean("key_notify_check", true);
                if (isNotify) {
                    PendingIntent mAlarmSender = PendingIntent.getService(getApplicationContext(), 0, new Intent(
                            getApplicationContext(), AlarmService.class), PendingIntent.FLAG_IMMUTABLE);
                    long firstime = System.currentTimeMillis();
                    AlarmManager am = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
                    am.set(AlarmManager.RTC_WAKEUP, firstime + 600000L, mAlarmSender);
                }

                application.stopCleaningCache();
                application.savedMsgs.clear();
                finish();
                eventHandler.sendEmptyMessage(1000000);
            } else {
                isExit = true;
                mRalrebexToast.showToast("再按一次退出程序");
                eventHandler.sendEmptyMessageDelayed(27, 2000);
            }
        } else {

            b = super.dispatchKeyEvent(event);
        }
        return b;
    }

    private boolean isExit;
    public Handler eventHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 16:
                    Console.d(TAG, "get success msg ********************************");
                    UnReadCount item = (UnReadCount) msg.obj;
                    UpdateUnReadMessageCount(item);
                    if (null != item.time) {
                        application.systemTime = item.time;
                    }
                    try {
                        Account account = application.account;
                        String uid = item.userId;
                        if (TextUtils.isEmpty(account.userId) && !"".equals(uid) && Long.valueOf(uid) > 100000) {
                            Console.d("TabActivityjxj:", "获取uid " + uid);
                            account.userId = uid;
                            URLHelper.USER_ID = uid;
                            PreferenceUtil.getInstance(getActivity()).putString("key_uid", uid);
                        }
                    } catch (NumberFormatException e) {
                    }
                    break;
                case 27:
                    isExit = false;
                    break;
                case 1000000:
                    Console.print("SYSTEM EXIT.");
                    System.exit(0);
                    break;
                case 9:

                    mRalrebexToast.showToast("请安装SDCARD");

                    break;
                default:
                    break;
            }
        }
    };

    public static interface OnTabActivityResultListener {
        void onTabActivityResult(int requestCode, int resultCode, Intent data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Console.d("jxj:", "onActivityResult for tab");
        Activity mCurActivity = mActivityManager.getActivity(mCurrentTabId);
        if (null != mCurActivity && mCurActivity instanceof OnTabActivityResultListener) {
            ((OnTabActivityResultListener) mCurActivity).onTabActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void UpdateUnReadMessageCount(UnReadCount unReadCount) {
        if (mTabHost != null) {
            if (unReadCount != null && unReadCount.isHaveUnRead()) {
                showSysMsgCount();
            }
            if (unReadCount != null && !unReadCount.isHaveUnRead()) {
                hideSysMsgCount();
            }
            notifyUnReadMsgCountChanged(unReadCount);
        }
    }

    private void showSysMsgCount() {
        ImageView countImgView = (ImageView) mTabHost.getTabWidget().getChildAt(SYS_MSG_INDEX).findViewById(R.id.iv_system_msg_count);
        countImgView.setVisibility(View.VISIBLE);
    }

    public void hideSysMsgCount() {
        ImageView countImgView = (ImageView) mTabHost.getTabWidget().getChildAt(SYS_MSG_INDEX).findViewById(R.id.iv_system_msg_count);
        countImgView.setVisibility(View.GONE);
    }
    
    public void switchTab(String tabTag) {
        mCurrentTabId = tabTag;
        mTabHost.setCurrentTabByTag(tabTag);
    }
}
