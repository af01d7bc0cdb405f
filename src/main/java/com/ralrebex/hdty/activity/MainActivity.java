/*
 * Drives the main screen: a paged view of TV columns, one page per entry in the shared columns
 * list, with a page indicator, a title line, a follow button, a slide-out side menu and a sliding
 * notice banner. Worker threads post their results to the handler, which switches on what and arg1
 * and updates the adapter and views on the UI thread. The columns list is handed to the adapter
 * and both daemon runnables and is edited in place, so page i and columns.columns.get(i) must stay
 * aligned. Launch intents, onNewIntent and activity results can put a requested column on page 0,
 * and a timer thread shows the root error view if the root spinner stays up for 20 seconds.
 */
package com.ralrebex.hdty.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.MainAdapter;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.model.ActionNeededData;
import com.ralrebex.hdty.model.AdvMessage;
import com.ralrebex.hdty.model.GroupColumnInfoTag;
import com.ralrebex.hdty.model.GroupColumnInfoTagIntent;
import com.ralrebex.hdty.model.IntentEPG;
import com.ralrebex.hdty.model.InteractiveEntry;
import com.ralrebex.hdty.model.SysMessage;
import com.ralrebex.hdty.model.SysMessages;
import com.ralrebex.hdty.model.TVColumn;
import com.ralrebex.hdty.model.TVColumnInfoItems;
import com.ralrebex.hdty.model.TVColumnInfoTag;
import com.ralrebex.hdty.model.TVColumns;
import com.ralrebex.hdty.runnable.ChangeUserAttentionRunnable;
import com.ralrebex.hdty.runnable.DaemonLiveStreamRunnable;
import com.ralrebex.hdty.runnable.DaemonMsgRunnable;
import com.ralrebex.hdty.runnable.GetColumnShareRunnable;
import com.ralrebex.hdty.runnable.RecommendColumnRunnable;
import com.ralrebex.hdty.runnable.SpecifyColumnRunnable;
import com.ralrebex.hdty.service.SinaWeiboService;
import com.ralrebex.hdty.util.ContextUtil;
import com.ralrebex.hdty.util.DateUtil;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.StringUtil;
import com.ralrebex.hdty.util.URLHelper;
import com.ralrebex.hdty.widget.RalrebexToast;
import com.ralrebex.hdty.widget.PagedView;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener: onClick switches on the view id for the top bar, the
 * popup, the notice banner, each page's interactive block and, once the menu stub is inflated, the
 * side-menu items.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Asset file names for playSound: the message sound plays when a notice banner slides in, the
     * start sound when an interaction turns to in progress.
     */
    private static final String ACTION_MESSAGE_SOUND = "message.mp3";
    private static final String ACTION_START_SOUND = "start.mp3";
    /**
     * Extra keys read by handleIntent: a non-empty columnId puts that column on page 0, and a
     * non-empty active id together with is_auto_active true also opens an interaction screen.
     */
    public static final String ACTIVE_DOMAIN = "active_domain";
    public static final String ACTIVE_ID = "active_id";
    public static final String ACTIVE_TYPE = "activity_type";
    public static final String COLUMN_ID_KEY = "columnId";
    public static final String IS_AUTO_ACTIVE = "is_auto_active";
    /**
     * Offset added to an indicator dot's index to form its view id. Dot i gets id i+13 and is laid
     * out RIGHT_OF id i+12, the dot before it; no dot holds id 12, so dot 0 has no dot to its
     * left.
     */
    private static final int PREFIX_POINT_ID = 13;
    /**
     * Where loading and error state is shown: 1 inside the current page through the adapter, 2 on
     * the root waiting and error views. The same values travel as arg1 of what 40 and as the type
     * kept by ErrorInfoListener.
     */
    public static final int SHOW_INFO_IN_PAGE = 1;
    public static final int SHOW_INFO_IN_ROOT = 2;
    private static final String TAG = "MainActivity";
    public static final String TV_ID_KEY = "tvId";
    private static final int TYPE_ADD = 0;
    private static final int TYPE_DEL = 1;
    public final static int TYPE_NONE_INTERACTION_ENTRY = 0;
    public final static int TYPE_RECOMMEND_COLUMN = 2;
    public final static int TYPE_SPECIFY_COLUMN = 1;
    private String activeDomain;
    private String activeId;
    private String activeType;
    private Thread attentionThread;
    private String columnId;
    private DaemonLiveStreamRunnable daemonLiveStreamRunnable;
    private Thread daemonLiveStreamThread;
    private DaemonMsgRunnable daemonMsgRunnable;
    private Thread daemonMsgThread;
    private BroadcastReceiver deleteBatchBroadCastReceiver;
    private ErrorInfoListener errorInfoListener;
    private ImageView imageButtonBack;
    /**
     * EPG data from the last 3007 or 3008 result; it is forwarded to EPGSingleActivity when the
     * guide entry of the popup is chosen.
     */
    private IntentEPG intentEPG;
    private boolean isAccountChanged;
    /**
     * Set by the intent.open.action.activity broadcast and cleared by result code 3012; while set,
     * an interaction that turns to in progress does not open another interaction screen on its
     * own.
     */
    private boolean isActionActivityOpened;
    /**
     * True between onResume and onPause; it gates both sounds and the automatic opening of an
     * interaction screen.
     */
    private boolean isActivityShown;
    private boolean isAutoActive;
    private boolean isExit;
    /**
     * Once set it stays set, so handleNotification acts on at most one notification extra over the
     * activity's life, including extras that arrive later through onNewIntent.
     */
    private boolean isHandled;
    /**
     * Tracks whether the side menu is open; showMenu sets it and hideMenu clears it, and back, the
     * menu key, the mask and some results read it.
     */
    private boolean isMenuShown;
    private View linearLayoutSelectView;
    /**
     * At most one specified-column load runs at a time; loadSpecifyColumn drops a request while
     * this thread is alive.
     */
    private Thread loadSpecifyColumnThread;
    /**
     * Timer thread from startLoadingChecker; interrupting it through stopLoadingChecker cancels
     * the timeout error.
     */
    private Thread loadingCheckerThread;

    public MainAdapter mAdapter;
    /**
     * Advertisement whose tag goods wait for their column: what 13 inserts them at the head of the
     * tag list when the loaded column's id matches, then clears this field.
     */
    private AdvMessage mAdvMessage;

    public int mBallBackgroundFinalWidth;
    public int mBallBackgroundInitialWidth;
    boolean mIsBound;

    private MediaPlayer mMediaPlayer;

    private PopupWindow mPopupWindow;

    private SsoHandler mSsoHandler;

    public FrameLayout mainLayout;
    private View menu;
    private PagedView pagedView;
    private RelativeLayout relativeLayoutMain;
    private RelativeLayout relativeLayoutMenuMask;
    private RelativeLayout relativeLayoutPageIndicator;
    /**
     * Column and TV ids of the latest specified-column request that actually started a thread.
     */
    private String specialColumnIdCache;
    private String specialTVIdCache;
    public ErrorInfoListener specifyErrorInfoListener;
    /**
     * Server time string from the latest column or message reply, parsed by what 16 as yyyy-MM-dd
     * HH:mm:ss. It is mirrored into application.systemTime and passed on to the EPG and
     * previous-columns screens.
     */
    public String systemTime;
    private TextView textViewColumnName;
    private TextView textViewColumnTips;
    private TextView textViewFollow;
    private TextView textViewMenuMyFavorite;
    private TextView textViewMenuPersonalCenter;
    private TextView textViewMenuRank;
    private TextView textViewMenuScore;
    private TextView textViewMenuScoreNew;
    private TextView textViewMenuSettingAccount;
    private TextView textViewMenuSettingApp;
    private TextView textViewMenuSysMsg;
    private TextView textViewMenuSysMsgCount;
    private TextView textViewMenuUsername;
    private TextView textViewNotice;
    private TextView textViewNoticeCount;
    private TextView textViewSelectToEPG;
    private TextView textViewSelectToMedia;
    private RalrebexToast toast;
    private String tvId;
    private View viewErrorInfo;
    private ViewStub viewStubMenu;
    public View viewWaiting;

    /**
     * Receives the messages addressed to mMessenger and leaves them to Handler's default handling.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            super.handleMessage(msg);
        }
    }

    /**
     * Indicator dots in page order, one per column; updatePageIndicator keeps their count equal to
     * columns.columns.size() and assumes the indicator layout holds nothing else.
     */
    private List<ImageView> points = new ArrayList<ImageView>();
    /**
     * A single list object shared with the adapter and both daemon runnables; its entries are
     * replaced and edited in place and the field itself is not reassigned.
     */
    private TVColumns columns = new TVColumns();
    private boolean isRedirect2ZeroIndex = true;
    private int mYOffset = 0;
    private int mHeightOfInterActive = 0;

    /**
     * Indexed by the follow button's tag: tag 0 (not followed) sends "add" and tag 1 (followed)
     * sends "del" to ChangeUserAttentionRunnable.
     */
    private String[] cmdArray = { "add", "del" };

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Console.d(TAG, "msg.what is " + msg.what);
            switch (msg.what) {
            // what 1 shows loading. With arg1 1 the root error and waiting views are hidden and
            // the page spinner starts; with arg1 2 the root waiting view shows and the timeout
            // starts.
            case 1:
                switch (msg.arg1) {
                case 1:
                    if (viewErrorInfo.getVisibility() == View.VISIBLE)
                        viewErrorInfo.setVisibility(View.GONE);

                    if (viewWaiting.getVisibility() == View.VISIBLE) {
                        stopLoadingChecker();
                        viewWaiting.setVisibility(View.GONE);
                    }
                    mAdapter.startPageLoadingInUI();
                    break;
                case 2:
                    // 设置ERROR_INFO为不可见。
                    if (viewErrorInfo != null)
                        viewErrorInfo.setVisibility(View.GONE);
                    viewWaiting.setVisibility(View.VISIBLE);
                    // 20000 ms: unless a stop interrupts it first, the checker posts what 2 with
                    // arg1 2 and then what 40 with SHOW_INFO_IN_ROOT, which leaves the root error
                    // view showing.
                    startLoadingChecker(20000);
                    break;
                default:
                    break;
                }
                break;
            // what 2 hides loading: arg1 1 is the page form, arg1 2 the root form posted by
            // stopRootLoading. Both stop the checker before hiding so a pending timeout cannot
            // raise the error view later.
            case 2:
                switch (msg.arg1) {
                case 1:
                    if (viewErrorInfo.getVisibility() == View.VISIBLE)
                        viewErrorInfo.setVisibility(View.GONE);
                    if (viewWaiting.getVisibility() == View.VISIBLE) {
                        stopLoadingChecker();
                        viewWaiting.setVisibility(View.GONE);
                    }
                    mAdapter.stopPageLoadingInUI();
                    break;
                case 2:
                    stopLoadingChecker();
                    viewWaiting.setVisibility(View.GONE);
                    break;
                default:
                    break;
                }
                break;
            // what 0 carries the recommended TVColumns. When the adapter's update returns 0, the
            // selection and the scroll both go back to the first page before the indicator and
            // follow button are redrawn.
            case 0: {
                // 推荐栏目
                stopLoadInUI(SHOW_INFO_IN_ROOT);
                int page = mAdapter.update((TVColumns) msg.obj);
                if (page == 0) {
                    mAdapter.setPageSelected(0);
                    pagedView.scrollToPage(0);
                }
                updatePageIndicator();
                // Reads columns at the adapter's selection, so this relies on update having left
                // at least one column in the list.
                updateFollow(columns.columns.get(mAdapter.getPageSelected()));
                break;
            }
            // what 3 ends root loading after a recommended load that returned nothing; the error
            // view appears only when there are no pages, so pages already shown stay usable.
            case 3:
                stopLoadInUI(SHOW_INFO_IN_ROOT);
                if (mAdapter.getCount() <= 0) {
                    viewErrorInfo.setVisibility(View.VISIBLE);
                }
                break;
            // what 10 is a live refresh of one column. It is applied only when its id matches the
            // selected column: the time range, follow, order and chat count are copied, groups are
            // merged, the toolbar is redrawn and, when infoItems is present, the live stream too.
            case 10: {
                TVColumn newColumn = (TVColumn) msg.obj;
                if (columns != null && columns.columns.size() >= 1) {
                    TVColumn selectedColumn = columns.columns.get(mAdapter.getPageSelected());
                    if (selectedColumn != null && selectedColumn.id != null && selectedColumn.id.equals(newColumn.id)) {
                        MainActivity.this.systemTime = newColumn.timeStamp;
                        application.systemTime = newColumn.timeStamp;

                        int pageSelected = mAdapter.getPageSelected();
                        TVColumn column = columns.columns.get(pageSelected);

                        column.begin = newColumn.begin;
                        column.end = newColumn.end;
                        column.isAttention = newColumn.isAttention;
                        column.isOrder = newColumn.isOrder;
                        column.chatNum = newColumn.chatNum;
                        // updateNewGroup puts the new items at the front of matching groups, so
                        // repeated refreshes grow each group at its head.
                        updateNewGroup(newColumn, column);
                        mAdapter.updateToolbar(pageSelected);

                        TVColumnInfoItems infoItems = newColumn.infoItems;
                        if (infoItems != null) {
                            mAdapter.updateLiveStream(infoItems, newColumn.votes, newColumn.score);
                        }
                    }
                }
                break;
            }
            // what 11 is a successful reply, with arg1 naming the operation: 1001 flips the follow
            // button, 1003 forwards a tag operation success to the adapter with the column id, tag
            // and image view from the message.
            case 11:
                switch (msg.arg1) {
                case 1001: {
                    // The tag still holds the state before the request, so 0 means a follow just
                    // succeeded: tag 0 becomes 1, the text switches to the cancel label and the
                    // follow icon is removed; tag 1 goes the other way.
                    if (0 == (Integer) textViewFollow.getTag()) {
                        toast.cancel();
                        toast.showToast(getResources().getString(R.string.info_attention));
                        textViewFollow.setText(getResources().getString(R.string.cancel_attention));
                        textViewFollow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        textViewFollow.setTag(1);
                    } else {
                        toast.cancel();
                        toast.showToast(getResources().getString(R.string.info_attention_cancel));
                        textViewFollow.setText(getResources().getString(R.string.attention));
                        textViewFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_follow, 0,
                                0, 0);
                        textViewFollow.setTag(0);
                    }
                    // Copies the new state into every column with the replied id, since the same
                    // column can sit on several pages (see getPage).
                    for (TVColumn c : columns.columns) {
                        if (c.id != null && c.id.equals(msg.obj)) {
                            c.isAttention = 1 == (Integer) textViewFollow.getTag();
                        }
                    }
                    break;
                }
                case 1003: {
                    Bundle data = msg.getData();
                    mAdapter.processOperation(1003,
                            data.getString("bundle_name_tvcolumnid"), true,
                            (TVColumnInfoTag) data.getSerializable("bundle_name_tvcolumninfotag"),
                            (ImageView) msg.obj);
                    break;
                }
                default:
                    break;
                }
                break;
            // what 12 is the failed counterpart of what 11; for 1001 only a toast shows and the
            // button stays as it was.
            case 12:
                switch (msg.arg1) {
                case 1001:
                    toast.cancel();
                    // The tag is unchanged on failure, so 0 means a follow attempt failed and 1 a
                    // cancel attempt failed.
                    toast.showToast(getResources().getString(0 == (Integer) textViewFollow.getTag()
                            ? R.string.info_attention_failed : R.string.info_attention_cancel_failed));
                    break;
                case 1003: {
                    Bundle data = msg.getData();
                    mAdapter.processOperation(1003,
                            data.getString("bundle_name_tvcolumnid"), false,
                            (TVColumnInfoTag) data.getSerializable("bundle_name_tvcolumninfotag"),
                            (ImageView) msg.obj);
                    break;
                }
                default:
                    break;
                }
                break;
            // what 13 delivers a specified column. The loading state is captured before update
            // because getStopLoadInUI depends on the page count, which update may change;
            // doStopLoadInUI then applies the captured state at the end.
            case 13: {
                int state = getStopLoadInUI(SHOW_INFO_IN_PAGE);
                TVColumn column = (TVColumn) msg.obj;
                if (column != null) {
                    MainActivity.this.systemTime = column.timeStamp;
                    application.systemTime = column.timeStamp;

                    // 如果有标签通过广播跳转来，则立即插入。
                    if (mAdvMessage != null && mAdvMessage.tagGoods != null && mAdvMessage.columnId.equals(column.id)) {
                        if (column.infoItems.tags.infoList.size() > 0)
                            // 如果有多条数据，则将多条数据中最新item指定到当前插入的数据上面去。
                            mAdvMessage.tagGoods.playTime = column.infoItems.tags.infoList.get(0).playTime;
                        column.infoItems.tags.infoList.add(0, mAdvMessage.tagGoods);
                        // Cleared so the advertised goods are inserted only once.
                        mAdvMessage = null;
                    }

                    mAdapter.update(column);
                    updatePageIndicator();

                    // Same display rule as updateFollow, but keyed only on attentionable; columns
                    // that cannot be followed hide the button with tag 0, so a later click would
                    // send add.
                    if (column.attentionable) {
                        if (column.isAttention) {
                            textViewFollow.setText(getResources().getString(R.string.cancel_attention));
                            textViewFollow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            textViewFollow.setTag(1);
                        } else {
                            textViewFollow.setText(getResources().getString(R.string.attention));
                            textViewFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_follow, 0, 0, 0);
                            textViewFollow.setTag(0);
                        }
                        textViewFollow.setVisibility(View.VISIBLE);
                    } else {
                        textViewFollow.setText(getResources().getString(R.string.attention));
                        textViewFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_follow, 0, 0, 0);
                        textViewFollow.setVisibility(View.GONE);
                        textViewFollow.setTag(0);
                    }
                }

                doStopLoadInUI(state);
                break;
            }
            // what 16 is the system-message poll reply: it refreshes the unread badge, may
            // broadcast a half-hour tick, may slide in a notice and updates the interactive block
            // of the page showing the reply's column.
            case 16: {
                SysMessages sysMsgs = (SysMessages) msg.obj;
                MainActivity.this.systemTime = sysMsgs.timeStamp;
                application.systemTime = sysMsgs.timeStamp;

                // The count is parsed with Integer.valueOf, so a non-numeric string throws
                // NumberFormatException. The badge shows at most 99, e.g. 150 shows 99, and a
                // count of 0 leaves the badge as it was.
                if (sysMsgs.count != null && !("").equals(sysMsgs.count)) {
                    int count = Integer.valueOf(sysMsgs.count);
                    if (count > 0) {
                        if (count > 99) {
                            count = 99;
                        }
                        textViewNoticeCount.setText(String.valueOf(count));
                        textViewNoticeCount.setVisibility(View.VISIBLE);
                    }
                }

                // Reformats the server time to HH:mm and keeps the part after the colon, e.g.
                // 21:30 gives "30". The tick is broadcast with the full time for each poll whose
                // time falls in minute 00 or 30.
                String time = DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm",
                        MainActivity.this.systemTime);
                Console.d(TAG, "system time -> " + time);
                if (time != null) {
                    time = time.substring(time.indexOf(":") + 1, time.length());
                    if ("00".equals(time) || "30".equals(time)) {
                        Console.d(TAG, "system time 整点 " + time + " 发布广播");
                        Intent intent = new Intent("action_time_hour_half");
                        intent.putExtra("intent_name_current_time", MainActivity.this.systemTime);
                        sendBroadcast(intent);
                    }
                }

                int size = columns.columns.size();
                if (size > 0) {
                    // page is -1 when no page shows the reply's column, which skips the
                    // interactive update below.
                    int page = getPage(size, sysMsgs.columnId);

                    int count = sysMsgs.messageList.size();
                    if (count > 0) { // 公告
                        SysMessage sm = sysMsgs.messageList.get(0);
                        // A notice is shown only when its action id differs from the column's
                        // current activity id, so an announcement of the interaction already on
                        // the entry does not slide in.
                        if (sm.actionId != null && !sm.actionId.equals(sysMsgs.columnActivityId)) {
                            textViewNotice.setText(sm.content);
                            if (sm.actionType == 1) {
                                textViewNotice.setBackgroundResource(R.drawable.bg_notice_column);
                            } else {
                                textViewNotice.setBackgroundResource(R.drawable.bg_notice_interaction);
                            }
                            // The whole reply is kept as the banner's tag so a click can act on
                            // its first message.
                            textViewNotice.setTag(sysMsgs);
                            SysMsgNoticeTask sysMsgTask = new SysMsgNoticeTask();
                            sysMsgTask.execute();
                        }
                    }

                    if (page >= 0) {// 互动
                        View view = (View) mAdapter.getItem(page);
                        View interactiveLinear = view.findViewById(R.id.column_interactive);
                        ImageView interactiveEntry = (ImageView) view
                                .findViewById(R.id.imageview_column_interactive);
                        ImageView interactiveShine = (ImageView) view
                                .findViewById(R.id.imageview_column_interactive_shine);
                        TextView interactiveText = (TextView) view.findViewById(R.id.text_column_interactive);

                        // The InteractiveEntry tag on each page's block remembers the last applied
                        // resource, so the state branches below act on a change once instead of on
                        // every poll.
                        InteractiveEntry entry = (InteractiveEntry) interactiveLinear.getTag();
                        if (entry == null) {
                            entry = new InteractiveEntry();
                        }
                        interactiveLinear.setOnClickListener(MainActivity.this);
                        // The current activity id and column are broadcast on every poll that
                        // matches a page, whatever the status.
                        Intent broadcastIntent = new Intent("intent_active_id");
                        broadcastIntent.putExtra("intent_active_id", sysMsgs.columnActivityId);
                        broadcastIntent.putExtra("intent_name_column", sysMsgs.columnId);
                        sendBroadcast(broadcastIntent);

                        interactiveShine.setVisibility(View.INVISIBLE);
                        interactiveShine.clearAnimation();
                        switch (sysMsgs.columnActivityStatus) {
                        case 0:// 无互动
                            interactiveEntry.setImageResource(R.drawable.interactive_unstart);
                            interactiveText.setText(getString(R.string.no_interactive_now));
                            interactiveText.setTextColor(getResources().getColor(R.color.no_interactive_text));

                            if (interactiveShine.isShown()) {
                                interactiveShine.setVisibility(View.INVISIBLE);
                            }
                            entry.resourceId = R.drawable.nointeractive;
                            entry.activityType = sysMsgs.column_activity_type;
                            entry.activityId = sysMsgs.columnActivityId;
                            entry.apiDomain = sysMsgs.apiDomain;
                            interactiveLinear.setTag(entry);
                            interactiveLinear.setOnClickListener(MainActivity.this);
                            break;

                        case 1: // 未开始
                        case 4:// 已发布
                            interactiveEntry.setImageResource(R.drawable.interactive_waiting);
                            interactiveText.setText(getString(R.string.interactive_ready));
                            interactiveText.setTextColor(getResources().getColor(android.R.color.white));
                            if (interactiveShine.isShown()) {
                                interactiveShine.setVisibility(View.INVISIBLE);
                            }
                            // Acts only on entering the waiting state: the notice banner is hidden
                            // and the entry records the waiting resource with the reply's activity
                            // data.
                            if (entry.resourceId != R.drawable.unstart) {
                                textViewNotice.setVisibility(View.GONE);
                                entry.activityType = sysMsgs.column_activity_type;
                                entry.resourceId = R.drawable.unstart;
                                entry.activityId = sysMsgs.columnActivityId;
                                entry.apiDomain = sysMsgs.apiDomain;
                                interactiveLinear.setTag(entry);
                                interactiveLinear.setOnClickListener(MainActivity.this);
                            }
                            break;
                        case 2: // 进行中
                            interactiveText.setText(getString(R.string.interactive_now));
                            interactiveText.setTextColor(getResources().getColor(android.R.color.white));
                            interactiveEntry.setImageResource(R.drawable.interactive_doing);
                            if (!interactiveShine.isShown()) {
                                interactiveShine.setVisibility(View.VISIBLE);
                                Animation an = AnimationUtils.loadAnimation(MainActivity.this, R.anim.shine);
                                interactiveShine.startAnimation(an);
                            }
                            // Sound and automatic opening happen only on the change to the start
                            // resource, not on every poll while the interaction runs.
                            if (entry.resourceId != R.drawable.start) {
                                textViewNotice.setVisibility(View.GONE);
                                entry.activityType = sysMsgs.column_activity_type;
                                entry.resourceId = R.drawable.start;
                                entry.activityId = sysMsgs.columnActivityId;
                                entry.apiDomain = sysMsgs.apiDomain;
                                interactiveLinear.setTag(entry);
                                interactiveLinear.setOnClickListener(MainActivity.this);
                                // 闹铃声
                                if (isActivityShown)
                                    playSound(ACTION_START_SOUND);

                                // Opens on its own only when the reply asks with activity_enter
                                // "1", no interaction screen is open, this activity is visible and
                                // the reply's column is the selected page.
                                if ("1".equals(sysMsgs.activity_enter)
                                        && !isActionActivityOpened
                                        && isActivityShown
                                        && isColumnDisplay(sysMsgs.columnId)) {
                                    //自动打开H5互动界面
                                    Intent i = null;
                                    if ("1".equals(entry.activityType)) {
                                        i = new Intent(MainActivity.this, ActionActivity.class);
                                    } else {
                                        i = new Intent(MainActivity.this, InterActionActivity.class);
                                    }
                                    ActionNeededData data = new ActionNeededData();
                                    data.mActionId = entry.activityId;
                                    data.mActionHostUrl = entry.apiDomain;
                                    i.putExtra("data_sent_by_intent", data);
                                    // Request code 1010; onActivityResult switches on result
                                    // codes, and result 3012 clears isActionActivityOpened again.
                                    startActivityForResult(i, 1010);
                                }

                            }
                            break;
                        case 3:// 已结束
                            interactiveEntry.setImageResource(R.drawable.interactive_waiting);
                            interactiveText.setText(getString(R.string.interactive_finish));
                            interactiveText.setTextColor(getResources().getColor(android.R.color.white));
                            if (interactiveShine.isShown()) {
                                interactiveShine.setVisibility(View.INVISIBLE);
                            }

                            // Finished after waiting leaves the entry as it is; otherwise it is
                            // reset to the unstart resource, so a later in-progress reply counts
                            // as a new change and triggers sound and opening again.
                            if (entry.resourceId != 0 && entry.resourceId == R.drawable.unstart) {
                                break;
                            }
                            interactiveEntry.setVisibility(View.VISIBLE);
                            textViewNotice.setVisibility(View.GONE);
                            entry.activityType = sysMsgs.column_activity_type;
                            entry.resourceId = R.drawable.unstart;
                            entry.activityId = sysMsgs.columnActivityId;
                            entry.apiDomain = sysMsgs.apiDomain;
                            interactiveLinear.setTag(entry);
                            interactiveLinear.setOnClickListener(MainActivity.this);
                            break;
                        default:
                            break;
                        }
                    }
                }
                break;
            }
            case 21:
                toast.showToast(getResources().getString(R.string.info_comment_sucess));
                break;
            // what 27 clears the isExit flag.
            case 27:
                isExit = false;
                break;
            // what 34 hands a column's info items to the adapter keyed by that column's id.
            case 34: {
                TVColumn column = (TVColumn) msg.obj;
                mAdapter.updateMoreStreamTag(column.infoItems, column.id);
                break;
            }
            case 35:
                if (msg.obj != null) {
                    mAdapter.changeAddingState((String) msg.obj);
                }
                break;
            // what 40 shows the error state where arg1 says; the loading checker posts it with
            // SHOW_INFO_IN_ROOT on timeout.
            case 40:
                switch (msg.arg1) {
                case SHOW_INFO_IN_PAGE:
                    mAdapter.showPageErrorInfoInUI();
                    break;
                case SHOW_INFO_IN_ROOT:
                    viewErrorInfo.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
                break;
            // A failed specified-column load: page loading stops, then the root error view shows
            // when there are no pages, else the page's own error info.
            case 42:
                stopLoadInUI(SHOW_INFO_IN_PAGE);
                if (mAdapter.getCount() <= 0) {
                    viewErrorInfo.setVisibility(View.VISIBLE);
                } else {
                    mAdapter.showPageErrorInfoInUI();
                }
                break;
            case 45:
                toast.showToast(getResources().getString(R.string.info_comment_failed));
                break;
            case 46:
                stopLoadInUI(SHOW_INFO_IN_ROOT);
                break;
            // what 60: the authorization ran out. msg.obj is a platform string here: "sina" starts
            // single sign-on again with mode 1, "qq" opens the web login with request code 3001.
            case 60:
                toast.showToast(getResources().getString(R.string.auth_out_of_time));
                if (msg.obj.equals("sina")) {
                    Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://tvapi.example/tv_api/loginSina");
                    mSsoHandler = new SsoHandler(MainActivity.this, mWeibo);
                    // mSsoHandler stays set until onActivityResult, which passes the next result
                    // to authorizeCallBack and then clears it.
                    mSsoHandler.authorize(new SinaWeiboService(new WeakReference<MainActivity>(MainActivity.this), 1));

                } else if (msg.obj.equals("qq")) {
                    Intent intent = new Intent(getActivity(), WebViewLoginActivity.class);
                    intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQ?"
                            + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
                    startActivityForResult(intent, 3001);
                }
                break;
            case 300:
                toast.showToast(getResources().getString(R.string.info_repost_sucess));
                break;
            case 301:
                toast.showToast(getResources().getString(R.string.info_repost_failed));
                break;
            // The share text comes back as a String in msg.obj; what 306 shares an empty text
            // instead. Both are skipped while the adapter is null.
            case 305: {
                String tip = (String) msg.obj;
                if (mAdapter != null) {
                    mAdapter.sendShare(MainActivity.this, tip, "text/plain", "");
                }
                break;
            }
            case 306:
                if (mAdapter != null) {
                    mAdapter.sendShare(MainActivity.this, "", "text/plain", "");
                }
                break;
            // what 348 carries a URL opened in WebViewActivity; 349 and 350 also hide the waiting
            // view, then show an error toast or open LoginActivity.
            case 348: {
                viewWaiting.setVisibility(View.GONE);
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.putExtra("intent_url", (String) msg.obj);
                startActivity(intent);
                break;
            }
            case 349:
                viewWaiting.setVisibility(View.GONE);
                toast.cancel();
                toast.showToast("请求数据时发生错误，请稍后重试");
                break;
            case 350:
                viewWaiting.setVisibility(View.GONE);
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                break;
            // what 1001 asks for login. msg.obj is an Integer here, unlike what 60: 1 starts
            // single sign-on with mode 1, 2 opens the web login with request code 3001.
            case 1001:
                toast.showToast(getResources().getString(R.string.account_login));
                if (msg.obj.equals(1)) {
                    Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://tvapi.example/tv_api/loginSina");
                    mSsoHandler = new SsoHandler(MainActivity.this, mWeibo);
                    mSsoHandler.authorize(new SinaWeiboService(new WeakReference<MainActivity>(MainActivity.this), 1));
                } else if (msg.obj.equals(2)) {
                    Intent intent = new Intent(getActivity(), WebViewLoginActivity.class);
                    intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQ?"
                            + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
                    startActivityForResult(intent, 3001);
                }
                break;
            // Account not bound: the same choice, but single sign-on runs with mode 2 and the
            // second branch opens BindWeiboActivity with request code 1004.
            case 1004:
                toast.showToast(getResources().getString(R.string.account_notbind));
                if (msg.obj.equals(1)) {
                    Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://tvapi.example/tv_api/loginSina");
                    mSsoHandler = new SsoHandler(MainActivity.this, mWeibo);
                    mSsoHandler.authorize(new SinaWeiboService(new WeakReference<MainActivity>(MainActivity.this), 2));
                } else if (msg.obj.equals(2)) {
                    Intent intent = new Intent(getActivity(), BindWeiboActivity.class);
                    intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQ?"
                            + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
                    startActivityForResult(intent, 1004);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Messenger to a bound service, set when the connection comes up and cleared when it drops.
     */
    Messenger mService = null;
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                Console.d(TAG, "已获得站外服务->发送退出消息");
                // Message 101 is sent with no payload and no reply messenger.
                Message msg = Message.obtain(null, 101);
                mService.send(msg);
                // Unbinding right after the send makes the connection one-shot; doUnbindService
                // does nothing unless mIsBound is set.
                doUnbindService();
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    @Override
    protected void onResume() {
        Console.e("jxj onResume:", "jxj onResume:");
        super.onResume();
        isActivityShown = true;
    }

    @Override
    protected void onPause() {
        Console.e("jxj onPause:", "jxj onPause:");
        super.onPause();
        isActivityShown = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Console.d(TAG, "通知->onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findView();
        setListener();
        init();
    }

    /**
     * The title shows the name and "begin-end tvName" with both times cut to HH:mm, e.g. a begin
     * at 20:00:00 and an end at 21:30:00 give "20:00-21:30 " followed by tvName. A column with no
     * name, such as the empty one goToColumn inserts, blanks both lines.
     */
    private void updateTVColumnTitle(TVColumn column) {
        if (column == null) {
            textViewColumnName.setText("");
            textViewColumnTips.setText("");
        } else {
            // 栏目开始结束
            String name = column.name;
            if (name == null || ("").equals(name)) {
                textViewColumnName.setText("");
                textViewColumnTips.setText("");
            } else {

                textViewColumnName.setText(column.name);
                textViewColumnTips.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm",
                        column.begin)
                        + "-"
                        + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end) + " "
                        + column.tvName);
            }
        }
    }

    @Override
    public void findView() {
        relativeLayoutPageIndicator = (RelativeLayout) findViewById(R.id.relativelayout_main_page_indicator);
        relativeLayoutMain = (RelativeLayout) findViewById(R.id.relativelayout_main);

        viewStubMenu = (ViewStub) findViewById(R.id.viewstub_menu);

        relativeLayoutMenuMask = (RelativeLayout) findViewById(R.id.relativelayout_main_menu_mask);

        pagedView = (PagedView) findViewById(R.id.pageView_main);
        mAdapter = new MainAdapter(MainActivity.this, columns);
        pagedView.setAdapter(mAdapter);

        textViewNoticeCount = (TextView) findViewById(R.id.textview_main_notice_count);
        textViewColumnName = (TextView) findViewById(R.id.textview_main_column_name);
        textViewColumnTips = (TextView) findViewById(R.id.textview_main_column_tips);
        textViewNotice = (TextView) findViewById(R.id.textview_main_notice);
        viewWaiting = (View) findViewById(R.id.view_main_waiting);
        viewErrorInfo = (View) findViewById(R.id.view_main_error_info);

        // The popup content is inflated without a parent; it appears only once init wraps it in
        // mPopupWindow.
        linearLayoutSelectView = LayoutInflater.from(MainActivity.this).inflate(R.layout.popwindow_select, null);

        textViewSelectToMedia = (TextView) linearLayoutSelectView.findViewById(R.id.textview_selectview1);
        textViewSelectToEPG = (TextView) linearLayoutSelectView.findViewById(R.id.textview_selectview2);

        mainLayout = (FrameLayout) findViewById(R.id.main_layout);

        imageButtonBack = (ImageView) findViewById(R.id.imageview_main_back);

        // 获取动态获取互动偏移及高度
        mYOffset = this.getResources().getDimensionPixelSize(R.dimen.ll_interactive_yoffset);
        mHeightOfInterActive = this.getResources().getDimensionPixelSize(R.dimen.ll_interactive_height);

        textViewFollow = (TextView) findViewById(R.id.textview_column_header_follow);

    }

    /**
     * findViewById from the activity returns the first view with that id in the hierarchy; the
     * result is null while that view carries no entry tag.
     */
    public String getActivityId() {
        InteractiveEntry entry = (InteractiveEntry) findViewById(R.id.column_interactive).getTag();
        if (entry != null) {
            return entry.activityId;
        }
        return null;
    }

    @Override
    public void setListener() {

        textViewNotice.setOnClickListener(this);
        textViewNoticeCount.setOnClickListener(this);

        relativeLayoutMenuMask.setOnClickListener(this);

        textViewSelectToEPG.setOnClickListener(this);

        textViewSelectToMedia.setOnClickListener(this);

        imageButtonBack.setOnClickListener(this);

        textViewFollow.setOnClickListener(this);

        findViewById(R.id.iv_share).setOnClickListener(this);
        textViewColumnName.setOnClickListener(this);

        pagedView.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {

            @Override
            public void onStopTracking(PagedView pagedView) {
            }

            @Override
            public void onStartTracking(PagedView pagedView) {
            }

            @Override
            public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {

                // The loop bound is the dot count, which relies on updatePageIndicator having kept
                // it equal to the columns count.
                int pageNum = points.size();
                Console.d(TAG, "previousPage " + previousPage + ", newPage " + newPage);

                // Negative page indices are clamped to 0 before they index the columns list.
                if (previousPage < 0)
                    previousPage = 0;
                if (newPage < 0)
                    newPage = 0;
                // 换页

                mAdapter.setPageSelected(newPage);

                // 日志记录
                LogRecord.getInstance(MainActivity.this).setLogData(MainActivity.this, "25",
                        columns.columns.get(previousPage).id, "", "", "", "", "", "",
                        columns.columns.get(newPage).id);

                // The new page gets a selected dot, plain for a recommended column and yellow
                // otherwise, e.g. a specified column on page 0 colours dot 0 yellow; the title and
                // follow button follow the new page.
                for (int i = 0; i < pageNum; i++) {
                    if (i == newPage) {
                        TVColumn column = columns.columns.get(i);
                        ImageView indexImageView = points.get(i);
                        if (column.isRecommend) {
                            indexImageView.setImageResource(R.drawable.bt_page_indicator_selected);
                        } else {
                            indexImageView.setImageResource(R.drawable.bt_page_indicator_selected_yellow);
                        }
                        updateTVColumnTitle(column);
                        updateFollow(column);
                    } else {
                        points.get(i).setImageResource(R.drawable.bt_page_indicator_unselected);
                    }
                }

            }
        });

        // Two listeners: errorInfoListener drives clicks on the root error view;
        // specifyErrorInfoListener records the same specified-column request but is not attached
        // here.
        errorInfoListener = new ErrorInfoListener();
        specifyErrorInfoListener = new ErrorInfoListener();
        viewErrorInfo.setOnClickListener(errorInfoListener);
    }

    @Override
    public void init() {

        Console.d(TAG, "init");

        toast = new RalrebexToast(this);

        viewWaiting.setVisibility(View.GONE);
        viewErrorInfo.setVisibility(View.GONE);
        deleteBatchBroadCastReceiver = new DeleteBatchFavBroadCastReceiver();
        IntentFilter filter = new IntentFilter("action_delete_batch_fav");
        // Registering the same receiver twice gives it both actions; the single unregisterReceiver
        // in onDestroy removes both registrations.
        registerReceiver(deleteBatchBroadCastReceiver, filter);

        IntentFilter action = new IntentFilter("intent.open.action.activity");
        registerReceiver(deleteBatchBroadCastReceiver, action);

        // startRootLoading only posts what 1 with arg1 2; the handler runs it after init returns,
        // and the 20 second checker starts then.
        startRootLoading();

        handleIntent(getIntent());

        // The menu stub is the screen width minus the menu button and 10 px, the same offset
        // showMenu and hideMenu slide the main layout by.
        viewStubMenu.getLayoutParams().width = ContextUtil.getDisplayWidth(this)
            - ContextUtil.getDrawableWidth(MainActivity.this, R.drawable.bt_menu) - 10;
        // Notification
        handleNotification(getIntent());
        // AD
        handleAdvertisement(getIntent());
        // No column asked for: the recommended columns fill the pages.
        if (columns.columns.size() == 0) {
            loadRecommendColumns();
        }

        // One player for every sound; playSound resets it before each use and onDestroy releases
        // it.
        mMediaPlayer = new MediaPlayer();
        // Both daemons get the same columns list the adapter holds; onDestroy stops them with
        // setExit plus interrupt, and wakeUp only interrupts them.
        daemonMsgRunnable = new DaemonMsgRunnable(this, columns);
        daemonMsgThread = new Thread(daemonMsgRunnable);
        daemonMsgThread.start();

        daemonLiveStreamRunnable = new DaemonLiveStreamRunnable(MainActivity.this, columns);
        daemonLiveStreamThread = new Thread(daemonLiveStreamRunnable);
        daemonLiveStreamThread.start();

        // Full-screen popup that does not take focus; its inner layout click below dismisses it.
        mPopupWindow = new PopupWindow(linearLayoutSelectView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.update();
        // This lookup searches the popup view, not the activity, so the click lands on the popup's
        // own layout and closes it through onClick.
        linearLayoutSelectView.findViewById(R.id.relativelayout_main).setOnClickListener(this);
    }

    /**
     * Every key is read afresh on each call, so a later intent without them leaves them null; only
     * a non-empty columnId leads to any action.
     */
    private void handleIntent(Intent intent) {
        columnId = intent.getStringExtra(COLUMN_ID_KEY);
        tvId = intent.getStringExtra(TV_ID_KEY);
        activeId = "";
        activeId = intent.getStringExtra(ACTIVE_ID);
        activeDomain = intent.getStringExtra(ACTIVE_DOMAIN);
        activeType = intent.getStringExtra(ACTIVE_TYPE);
        isAutoActive = false;
        isAutoActive = intent.getBooleanExtra(IS_AUTO_ACTIVE, false);

        if (columnId != null && columnId.length() > 0) {
            goToColumn(columnId);
            Console.e("jxj active:", columnId + "--" + activeId + "--" + activeDomain + "--" + activeType);
            // Without is_auto_active only the column is shown, even when an active id is given.
            if (activeId != null && activeId.length() > 0 && isAutoActive) {
            	Intent i = null;
            	// "1" picks ActionActivity; any other type, null included, picks
            	// InterActionActivity. The same choice is made in what 16, onClick and
            	// handleNoticeAction.
            	if ("1".equals(activeType)) {
            		i = new Intent(this, ActionActivity.class);
            	} else {
            		i = new Intent(this, InterActionActivity.class);
            	}
            	ActionNeededData data = new ActionNeededData();
            	data.mActionId = activeId;
            	data.mActionHostUrl = activeDomain;
            	i.putExtra("data_sent_by_intent", data);
            	startActivityForResult(i, 1010);
            }
        }
    }

    /**
     * Acts on a SysMessage extra under "key" at most once: it stores the notice id in the shared
     * account and in preferences as the latest message, then follows the notice's action.
     */
    private void handleNotification(Intent intent) {
        SysMessage value = (SysMessage) intent.getSerializableExtra("key");
        if (value != null && !isHandled) {
            isRedirect2ZeroIndex = false;
            isHandled = true;
            Console.d(TAG, "通知栏-> " + value.content);
            if (2 == value.actionType) {
                // 记录互动ID
                LogRecord.getInstance(MainActivity.this).setLogData(this, "10", "", "", value.actionId, "", "", "",
                        "", "");
            }
            Account account = getAccount();
            account.noticeId = value.noticeId;
            PreferenceUtil.getInstance(MainActivity.this).putString("key_msg_latest",
					value.noticeId);
            handleNoticeAction(value.actionType, value.actionId, value.apiDomain, value.activity_type);
        }
    }

    /**
     * type 0 shows the column; type 1 inserts the goods into the current page at once, or parks
     * them when no column is loaded yet; type 2 shows the column and parks the goods for what 13
     * to insert when that column arrives.
     */
    private void handleAdvertisement(Intent intent) {
        AdvMessage advMessage = (AdvMessage) intent.getSerializableExtra("intent_name_adv");
        if (advMessage != null) {
            isRedirect2ZeroIndex = false;
            switch (advMessage.type) {
            case 0:
                goToColumn(advMessage.columnId);
                break;
            case 1: {
                int size = columns.columns.size();
                if (size > 0) {
                    mAdapter.insertTag(advMessage.tagGoods);
                } else {
                    mAdvMessage = advMessage;
                }
                break;
            }
            case 2:
                goToColumn(advMessage.columnId);
                mAdvMessage = advMessage;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Replaces the first column with a placeholder TVColumn, so index 0 is valid for the
     * selection, the indicator and the title until the real column arrives through what 13. If
     * pages exist, the first page view is reused through clearPage; otherwise an empty page is
     * created first.
     */
    private void goToColumn(String columnId) {
		Console.d(TAG, "跳转到栏目");
		int size = columns.columns.size();
		if (size > 0) {
			Console.d(TAG, "跳转到栏目-> 已经有多个栏目");
			TVColumn column = columns.columns.get(0);
			// Removing one entry and inserting one below keeps the list length, so the dot count
			// stays the same; an empty list grows to one page.
			columns.columns.remove(0);
			mAdapter.clearPage((View) mAdapter.getItem(0));
		} else {
			mAdapter.createEmptyPage();
		}
		// The other pages stay, so columns and pages keep matching index by index.
		columns.columns.add(0, new TVColumn());
		mAdapter.setPageSelected(0);
		pagedView.scrollToPage(0);
		updatePageIndicator();
		// If a specified-column load is still running this request is dropped, and the empty
		// column stays on page 0.
		loadSpecifyColumn(false, null, columnId, "1", "-1");
	}

    /**
     * Brings the dot row to the size of the columns list and marks the selected dot; an empty list
     * changes nothing. Example: 3 dots and 5 columns add dots with ids 16 and 17, each laid out
     * right of the id before it.
     */
    private void updatePageIndicator() {

        int dataNum = columns.columns.size();
        if (dataNum >= 1) {
            int pageIndicatorViewNum = points.size();
            Console.d(TAG, "pageNum " + dataNum);

            // First build: every dot is created unselected, then dot 0 is marked and the title
            // shows column 0.
            if (pageIndicatorViewNum <= 0) {

                for (int i = 0; i < dataNum; i++) {
                    ImageView indexImageView = new ImageView(MainActivity.this);
                    indexImageView.setId(i + PREFIX_POINT_ID);
                    indexImageView.setImageResource(R.drawable.bt_page_indicator_unselected);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.RIGHT_OF, i + PREFIX_POINT_ID - 1);
                    lp.setMargins(10, 0, 0, 0);
                    relativeLayoutPageIndicator.addView(indexImageView, lp);
                    points.add(indexImageView);
                }
                if (pageIndicatorViewNum == 0) {
                    TVColumn column = columns.columns.get(0);
                    updateTVColumnTitle(column);
                    if (column.isRecommend) {
                        points.get(0).setImageResource(R.drawable.bt_page_indicator_selected);
                    } else {
                        points.get(0).setImageResource(R.drawable.bt_page_indicator_selected_yellow);
                    }
                }

            } else {
                // s is the column count minus the dot count: positive grows the row, negative
                // shrinks it, zero only redraws.
                int s = dataNum - pageIndicatorViewNum;
                if (s > 0) {
                    // 增加系数
                    int j = pageIndicatorViewNum;
                    for (int i = 0; i < s; i++) {
                        ImageView indexImageView = new ImageView(MainActivity.this);
                        indexImageView.setId(j + PREFIX_POINT_ID);
                        indexImageView.setImageResource(R.drawable.bt_page_indicator_unselected);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.RIGHT_OF, j + PREFIX_POINT_ID - 1);
                        lp.setMargins(10, 0, 0, 0);
                        relativeLayoutPageIndicator.addView(indexImageView, lp);
                        points.add(indexImageView);
                        j++;
                    }
                    // After growth dot 0 is marked yellow and the title shows column 0, whatever
                    // page is selected; the other existing dots keep their images.
                    TVColumn column = columns.columns.get(0);
                    if (pageIndicatorViewNum == 0) {
                        if (column.isRecommend) {
                            points.get(0).setImageResource(R.drawable.bt_page_indicator_selected);
                        } else {
                            points.get(0).setImageResource(R.drawable.bt_page_indicator_selected_yellow);
                        }
                    } else {
                        points.get(0).setImageResource(R.drawable.bt_page_indicator_selected_yellow);
                    }
                    updateTVColumnTitle(column);
                } else if (s < 0) {
                    // Shrinking removes from the end of both the layout and points, so the
                    // remaining dots keep their ids and RIGHT_OF chain. This relies on the layout
                    // holding only dots, so child j and points entry j are the same dot; e.g. 5
                    // dots and 3 columns remove children 4 and 3.
                    int j = relativeLayoutPageIndicator.getChildCount() - 1;
                    // 减少系数
                    s = -s;
                    for (int i = 0; i < s; i++) {
                        relativeLayoutPageIndicator.removeViewAt(j);
                        points.remove(j);
                        j--;
                    }
                    for (int i = 0; i < dataNum; i++) {
                        TVColumn column = columns.columns.get(i);
                        ImageView indexImageView = (ImageView) relativeLayoutPageIndicator.getChildAt(i);
                        if (i == mAdapter.getPageSelected()) {
                            updateTVColumnTitle(column);
                            if (column.isRecommend) {
                                indexImageView.setImageResource(R.drawable.bt_page_indicator_selected);
                            } else {
                                indexImageView.setImageResource(R.drawable.bt_page_indicator_selected_yellow);
                            }
                        } else {
                            indexImageView.setImageResource(R.drawable.bt_page_indicator_unselected);
                        }
                    }
                } else {
                    // Same size: only the dot images and the title are refreshed against the
                    // selection.
                    for (int i = 0; i < dataNum; i++) {
                        TVColumn column = columns.columns.get(i);
                        ImageView indexImageView = (ImageView) relativeLayoutPageIndicator.getChildAt(i);
                        if (i == mAdapter.getPageSelected()) {
                            updateTVColumnTitle(column);
                            if (column.isRecommend) {
                                indexImageView.setImageResource(R.drawable.bt_page_indicator_selected);
                            } else {
                                indexImageView.setImageResource(R.drawable.bt_page_indicator_selected_yellow);
                            }
                        } else {
                            indexImageView.setImageResource(R.drawable.bt_page_indicator_unselected);
                        }
                    }
                }
            }
        }
    }

    /**
     * A null columnId in the error listener makes a retry click reload the recommended columns.
     */
    private void loadRecommendColumns() {
        startLoad(SHOW_INFO_IN_ROOT);
        errorInfoListener.setErrorInfo(SHOW_INFO_IN_ROOT, false, null, null, null, null);
        new Thread(new RecommendColumnRunnable(MainActivity.this, false)).start();
    }

    /**
     * A request made while the previous thread is alive is dropped, not queued, so the caller's
     * page stays as it is until the running load finishes.
     */
    private void loadSpecifyColumn(boolean fromLocal, String tvId, String columnId, String pageType, String lastId) {
        Console.d(TAG, "加载指定栏目 " + columnId);

        if (loadSpecifyColumnThread == null || (!loadSpecifyColumnThread.isAlive())) {
            startLoad(SHOW_INFO_IN_PAGE);
            // Both listeners get the request so a click on the error view repeats it with the same
            // arguments.
            errorInfoListener.setErrorInfo(SHOW_INFO_IN_PAGE, fromLocal, tvId, columnId, pageType, lastId);

            specialColumnIdCache = columnId;
            specialTVIdCache = tvId;
            specifyErrorInfoListener.setErrorInfo(SHOW_INFO_IN_PAGE, fromLocal, tvId, columnId, pageType, lastId);

            loadSpecifyColumnThread = new Thread(new SpecifyColumnRunnable(MainActivity.this, fromLocal, tvId,
					columnId, pageType, lastId));
            loadSpecifyColumnThread.start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // Each page's interactive block carries an InteractiveEntry tag set by what 16; an empty
        // activity id shows a toast, any other opens the interaction screen with its id and
        // domain.
        case R.id.column_interactive: {
            InteractiveEntry entry = (InteractiveEntry) v.getTag();
            if (TextUtils.isEmpty(entry.activityId)) {
                new RalrebexToast(this).showToast(getString(R.string.no_interactive));

            } else {

                // 互动出入口
                LogRecord.getInstance(MainActivity.this).setLogData(this, "84", "", "", entry.activityId, "", "", "",
                        "", "");

                Intent i = null;
                if ("1".equals(entry.activityType)) {
                    i = new Intent(this, ActionActivity.class);

                } else {
                    i = new Intent(this, InterActionActivity.class);
                }
                ActionNeededData data = new ActionNeededData();
                data.mActionId = entry.activityId;
                data.mActionHostUrl = entry.apiDomain;
                Console.e("jxj Action:", entry.activityId + "--" + entry.apiDomain);
                i.putExtra("data_sent_by_intent", data);
                startActivityForResult(i, 1010);
            }

            break;
        }
        // Clicks on the popup's background close it.
        case R.id.relativelayout_main:
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            break;
        case R.id.imageview_main_back:
            finish();
            break;
        case R.id.textview_main_column_name:
            // the column name drops the guide entries (identify, channel guide) under the top bar
            mPopupWindow.showAsDropDown(findViewById(R.id.relativelayout_main_top));
            break;
        case R.id.textview_column_header_follow:

            // 更新关注状态
            LogRecord.getInstance(MainActivity.this).setLogData(this, "80", columns.columns.get(mAdapter.getPageSelected()).id, "", "", "", "",
                    "", "", "");

            // While a follow request is still running the click is ignored, so only one change is
            // in flight at a time.
            if (attentionThread != null && attentionThread.isAlive()) {
            } else {
                // The tag chooses add or del through cmdArray; a null tag ignores the click.
                Object tag = v.getTag();
                if (tag != null) {
                    int type = (Integer) tag;
                    attentionThread = new Thread(new ChangeUserAttentionRunnable(MainActivity.this, handler,
							cmdArray[type], columns.columns.get(mAdapter.getPageSelected()).id));
                    attentionThread.start();
                }
            }
            break;
        case R.id.iv_share:
            // 栏目分享: the reply (305/306) opens the share dialog
            new Thread(new GetColumnShareRunnable(MainActivity.this, handler,
                    columns.columns.get(mAdapter.getPageSelected()).id)).start();
            break;
        case R.id.relativelayout_main_menu_mask:
            if (isMenuShown) {
                hideMenu();
            }
            break;
        case R.id.textview_main_notice_count:
            // the unread badge opens the side menu, whose message entry carries the same count
            if (!isMenuShown) {
                showMenu();
            }
            break;
        // Acts on the first message of the stored poll reply, then slides the banner out.
        case R.id.textview_main_notice: {
            SysMessages sysMsgs = (SysMessages) v.getTag();
            if (sysMsgs != null) {
                SysMessage msg = sysMsgs.messageList.get(0);
                if (2 == msg.actionType && sysMsgs != null) {
                    // 记录互动出 Id
                    LogRecord.getInstance(MainActivity.this).setLogData(this, "12", "", "",
                            sysMsgs.columnActivityId, "", "", "", "", "");
                }

                handleNoticeAction(msg.actionType, msg.actionId, msg.apiDomain, msg.activity_type);
                textViewNotice.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_2_right));
                textViewNotice.setVisibility(View.INVISIBLE);
            }
            break;
        }
        // Request codes used here are not tested in onActivityResult, which switches on
        // resultCode; they reach only the adapter's authResult.
        case R.id.textview_menu_item_personal_center:
            startActivityForResult(new Intent(MainActivity.this, PersonalCenterActivity.class), 1009);
            break;
        case R.id.textview_menu_item_my_favorite:
            startActivity(new Intent(MainActivity.this, MyFavoriteActivity.class));
            break;
        case R.id.f_menu_item_identify_history:
            startActivity(new Intent(MainActivity.this, IdentifyHistoriesActivity.class));
            break;
        case R.id.f_menu_item_previous_columns:
            // Its row returns 3007 with the column, as ColumnInfoActivity's previous list does.
            startActivityForResult(new Intent(MainActivity.this, PreviousColumnListActivity.class)
                    .putExtra("intent_name_system_time", systemTime), 1000);
            break;
        case R.id.textview_menu_item_message: {

            startActivityForResult(new Intent(MainActivity.this, SystemMessageActivity.class), 1002);
            // Opening the message list clears both badges.
            if (textViewNoticeCount.isShown()) {
                textViewMenuSysMsgCount.setText("");
                textViewNoticeCount.setText("");
                textViewMenuSysMsgCount.setVisibility(View.INVISIBLE);
                textViewNoticeCount.setVisibility(View.INVISIBLE);
            }

            break;
        }
        case R.id.textview_menu_item_score: {

            // 更新积分
            LogRecord.getInstance(MainActivity.this).setLogData(this, "28", "", "", "", "", "", "", "", "");

            // The score page address comes from preferences and the query from
            // URLHelper.getUrlParameter is appended as-is; with no stored address nothing opens,
            // but the new-score marker still hides.
            String scorePath = PreferenceUtil.getInstance(this).getString("user_score_path", "");
            if (scorePath != null && scorePath.length() > 0) {
                String sign = URLHelper.getUrlParameter();
                Intent i = new Intent(this, WebViewActivity.class);
                i.putExtra("intent_url", scorePath + sign);
                startActivity(i);
            }
            textViewMenuScoreNew.setVisibility(View.INVISIBLE);
            break;
        }
        case R.id.textview_menu_item_setting_app:

            // 设置系统界面
            LogRecord.getInstance(MainActivity.this).setLogData(this, "29", "", "", "", "", "", "", "", "");

            startActivity(new Intent(MainActivity.this, SettingActivity.class));
            break;
        case R.id.textview_menu_item_setting_account: {
            String nickName = application.account.nickName;
            // An empty nickname means no one is logged in, so login opens with wei_login 1;
            // otherwise account settings open.
            if (nickName == null || ("").equals(nickName)) {

                // 账号登录
                LogRecord.getInstance(MainActivity.this).setLogData(this, "30", "", "", "", "", "", "", "", "");

                Intent it = new Intent(MainActivity.this, LoginActivity.class);
                it.putExtra("wei_login", 1);
                startActivityForResult(it, 1001);
            } else {
                startActivityForResult(new Intent(MainActivity.this, AccountSettingActivity.class),
						1003);
            }
            break;
        }
        case R.id.textview_selectview1: {

            // 个人媒资
            LogRecord.getInstance(MainActivity.this).setLogData(this, "31", "", "", "", "", "", "", "", "");

            mPopupWindow.dismiss();
            Intent i = new Intent(MainActivity.this, EPGIdentifyActivity.class);
            startActivity(i);
            break;
        }
        case R.id.textview_selectview2: {

            // 点播操作
            LogRecord.getInstance(MainActivity.this).setLogData(this, "32", "", "", "", "", "", "", "", "");

            mPopupWindow.dismiss();
            Intent intent = new Intent(getActivity(), EPGSingleActivity.class);
            // Passes EPG data from the last 3007 or 3008 result when there is any, plus the server
            // time.
            if (intentEPG != null) {
                intent.putExtra("intent_name_epg", intentEPG);
            }
            intent.putExtra("intent_name_system_time", systemTime);
            startActivityForResult(intent, 1006);
            break;
        }
        default:
            break;
        }

    }

    /**
     * Slides relativeLayoutMain from the menu offset back to 0 over 400 ms. fillAfter keeps the
     * end position, since a TranslateAnimation moves only the drawing; the mask is hidden and
     * disabled and paging is enabled again.
     */
    private void hideMenu() {

        relativeLayoutMenuMask.setVisibility(View.GONE);
        relativeLayoutMenuMask.setEnabled(false);

        int offset = ContextUtil.getDisplayWidth(this)
            - ContextUtil.getDrawableWidth(MainActivity.this, R.drawable.bt_menu) - 10;
        pagedView.setEnable(true);
        Animation animation = new TranslateAnimation(offset, 0.0f, 0.0f, 0.0f);
        isMenuShown = false;

        animation.setFillAfter(true);
        animation.setDuration(400);
        relativeLayoutMain.clearAnimation();
        relativeLayoutMain.startAnimation(animation);
        // Restores clicks on the error view, which showMenu blocks while the main layout is
        // shifted.
        viewErrorInfo.setClickable(true);
    }

    /**
     * actionType 1 puts the column named by actionId on page 0; 2 opens the interaction with that
     * id and domain; other values do nothing.
     */
    private void handleNoticeAction(int actionType, String actionId, String apiDomain, String columnActivityType) {
        Console.e("jxj handleNoticeAction ", actionId + "--" + apiDomain + "--" + columnActivityType);
        if (actionType == 1) {
            goToColumn(actionId);
        } else if (actionType == 2) {
            Console.d(TAG, "跳转到互动");
            Intent i = null;
            if ("1".equals(columnActivityType)) {
                i = new Intent(this, ActionActivity.class);
            } else {
                i = new Intent(this, InterActionActivity.class);
            }
            ActionNeededData data = new ActionNeededData();
            data.mActionId = actionId;
            data.mActionHostUrl = apiDomain;
            i.putExtra("data_sent_by_intent", data);
            startActivityForResult(i, 1010);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While a single sign-on is pending, the next result of any request goes to its callback
        // and skips every branch below, the adapter included.
        if (mSsoHandler != null) {
        	mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        	mSsoHandler = null;
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // Branches switch on the result code set by the child screen; e.g. 3009 refreshes the
            // menu title with the nickname limited by getLimitedString to 8.
            if (resultCode == 3009) {
                if (textViewMenuUsername != null) {
                    String limited = StringUtil.getLimitedString(application.account.nickName, 8);
                    textViewMenuUsername.setText(limited + "的" + getString(R.string.app_name));
                }
            } else if (resultCode == 3010) { // 应用内修改收藏状态
                // 3010: the returned tag's favourite state updates both the live stream and the
                // favourite lists of the selected page.
                mAdapter.updateLiveStreamFavouriteState(mAdapter.getPageSelected(),
						(TVColumnInfoTag) data.getSerializableExtra("intent_name_tag_info_item"));
                mAdapter.updateFavStates(mAdapter.getPageSelected(),
                        (TVColumnInfoTag) data.getSerializableExtra("intent_name_tag_info_item"));
            } else if (resultCode == 3011) {
                if (isMenuShown) {
                    hideMenu();
                }
            } else if (resultCode == 3012) {
                // 3012: the interaction screen closed; the flag is cleared, the screen setting
                // reset, both daemon threads woken and the application touched.
                isActionActivityOpened = false;
                setScreen("0");
                wakeUp();
                application.touch();

            } else if (resultCode == 3013) { // 更新一行内数据
                // 3013 needs data with a group goods extra; only goods naming a column reach the
                // adapter.
                GroupColumnInfoTagIntent groupGoods = (GroupColumnInfoTagIntent) data
                    .getSerializableExtra("intent_name_group_goods");
                if (groupGoods.columnId != null) {
                    Console.d(TAG, "groupGoods columnId " + groupGoods.columnId);
                    mAdapter.updateGroupGoods(groupGoods);
                }
            } else if (resultCode == 3014) {
                handleAdvertisement(data);
            } else if (resultCode == 3003 || resultCode == 3002) {
                // 3002/3003 put the returned column on page 0. Unlike goToColumn, a recommended
                // column at index 0 is kept and pushed right, adding a page; a specified column
                // there is replaced.
                String columnId = data.getStringExtra("intent_name_column_id");

                if (isMenuShown) {
                    textViewNoticeCount.setText("");
                    textViewMenuSysMsgCount.setText("");
                    textViewNoticeCount.setVisibility(View.GONE);
                    textViewMenuSysMsgCount.setVisibility(View.GONE);
                    hideMenu();
                }
                int size = columns.columns.size();
                if (size > 0) {
                    TVColumn tvColumn = columns.columns.get(0);
                    if (!tvColumn.isRecommend) {
                        columns.columns.remove(0);
                        mAdapter.clearPage((View) mAdapter.getItem(0));
                    } else {
                        mAdapter.createEmptyPage();
                    }
                } else {
                    mAdapter.createEmptyPage();
                }
                columns.columns.add(0, new TVColumn());
                updatePageIndicator();
                mAdapter.setPageSelected(0);
                pagedView.scrollToPage(0);
                loadSpecifyColumn(false, null, columnId, "1", "-1");

            } else if (resultCode == 3008 || resultCode == 3007) {

            	// 3007/3008 without data clear the stored EPG and return before authResult.
            	if (data == null) {
            		intentEPG = null;
            		return;
            	}

                Serializable co = data.getSerializableExtra("intent_name_column_info_column");
                if (co != null) {
                	TVColumn column = (TVColumn) co;
                    goToColumn(column.id);
                }

                Serializable eo = data.getSerializableExtra("intent_name_epg");
                if (eo != null) {
                    intentEPG = (IntentEPG) eo;
                } else {
                    intentEPG = null;
                }
            }

            // Reached by every result not taken by single sign-on, except the early return for
            // 3007/3008 without data.
            mAdapter.authResult(requestCode, resultCode, data);
        }

    }

    /**
     * Resets the shared account to logged out and writes the same empty values to
     * URLHelper.USER_ID and preferences, hiding both badges.
     */
    private void clearAccount() {
        textViewNoticeCount.setText("");
        textViewMenuSysMsgCount.setText("");
        textViewNoticeCount.setVisibility(View.GONE);
        textViewMenuSysMsgCount.setVisibility(View.GONE);

        Account account = getAccount();
        account.userId = "";
        account.nickName = "";
        account.isSweiboCheck = false;
        account.isQweibocheck = false;
        account.isQZonecheck = false;
        URLHelper.USER_ID = account.userId;
        PreferenceUtil.getInstance(this.getActivity()).putString("key_uid", account.userId);
        PreferenceUtil.getInstance(this.getActivity()).putString("key_nickname", account.nickName);
        PreferenceUtil.getInstance(this.getActivity()).putBoolean("key_is_sweibo_check", account.isSweiboCheck);
        PreferenceUtil.getInstance(this.getActivity()).putBoolean("key_is_qweibo_check", account.isQweibocheck);
        PreferenceUtil.getInstance(this.getActivity()).putBoolean("key_is_qzweibo_check", account.isQZonecheck);

    }

    public Account getAccount() {
        return application.account;
    }

    /**
     * Honours the key_sound_check preference, which defaults to on. A missing asset or a player
     * error is ignored and no sound plays.
     */
    private void playSound(String fileName) {
        boolean sound = PreferenceUtil.getInstance(this).getBoolean("key_sound_check", true);
        if (sound) {
            AssetManager am = getResources().getAssets();
            try {
                final AssetFileDescriptor fd = am.openFd(fileName);
                // A new thread drives the shared player for each sound; the descriptor is final so
                // the thread can use it.
                Thread t = new Thread() {
                    public void run() {
                        try {
                            mMediaPlayer.reset();
                            mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                            mMediaPlayer.prepare();
                            mMediaPlayer.start();
                        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                        } finally {
                            // The player keeps its own reference to the data once setDataSource
                            // returns, so the descriptor is closed on every path.
                            try {
                                fd.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                };
                t.start();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Unbinds only while mIsBound is set, so repeated calls do nothing.
     */
    private void doUnbindService() {
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}

    /**
     * Back closes the side menu first, then the popup, and finishes the activity only when neither
     * is open.
     */
    @Override
    public void onBackPressed() {
        if (isMenuShown) {
            hideMenu();
        } else if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            finish();
        }
    }

    /**
     * A single item makes the options menu key available; onMenuOpened turns it into a side-menu
     * toggle.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returning false keeps the system options menu closed, so the key only toggles the side menu.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (isMenuShown) {
            hideMenu();
            return false;
        } else {
            showMenu();
            return false;
        }

    }

    /**
     * Inflates the side menu on first use and slides the main layout right to uncover it; the mask
     * over the main layout closes it again.
     */
    private void showMenu() {
        // The stub inflates once; its views and click listeners are bound on the first show and
        // reused afterwards.
        if (menu == null) {
            menu = viewStubMenu.inflate();
            textViewMenuPersonalCenter = (TextView) menu.findViewById(R.id.textview_menu_item_personal_center);
            textViewMenuMyFavorite = (TextView) menu.findViewById(R.id.textview_menu_item_my_favorite);
            textViewMenuSysMsg = (TextView) menu.findViewById(R.id.textview_menu_item_message);
            textViewMenuScore = (TextView) menu.findViewById(R.id.textview_menu_item_score);
            textViewMenuSettingApp = (TextView) menu.findViewById(R.id.textview_menu_item_setting_app);
            textViewMenuSettingAccount = (TextView) menu.findViewById(R.id.textview_menu_item_setting_account);
            textViewMenuRank = (TextView) menu.findViewById(R.id.textview_menu_item_rank);
            textViewMenuUsername = (TextView) menu.findViewById(R.id.textview_menu_item_title);
            textViewMenuSysMsgCount = (TextView) menu.findViewById(R.id.textview_menu_sys_msg_count);
            textViewMenuScoreNew = (TextView) menu.findViewById(R.id.textview_menu_sys_score_new);
            textViewMenuPersonalCenter.setOnClickListener(this);
            textViewMenuMyFavorite.setOnClickListener(this);
            menu.findViewById(R.id.f_menu_item_identify_history).setOnClickListener(this);
            menu.findViewById(R.id.f_menu_item_previous_columns).setOnClickListener(this);
            textViewMenuSysMsg.setOnClickListener(this);
            textViewMenuScore.setOnClickListener(this);
            textViewMenuSettingApp.setOnClickListener(this);
            textViewMenuSettingAccount.setOnClickListener(this);
        }
        String nickName = application.account.nickName;
        if (nickName != null && nickName.length() > 0) {
            textViewMenuUsername.setText(StringUtil.getLimitedString(nickName, 8) + "的" + getString(R.string.app_name));
        }
        // The menu's message count copies the top badge text and visibility each time the menu
        // opens.
        textViewMenuSysMsgCount.setText(textViewNoticeCount.getText());
        textViewMenuSysMsgCount.setVisibility(textViewNoticeCount.getVisibility());

        relativeLayoutMenuMask.setVisibility(View.VISIBLE);
        relativeLayoutMenuMask.setEnabled(true);

        int offset = ContextUtil.getDisplayWidth(this)
            - ContextUtil.getDrawableWidth(MainActivity.this, R.drawable.bt_menu) - 10;
        // Paging is disabled while the main layout is shifted, and the error view stops taking
        // clicks.
        pagedView.setEnable(false);
        Animation animation = new TranslateAnimation(0.0f, offset, 0.0f, 0.0f);
        isMenuShown = true;

        animation.setFillAfter(true);
        animation.setDuration(400);
        relativeLayoutMain.clearAnimation();
        relativeLayoutMain.startAnimation(animation);
        viewErrorInfo.setClickable(false);
    }

    /** The follow button of the top bar shows the follow state of the column on display. */
    private void updateFollow(TVColumn column) {
        // Hidden for columns that cannot be followed and for the empty column without id; tag 0
        // then makes a later click send add.
        if (column.attentionable && column.id != null) {
            if (column.isAttention) {
                textViewFollow.setText(getResources().getString(R.string.cancel_attention));
                textViewFollow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                textViewFollow.setTag(1);
            } else {
                textViewFollow.setText(getResources().getString(R.string.attention));
                textViewFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_follow, 0, 0, 0);
                textViewFollow.setTag(0);
            }
            textViewFollow.setVisibility(View.VISIBLE);
        } else {
            textViewFollow.setVisibility(View.GONE);
            textViewFollow.setTag(0);
        }
    }

    /**
     * Posts rather than touching views, so worker threads such as the loading checker can call it.
     */
    protected void startRootLoading() {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    protected void stopRootLoading() {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    /**
     * With no pages both types show the root spinner; with pages, the page type starts the
     * adapter's page spinner and the root type shows nothing.
     */
    protected void startLoad(int type) {
        switch (type) {
        case SHOW_INFO_IN_PAGE:
            if (mAdapter.getCount() <= 0) {
                startRootLoading();
            } else
                mAdapter.startPageLoading();
        	break;
        case SHOW_INFO_IN_ROOT:
        	if (mAdapter.getCount() <= 0) {
                startRootLoading();
            }
            break;
        }
    }

    /**
     * Mirrors startLoad: with no pages both types hide the root waiting view and stop the checker;
     * with pages, only the page type acts.
     */
    protected void stopLoadInUI(int type) {
        switch (type) {
        case SHOW_INFO_IN_PAGE:
        	if (mAdapter.getCount() <= 0) {
                stopLoadingChecker();
                viewWaiting.setVisibility(View.GONE);
            } else {
                // 设置ERROR_INFO为不可见。
                if (viewErrorInfo.getVisibility() == View.VISIBLE)
                    viewErrorInfo.setVisibility(View.GONE);
                if (viewWaiting.getVisibility() == View.VISIBLE) {
                    stopLoadingChecker();
                    viewWaiting.setVisibility(View.GONE);
                }
                mAdapter.stopPageLoadingInUI();
            }
        	break;
        case SHOW_INFO_IN_ROOT:
        	if (mAdapter.getCount() <= 0) {
	            stopLoadingChecker();
	            viewWaiting.setVisibility(View.GONE);
	        }
        	break;
        }
    }

    /**
     * Encodes what stopLoadInUI would do so it can be taken before the page count changes and
     * applied later by doStopLoadInUI: 1 page load with no pages, 2 page load with pages, 3 root
     * load with no pages, -1 nothing.
     */
    protected int getStopLoadInUI(int type) {
    	int state = -1;
        switch (type) {
        case SHOW_INFO_IN_PAGE:
        	if (mAdapter.getCount() <= 0) {
                state = 1;
            } else {
                state = 2;
            }
        	break;
        case SHOW_INFO_IN_ROOT:
        	if (mAdapter.getCount() <= 0) {
                state = 3;
            }
        	break;
        }
        return state;
    }

    /**
     * Applies a state from getStopLoadInUI; -1 and any other value do nothing.
     */
    private void doStopLoadInUI(int state) {
    	switch (state) {
        case 1:
        	stopLoadingChecker();
            viewWaiting.setVisibility(View.GONE);
            break;
        case 2:
        	if (viewErrorInfo.getVisibility() == View.VISIBLE)
	            viewErrorInfo.setVisibility(View.GONE);
	        if (viewWaiting.getVisibility() == View.VISIBLE) {
	            stopLoadingChecker();
	            viewWaiting.setVisibility(View.GONE);
	        }
	        mAdapter.stopPageLoadingInUI();
	        break;
        case 3:
        	stopLoadingChecker();
            viewWaiting.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Sleeps for the given time, then posts the root stop and what 40; an interrupt during the
     * sleep posts only the stop.
     */
    private void startLoadingChecker(long time) {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                	Thread.sleep(time);
                	stopRootLoading();
                    Message msg = new Message();
                    msg.what = 40;
                    msg.arg1 = SHOW_INFO_IN_ROOT;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                	stopRootLoading();
                }
            }
        };
        // A checker already running keeps its own timeout, and the new one is dropped.
        if (loadingCheckerThread == null || (!loadingCheckerThread.isAlive())) {
            loadingCheckerThread = new Thread(runnable);
            loadingCheckerThread.start();
        }
    }

    private void stopLoadingChecker() {
        if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
            loadingCheckerThread.interrupt();
        }
    }

    /**
     * setExit plus interrupt lets a daemon thread that is sleeping or waiting wake and see the
     * flag; the receiver registered for both actions is removed and the player released before
     * super.
     */
    @Override
    protected void onDestroy() {
        if (daemonMsgRunnable != null && daemonMsgThread != null) {
            daemonMsgRunnable.setExit();
            daemonMsgThread.interrupt();
        }
        if (daemonLiveStreamRunnable != null && daemonLiveStreamThread != null) {
            daemonLiveStreamRunnable.setExit();
            daemonLiveStreamThread.interrupt();
        }

        if (deleteBatchBroadCastReceiver != null) {
            this.unregisterReceiver(deleteBatchBroadCastReceiver);
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }

        super.onDestroy();
    }

    /**
     * Interrupts both daemon threads without setting their exit flags; result 3012 calls it. It
     * relies on init having created both threads.
     */
    @Override
    public void wakeUp() {
    	daemonMsgThread.interrupt();
    	daemonLiveStreamThread.interrupt();
    }

    /**
     * Runs the same extra handlers as init on a new intent, but does not start root loading or
     * recommended columns; handleNotification still acts at most once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Console.d(TAG, "通知->onNewIntent");
        if (intent != null) {
            // 处理通知
            handleIntent(intent);
            handleNotification(intent);
            // 处理广告
            handleAdvertisement(intent);
        }
    }

    /**
     * Finds the page showing columnId: one match is returned, several prefer the selected page,
     * else the first. E.g. matches on pages 1 and 3 give 3 when page 3 is selected and 1 when page
     * 0 is; no match gives -1.
     */
    private int getPage(int size, String columnId) {
        List<Integer> bufferPages = new ArrayList<Integer>();
        int page = -1;
        for (int i = 0; i < size; i++) {
            TVColumn tv = columns.columns.get(i);
            if (tv != null && tv.id != null && tv.id.equals(columnId)) {
                bufferPages.add(i);
            }
        }
        if (bufferPages.size() == 1) {
            page = bufferPages.get(0);
        } else if (bufferPages.size() > 1) {
            for (Integer bufferPage : bufferPages) {
                if (bufferPage == mAdapter.getPageSelected()) {
                    page = bufferPage;
                    break;
                }
            }
            if (page < 0) {
                page = bufferPages.get(0);
            }
        }
        return page;
    }

    /**
     * Compares the selected column's id with columnId; it relies on the list being non-empty.
     */
    private boolean isColumnDisplay(String columnId) {
        String selectedColumn = columns.columns.get(mAdapter.getPageSelected()).id;
        return (selectedColumn != null && selectedColumn.equals(columnId));
    }

    /**
     * Handles both registered actions: batch favourite deletion passes its id string to the
     * adapter, and the open-activity action marks an interaction screen as open.
     */
    private class DeleteBatchFavBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("action_delete_batch_fav".equals(intent.getAction())) {
                    String ids = intent.getStringExtra("action_delete_batch_fav");
                    mAdapter.updateLiveStreamFavouriteState(ids);
                } else if ("intent.open.action.activity".equals(intent.getAction())) {
                    isActionActivityOpened = true;
                }
            }
        }

    }

    /**
     * Remembers the last load request so a click on the error view retries it; a null columnId
     * means the recommended columns.
     */
    public class ErrorInfoListener implements View.OnClickListener {
        private int type;
        private boolean fromLocal;
        private String tvId;
        private String columnId;
        private String pageType;
        private String lastId;

        ErrorInfoListener() {
        }

        public void setErrorInfo(int type, boolean fromLocal, String tvId, String columnId, String pageType,
				String lastId) {
            this.type = type;
            this.fromLocal = fromLocal;
            this.tvId = tvId;
            this.columnId = columnId;
            this.pageType = pageType;
            this.lastId = lastId;
        }

        @Override
        public void onClick(View v) {
            // The clicked error view hides before the retry starts.
            v.setVisibility(View.GONE);
            if (columnId == null) {
                loadRecommendColumns();
                return;
            }
            startLoad(type);
            loadSpecifyColumn(fromLocal, tvId, columnId, pageType, lastId);
        }
    }

    /**
     * Slides the notice in with the message sound, waits 5 seconds off the UI thread, then slides
     * it out and hides it if it is still shown.
     */
    class SysMsgNoticeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (isActivityShown) {
                playSound(ACTION_MESSAGE_SOUND);
            }
            textViewNotice.setVisibility(View.VISIBLE);
            textViewNotice.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_2_left));
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A click on the banner may already have hidden it; then nothing more runs.
            if (textViewNotice.isShown()) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_2_right);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        textViewNotice.setVisibility(View.INVISIBLE);
                    }
                });
                textViewNotice.startAnimation(animation);

            }
        }

    }

    /**
     * Merges groups by groupId: a matching old group takes the new cover and gets the new items at
     * its front in their order, and unmatched new groups are appended. E.g. an old group with
     * items [c] and a new one with the same groupId and [a, b] becomes [a, b, c].
     */
    private void updateNewGroup(TVColumn newColumn, TVColumn oldColumn) {
        for (GroupColumnInfoTag newGroupItem : newColumn.groups) {
            boolean isCreate = true;
            for (GroupColumnInfoTag oldGroupItem : oldColumn.groups) {
                if (newGroupItem.groupId == oldGroupItem.groupId) {
                    isCreate = false;// 更新
                    oldGroupItem.coverId = newGroupItem.coverId;
                    oldGroupItem.items.addAll(0, newGroupItem.items);
                    break;
                }
            }
            if (isCreate) {
                oldColumn.groups.add(newGroupItem);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
