/*
 * Runs the chat-room screen: it reads the room from the launch intent, fetches message pages on
 * background threads and keeps a list, an input bar, an emotion pager and paid tools in step with
 * the results. onCreate needs findView, setListener and init in that order, because init fills
 * views that findView looked up. Results and timers come back as numbered Message codes that
 * runInUI dispatches; code 11 carries a ChatMsgs page that updateMsgsList merges using
 * lastTimeForMsg (newest seen) and lastStartTimeForMsg (oldest seen). pauseDaemonMsgThread is set
 * before each foreground load or send and cleared when a page, a load failure (12) or a send
 * failure (45) is handled. Emotion picks and delete presses arrive over EventBus and edit the
 * input text in place.
 */
package com.ralrebex.hdty.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.ChatsAdapter;
import com.ralrebex.hdty.adapter.EmotionPagerAdapter;
import com.ralrebex.hdty.db.DBHelper;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.model.ChatMsg;
import com.ralrebex.hdty.model.ChatMsgs;
import com.ralrebex.hdty.model.ChatRoom;
import com.ralrebex.hdty.model.ChatTool;
import com.ralrebex.hdty.model.ChatTools;
import com.ralrebex.hdty.model.ColumnNameTimeInfo;
import com.ralrebex.hdty.model.Emotion;
import com.ralrebex.hdty.model.PkOption;
import com.ralrebex.hdty.presenter.ChatsPresenter;
import com.ralrebex.hdty.runnable.GetChatMsgsRunnable;
import com.ralrebex.hdty.runnable.GetColumnInfoRunnable;
import com.ralrebex.hdty.runnable.GetToolsScoresRunnable;
import com.ralrebex.hdty.runnable.GetUserScoreRunnable;
import com.ralrebex.hdty.runnable.KickOutChatRoomRunnable;
import com.ralrebex.hdty.runnable.LeaveChatRoomRunnable;
import com.ralrebex.hdty.runnable.SendChatMsgRunnable;
import com.ralrebex.hdty.service.InteractionService;
import com.ralrebex.hdty.util.DateUtil;
import com.ralrebex.hdty.util.DensityUtil;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.widget.ChatAnimLayers;
import com.ralrebex.hdty.widget.DropDownListView;
import com.ralrebex.hdty.widget.EmotionEditText;
import com.ralrebex.hdty.widget.InteractionInChatRoom;
import com.ralrebex.hdty.widget.RalrebexToast;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面
 */
public class ChatsActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = ChatsActivity.class.getName();
    
    /**
     * Pattern used to parse every createTime and the two boundary timestamps; the milliseconds
     * field lets two messages in the same second still be ordered.
     */
    public static final String MsgTimeFormat = "yyyy-MM-dd HH:mm:ss:SSS";
    /**
     * Baseline set as lastTimeForMsg when the first page is empty, so later messages compare as
     * newer than it.
     */
    private static final String initTime = "1970-01-01 00:00:00:001";
    public static final int COPY_MENU_ID = 1;
    public static final int KICK_MENU_ID = 2;
    public static final String DELETE_CMD = "delete";
    /**
     * When the adapter holds fewer rows than this after a page, the list's drop-down style is
     * turned off; for example 12 rows turns it off, 20 keeps it.
     */
    public static final int MAX_MSGS = 20;
    /**
     * Limit measured on the HTML form of the text after emotion parsing, applied both while typing
     * and again on send.
     */
    private static final int MAX_MSG_CHARS = 110;             //最长评论字数
    /**
     * Each worker thread below is started only when its previous instance is null or no longer
     * alive, so at most one of each kind runs at a time.
     */
    private Thread loadingCheckThread;                        //加载失败检查线程
    private Thread daemonChatMsgsThread;                      //增量加载消息线程
    private Thread loadChatMsgsThread;                        //扫描消息线程
    private Thread loadUserScoreThread;                       //加载分数线程
    private Thread sendChatMsgThread;                         //发送消息线程
    private Thread leaveChatRoomThread;                       //离开聊天室线程
    private ChatsPresenter mChatsPresenter;
    private DBHelper mDbHelper;

    //评论列表相关
    private DropDownListView chatsListView;
    private ChatsAdapter chatsListAdapter;

    //底部相关
    private View toolsContainer;
    private EmotionEditText inputText;
    private TextView userScoreText;
    private ImageView tools;
    private ImageView emotions;
    private ImageButton invite;
    private Button sendBtn;

    //表情容器
    private View mEmotionContainer;
    private ViewPager mEmotionViewPager;
    private LinearLayout mEmotionPageIndex;
    private EmotionPagerAdapter mEmotionPagerAdapter;
    private ImageButton mIbData;

    //互动添加
    private InteractionInChatRoom interactiveLinear;
    private TextView roomName;
    private ImageView leave;
    private ImageView tomatoView;
    private ImageView eggView;
    private TextView tomatoScoreView;
    private TextView eggScoreView;
    private ToolsDialog toolsDialog;
    private PopupWindow noticeWindow;
    private View viewWaitting;               // 拉取消息时的等待状态

    private View viewErrorInfo;

    private InputMethodManager inputMethodManager;
    private String roomId = "";           //房间ID
    private String roomNameStr = "";              //房间名称
    /**
     * Room type also decides whether tools are shown ("0" hides them) and which option fields tool
     * and text messages carry.
     */
    private String roomTypeStr= "";                //房间类型,"0":话题聊天室，"1":订单聊天室，"2":链接聊天室
    public String mActiveId = "";
    public String mActionId = "";
    public String mActionHostUrl = "";
    //订单所有信息
    private ChatRoom chatRoom;
    private List<PkOption> voteOptions;

    /**
     * Option ID of the first PK option; a received tool message whose optionId equals it is
     * animated toward the right, any other toward the left.
     */
    private String leftVote="";              //左侧选项ID
    
    private String tvColumnId="";
    private String userVoteId = "";
    private String userVoteContent = "";
    /**
     * Newest createTime merged so far; messages with exactly this createTime are skipped on the
     * next page, and tool animations and kick checks only fire for messages newer than it.
     */
    public String lastTimeForMsg = "";
    /**
     * Oldest createTime merged so far, moved earlier as older pages are loaded.
     */
    public String lastStartTimeForMsg = "";
    /**
     * Set true before a foreground load or send and set false in runInUI when a page, load failure
     * or send failure arrives.
     */
    public boolean pauseDaemonMsgThread = false;
    public boolean isLoadFinished = false;
    /**
     * Keyed by tool ID: "1" for the tomato, "2" for the egg; filled by loadTools and read when
     * formatting and animating tool messages.
     */
    private Map<String, ChatTool> chatTools = new HashMap<String, ChatTool>();

    /**
     * Score parsed in updateToolsView; ToolsDialog compares it with a tool's cost to decide
     * whether the confirm button is shown.
     */
    private int userScore = 0;

    private ExitDialog exitDialog;
    public boolean isMultiple;
    private Account account;
    private ActivityReceiver receiver;
    // 文案
    private String scoreStart;
    private String scoreEnd;
    private String toolMsgTemplate;
    private String mDataUrl;

    private InteractionService mInteractionService;
    private boolean isServiceStart;
    private ChatAnimLayers animLayers;
    private ClipboardManager mClipboard;
    
    private RalrebexToast toast;
    /**
     * The last ChatMsgs whose link title started the interaction service; a later page with a
     * different title replaces it and restarts the service.
     */
    private ChatMsgs interactiveMsgs;
    private String kickOutNotice;
    public String mColumnName = null;
    public String mColumnPlayTime = null;
    
    /**
     * Views must be found before listeners are attached and init fills them; the DBHelper is
     * created last and only used in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Console.d(TAG,"onCreate");
        setContentView(R.layout.chat_room);
        findView();
        setListener();
        init();
        EventBus.getDefault().register(this);
        mDbHelper = new DBHelper(this);
    }
    
    /**
     * Single click handler for the bottom bar, the error view, the resend button and the tool
     * icons; onLongClick also routes here.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Tapping the error view retries: it shows the waiting state again and starts a
            // foreground load.
            case R.id.view_main_error_info:
                v.setVisibility(View.GONE);
                startLoading();
                pauseDaemonMsgThread = true;
                loadChatMsgs(false);
                break;
            case R.id.leave:
                showBottomView(false, false, false);
                leaveChatRoom();
                break;
            case R.id.send:
                // Drops queued but unapplied page messages (code 11) before the local message is
                // added and sent.
                handler.removeMessages(11);
                Spanned sourceContent = inputText.getText();
                // TextUtils.isEmpty covers both null and zero-length text before conversion.
                if (TextUtils.isEmpty(sourceContent) || "".equals(sourceContent.toString())) {
                    toast.showToast(getString(R.string.message_null_alert));
                } else {
                    // The spanned input is turned into HTML and emotion spans are mapped back to
                    // their codes, so the limit and the repeat check run on that form.
                    String content = inputText.emotionParseHtml(Html.toHtml(sourceContent));
                    if(content.length() > MAX_MSG_CHARS){
                        content = mChatsPresenter.getSubString(content, MAX_MSG_CHARS);
                    }

                    if (mChatsPresenter.isRepeatContent(content)) {
                        toast.showToast(getString(R.string.repeat_content));
                        break;
                    }

                    inputText.setText("");
                    inputText.clearFocus();
                    hideImm();
                    pauseDaemonMsgThread = true;
                    ChatMsg msg = new ChatMsg();
                    msg.userId = account.userId;
                    msg.content = content;
                    msg.nickName = account.nickName;
                    // In a vote room ("1") the message carries the user's chosen option so the
                    // list can show which side the sender is on.
                    if("1".equals(roomTypeStr)){
                        msg.optionContent = userVoteContent;
                        msg.optionId = userVoteId;
                    } 
                    msg.type = "1"; //1 for input
                    // The row index is kept on the message so a later failure (code 45) or resend
                    // can find the row view in chatMsgsViews.
                    final int index = chatsListAdapter.addMsg(msg, true);
                    msg.index = index;
                    chatsListAdapter.notifyDataSetChanged();
                    // Posted so the selection is applied after the list has laid out the new row.
                    chatsListView.post(new Runnable() {
                        @Override
                        public void run() {
                            chatsListView.setSelection(index);
                        }
                    });
                    sendChatMsg(msg);
                }
                break;
            case R.id.invite:
                inviteFriends();
                break;
            case R.id.resend:
                // The message was stored as the resend view's tag when the failure was shown.
                ChatMsg curMsg = (ChatMsg)v.getTag();
                int curIndex = curMsg.index;
                LinearLayout itemView = (LinearLayout)chatsListAdapter.chatMsgsViews.get(curIndex);
                View sentFailedView = itemView.findViewById(R.id.resend);
                // Shows the sending indicator and removes the resend click listener so the same
                // message cannot be resent twice while this send is pending.
                itemView.findViewById(R.id.sending).setVisibility(View.VISIBLE);
                sentFailedView.setVisibility(View.GONE);
                sentFailedView.setOnClickListener(null);
                pauseDaemonMsgThread = true;
                sendChatMsg(curMsg);
                break;
            case R.id.data:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("intent_url", mDataUrl);
                startActivity(intent);
                break;
            case R.id.tools:
                // Opening the tools panel refreshes the user's score and scrolls to the last row;
                // in drop-down style that target is getCount(), otherwise getCount()-1.
                if (!toolsContainer.isShown()) {
                    loadUserScore();
                    chatsListView.post(new Runnable() {
                        @Override
                        public void run() {
                            chatsListView.setSelection(chatsListView.isDropDownStyle() ? chatsListAdapter.getCount() : chatsListAdapter.getCount()-1);
                        }
                    });
                    
                    interactiveLinear.titleOnClick(false);
                }
                showBottomView(!toolsContainer.isShown(), false, false);
                break;
            case R.id.emotion:
                if (!mEmotionContainer.isShown()) {
                    chatsListView.post(new Runnable() {
                        @Override
                        public void run() {
                            chatsListView.setSelection(chatsListView.isDropDownStyle() ? chatsListAdapter.getCount() : chatsListAdapter.getCount()-1);
                        }
                    });

                    interactiveLinear.titleOnClick(false);
                }
                // Toggles the emotion panel: when it is hidden this opens it and hides the
                // keyboard, when it is shown this closes it and shows the keyboard.
                showBottomView(false, !mEmotionContainer.isShown(), mEmotionContainer.isShown());
                break;

            case R.id.input_text:
                // Recording this flag stops showHint from setting the hint on later visits.
                PreferenceUtil.getInstance(this).putBoolean("user_input_text_hints", true);
                showBottomView(false, false);
                interactiveLinear.titleOnClick(false);
                break;
            case R.id.tomato:
                if (v.getTag() != null) {
                    showToolsDialog((ChatTool)v.getTag());
                }
                break;
            case R.id.egg:
                if (v.getTag() != null) {
                    showToolsDialog((ChatTool)v.getTag());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The hint is set only on devices whose model string contains "HTC" and only until the user
     * has tapped or focused the input once.
     */
    private void showHint() {
        String model = Build.MODEL;
        Console.d(TAG,"model = " + model);
        if (model.indexOf("HTC") != -1) {
            boolean hasShownHint = PreferenceUtil.getInstance(this).getBoolean("user_input_text_hints", false);
            Console.d(TAG,"hasShownHint = " + hasShownHint);
            if (!hasShownHint) {
                inputText.setHint(getString(R.string.inputtext_hint));
            }
        }
    }

    public void setToolsInvisible() {
        if (toolsContainer.isShown()) {
            toolsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Closing the emotion panel here hands the bottom area back to the keyboard.
     */
    public void setEmotionsInvisible() {
        if (mEmotionContainer.isShown()) {
            mEmotionContainer.setVisibility(View.GONE);
            showBottomView(false, false, true);
        }
    }


    /**
     * Users without a bound Weibo account are sent to login instead of the invite screen; the
     * invite screen receives the column ID.
     */
    private void inviteFriends() {
        Intent inviteIntent = null;
        if(application.account.isWeiboBind()) {
            inviteIntent = new Intent(this, InviteActivity.class);
            inviteIntent.putExtra("intent_name_column_id", tvColumnId);
        }else {
            inviteIntent = new Intent(this, LoginActivity.class);
        }
        startActivity(inviteIntent);
    }

    /**
     * Starts the leave request unless one is already running, then saves the current draft under
     * column ID plus room ID so init can restore it on the next visit.
     */
    public void leaveChatRoom() {
        if (leaveChatRoomThread == null || !leaveChatRoomThread.isAlive()) {
            leaveChatRoomThread = new Thread(new LeaveChatRoomRunnable(this, account.userId, roomId, false));
            leaveChatRoomThread.start();
        }
        application.savedMsgs.put(tvColumnId + roomId, inputText.emotionParseHtml(Html.toHtml(inputText.getText())));
        finish();
    }

    public void hideImm() {
        if(inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        }
    }

    /**
     * SHOW_FORCED toggling opens the keyboard even when the input did not have focus, then focus
     * is moved to the input.
     */
    public void showImm() {
        inputMethodManager.toggleSoftInputFromWindow(inputText.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        inputText.requestFocus();
    }

    /**
     * Builds the two tools from the score strings keyed "1" and "2", stores them in chatTools and
     * tags the icons with them so a tap opens the dialog for that tool.
     */
    private void loadTools(ChatTools chatTools) {
        Map toolsMap = chatTools.list;
        Console.d(TAG, "score1 = " + (String) toolsMap.get("1") + "," + (String) toolsMap.get("2"));
        ChatTool tomato = new ChatTool("1", R.string.tool_tomato, (String) toolsMap.get("1"), R.drawable.tomato, R.drawable.tomato_broken);
        ChatTool egg = new ChatTool("2", R.string.tool_egg, (String) toolsMap.get("2"), R.drawable.egg, R.drawable.egg_broken);
        this.chatTools.put(tomato.toolID, tomato);
        this.chatTools.put(egg.toolID, egg);
        tomatoView.setTag(tomato);
        eggView.setTag(egg);
        Console.d(TAG, "score = " + tomato.score + "," + egg.score);
        tomatoScoreView.setText(tomato.score + scoreEnd);
        eggScoreView.setText(egg.score + scoreEnd);
    }

    /**
     * The dialog is created once and reused; show() runs before setToolInfo because the dialog
     * finds its views in onCreate, which Dialog runs on its first show.
     */
    private void showToolsDialog(ChatTool toolObj) {
        if (toolsDialog == null) {
            toolsDialog = new ToolsDialog(this, R.style.identify_dialog);
        }
        toolsDialog.show();
        toolsDialog.setToolInfo(toolObj);
    }

    /**
     * Result comes back as code 208 with the score string (or 213 when the score is too low),
     * handled in runInUI.
     */
    private void loadUserScore() {
        Console.d(TAG,"start to loadUserScore");
        if (loadUserScoreThread == null || (!loadUserScoreThread.isAlive())) {
            loadUserScoreThread = new Thread(new GetUserScoreRunnable(this, handler, account.userId, false));
            loadUserScoreThread.start();
        }
    }

    /**
     * Only one send runs at a time. While the previous send thread is alive, the message is
     * reported as failed (what 45) so it can be resent.
     */
    private void sendChatMsg(ChatMsg chatMsg) {
        if (sendChatMsgThread == null || (!sendChatMsgThread.isAlive())) {
            sendChatMsgThread = new Thread(new SendChatMsgRunnable(this, chatMsg, roomId, false, isMultiple));
            sendChatMsgThread.start();
        } else {
            Message failMsg = new Message();
            failMsg.what = 45;
            failMsg.obj = chatMsg;
            handler.sendMessage(failMsg);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Console.d(TAG,"onstart");
    }
    
    /**
     * The receiver is registered here and unregistered in onPause, so broadcasts are only handled
     * while the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Console.d(TAG,"onResume");
        Console.d(TAG,"the inputText = "+inputText.getText().toString());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_active_id");
        if (receiver == null) {
            receiver = new ActivityReceiver(this);
        }
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Console.d(TAG,"onPause");
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (noticeWindow != null && noticeWindow.isShowing()) {
            noticeWindow.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Console.d(TAG,"onStop");
    }

    /**
     * Stops the polling thread, drops a pending service retry (code 7) so startService is not
     * called after destroy, and stops the interaction service if it was running.
     */
    @Override
    protected void onDestroy() {
        Console.d(TAG,"onDestroy");
        if (daemonChatMsgsThread != null && daemonChatMsgsThread.isAlive()) {
            daemonChatMsgsThread.interrupt();
        }
        handler.removeMessages(7);
        if (isServiceStart) {
            Console.e("MT", "try to stop InterActionService");
            InteractionService.getService(this).stop();
            isServiceStart = false;
        }
        EventBus.getDefault().unregister(this);
        // Only single-room chats (not multiple) have their message list written to the database on
        // exit.
        if (!isMultiple) {
            mDbHelper.insertChatMsgs(account.userId, roomId, chatsListAdapter.chatMsgsList);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void findView() {
        // The animation layer may already exist because doReceivedToolsMsg also creates it lazily.
        if (animLayers == null) {
            View view = findViewById(R.id.layout_chat_anim_layer);
            animLayers = new ChatAnimLayers(this, view);
        }
        chatsListView = (DropDownListView) findViewById(R.id.chat_container);
        sendBtn = (Button)findViewById(R.id.send);
        toolsContainer = findViewById(R.id.tools_container);
        userScoreText = (TextView)findViewById(R.id.user_score);
        inputText = (EmotionEditText)findViewById(R.id.input_text);
        tools = (ImageView) findViewById(R.id.tools);
        roomName = (TextView)findViewById(R.id.room_name);
        interactiveLinear = (InteractionInChatRoom)findViewById(R.id.interactive_linear);
        // The interaction panel starts hidden; showInteractiveMsg shows it once a page brings a
        // link title and activity ID.
        interactiveLinear.setVisibility(View.GONE);
        
        leave = (ImageView)findViewById(R.id.leave);
        tomatoView = (ImageView)findViewById(R.id.tomato);
        eggView = (ImageView)findViewById(R.id.egg);
        tomatoScoreView = (TextView)findViewById(R.id.tomato_score);
        eggScoreView = (TextView)findViewById(R.id.egg_score);
        invite = (ImageButton)findViewById(R.id.invite);
        mIbData = (ImageButton) findViewById(R.id.data);
        emotions = (ImageView) findViewById(R.id.emotion);
        mEmotionContainer = findViewById(R.id.emotion_container);
        mEmotionViewPager = (ViewPager) findViewById(R.id.emotion_page);
        mEmotionPageIndex = (LinearLayout) findViewById(R.id.emotion_page_index);
        viewWaitting = findViewById(R.id.view_main_waiting);
        viewErrorInfo = findViewById(R.id.view_main_error_info);
    }

    /**
     * Long-pressing the input is routed through onClick so it behaves like a tap.
     */
    @Override
    public void setListener() {
        sendBtn.setOnClickListener(this);
        inputText.setOnClickListener(this);
        inputText.setOnLongClickListener(this);
        tools.setOnClickListener(this);
        viewErrorInfo.setOnClickListener(this);
        leave.setOnClickListener(this);
        tomatoView.setOnClickListener(this);
        eggView.setOnClickListener(this);
        invite.setOnClickListener(this);
        mIbData.setOnClickListener(this);
        emotions.setOnClickListener(this);
        chatsListView.setOnDropDownListener(new DropDownListener());
        chatsListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(0, COPY_MENU_ID, 0, getString(R.string.copy));
                // The room owner may kick out the sender of another user's message.
                Object msg = menuInfo instanceof AdapterView.AdapterContextMenuInfo
                        ? chatsListView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position) : null;
                if (chatRoom != null && account.userId.equals(chatRoom.createUser) && msg instanceof ChatMsg
                        && ((ChatMsg) msg).userId != null && !account.userId.equals(((ChatMsg) msg).userId)) {
                    menu.add(0, KICK_MENU_ID, 0, getString(R.string.chat_room_kick_out_alert));
                }
            }
        });

        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    PreferenceUtil.getInstance(ChatsActivity.this).putBoolean("user_input_text_hints", true);
                    showBottomView(false, false);
                }
                interactiveLinear.titleOnClick(false);
            }
        });
        mEmotionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Highlights the indicator dot whose child index equals the selected page; children
            // that are not ImageViews are left alone.
            @Override
            public void onPageSelected(int position) {
                int count = mEmotionPageIndex.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = mEmotionPageIndex.getChildAt(i);
                    if (v instanceof ImageView) {
                        ((ImageView)v).setImageResource((i == position? R.drawable.emotion_index_selected : R.drawable.emotion_index_normal));
                    }
                }
            }
        });
    }

    /**
     * Reads the launch extras, sets up the adapter and room title, starts score and tool loads for
     * room types "1" and "2", restores a saved draft and starts the first load together with the
     * polling thread.
     */
    @Override
    public void init() {
        account = ((RalreBexApplication)getApplication()).account;
        Intent intent = getIntent();
        // Without extras the room ID, name and adapter keep their defaults.
        if(intent != null && intent.getExtras() != null) {
            isMultiple = intent.getExtras().getBoolean("intent_is_chat_multiple");
            mDataUrl = intent.getExtras().getString("intent_chat_room_data_url");
            if (mDataUrl != null && mDataUrl.length() >0) {
                mIbData.setVisibility(View.VISIBLE);
            } else {
                mIbData.setVisibility(View.GONE);
            }
            // A multiple-room launch passes a serialized ChatRoom; otherwise only an ID and name
            // are passed, the type is fixed to "2" and inviting is hidden.
            if (isMultiple) {
                chatRoom = (ChatRoom) intent.getExtras().getSerializable("intent_name_chatroom");
                roomId = chatRoom.chatID;
                roomNameStr = chatRoom.name;
                roomTypeStr = chatRoom.type;
                mActiveId = intent.getExtras().getString("active_id");
                tvColumnId = intent.getExtras().getString("intent_name_column_id");
                // Without a column ID the room's description is shown as the title instead of its
                // name.
                if(tvColumnId == null || "".equals(tvColumnId.trim())) {
                    roomNameStr = chatRoom.description;
                }
                if ("1".equals(roomTypeStr)) {
                    this.voteOptions = chatRoom.pkList;
                    // A vote room needs at least one PK option here; the first one becomes the
                    // left side for tool animations.
                    leftVote = this.voteOptions.get(0).optionId;
                    this.userVoteId = intent.getExtras().getString("intent_name_user_vote_str");
                    Console.d(TAG, "userVoteId = " + this.userVoteId + ",leftVote = " + leftVote);
                    // Looks up the text of the user's chosen option; if no option matches,
                    // userVoteContent stays empty.
                    if(this.userVoteId != null && this.voteOptions != null) {
                        for(PkOption op : voteOptions) {
                            if(op.optionId.equals(this.userVoteId)) {
                                userVoteContent = op.content;
                                break;
                            }
                        }
                    }
                }
                chatsListAdapter = new ChatsAdapter(this, chatRoom, account);
            } else {
                roomId = intent.getExtras().getString("intent_name_chatroom_id");
                roomNameStr = intent.getExtras().getString("intent_name_chatroom");
                roomTypeStr="2";
                invite.setVisibility(View.INVISIBLE);
                chatsListAdapter = new ChatsAdapter(this, account);
            }
        }
        Console.d(TAG,"roomId = " + roomId);
        Console.d(TAG,"activeId = " + mActiveId);
        // Column name and play time load only when an activity ID was passed; the result arrives
        // as code 231.
        if (mActiveId != null && !"".equals(mActiveId)) {
            loadColumnInfo(mActiveId);
        }
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        chatsListView.setAdapter(chatsListAdapter);
        roomName.setText(roomNameStr);
        scoreStart = getString(R.string.score_content);
        scoreEnd = getString(R.string.user_score);
        toolMsgTemplate = getString(R.string.chat_tool_msg);
        userScoreText.setText(scoreStart + scoreEnd);
        toast = new RalrebexToast(this);
        viewErrorInfo.setVisibility(View.GONE);
        // Topic rooms ("0") get no tools; vote ("1") and link ("2") rooms load tool costs (codes
        // 219/220) and the user's score.
        if ("0".equals(roomTypeStr)) {
            tools.setVisibility(View.GONE);
            tools.setOnClickListener(null);
        } else if ("1".equals(roomTypeStr) || "2".equals(roomTypeStr)) {
            Thread loadToolsScoreThread = new Thread(new GetToolsScoresRunnable(this));
            loadToolsScoreThread.start();
            loadUserScore();
        }
        mChatsPresenter = ChatsPresenter.getInstance(this);
        mEmotionPagerAdapter = new EmotionPagerAdapter(this, mChatsPresenter.getEmotions());
        if (mChatsPresenter != null) {
            mEmotionViewPager.setAdapter(mEmotionPagerAdapter);
        }
        initPageIndex(mEmotionPageIndex, mEmotionPagerAdapter.getCount());
        // Send starts disabled; TextContentWatcher enables it once the input holds any text.
        sendBtn.setEnabled(false);
        sendBtn.setBackgroundResource(R.drawable.send_msg_bg_disable);
        inputText.addTextChangedListener(new TextContentWatcher());
        // Draft saved by leaveChatRoom under the same column-plus-room key; it is parsed back into
        // emotion spans.
        String tempContent = application.savedMsgs.get(tvColumnId + roomId);
        if (tempContent != null) {
            mChatsPresenter.parseEmotion(inputText, tempContent, this);
        }
        // Shows the waiting view and starts the 20 second load checker, then starts the polling
        // thread.
        startLoading();
        loadChatMsgs(true);
        kickOutNotice =  getString(R.string.chat_room_kick_out_notice);
        mInteractionService = InteractionService.getService(this);
        interactiveLinear.setAd(tvColumnId);
        showHint();
    }

    /**
     * Adds one indicator dot per emotion page, first one selected, with 10dp padding on the left,
     * right and bottom.
     */
    private void initPageIndex(LinearLayout linearLayout, int count) {
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(i == 0? R.drawable.emotion_index_selected : R.drawable.emotion_index_normal);

            int padding = DensityUtil.dp2px(this, 10);
            imageView.setPadding(padding, 0, padding, padding);
            linearLayout.addView(imageView);
        }
    }

    /**
     * Public entry that loads with up "1", the direction used for the regular and polling loads.
     */
    public void loadChatMsgs (boolean isDaemon) {
        loadChatMsgs(isDaemon, "1");
    }

    /**
     * A daemon load starts the polling thread if none is alive. A foreground load starts when up
     * is "0" or the polling thread is not in RUNNABLE state, and no other foreground load is
     * alive; for example, with the poller sleeping and up "1" a load starts, while with the poller
     * RUNNABLE and up "1" nothing starts.
     */
    private void loadChatMsgs (boolean isDaemon, String up) {
        if (isDaemon) {
            if (daemonChatMsgsThread == null || (!daemonChatMsgsThread.isAlive())) {
                daemonChatMsgsThread = new Thread(new GetChatMsgsRunnable(application.sysMsgIntervalTime, this, roomId, tvColumnId, up, isDaemon, false, isMultiple));
                daemonChatMsgsThread.start();
            }
        } else {
            if (daemonChatMsgsThread != null) {
                Console.d(TAG, "daemonChatMsgsThread state = " + daemonChatMsgsThread.getState());
            }
            if (("0".equals(up) || daemonChatMsgsThread == null || (daemonChatMsgsThread.getState() != Thread.State.RUNNABLE))
                    && (loadChatMsgsThread == null || (!loadChatMsgsThread.isAlive()))) {
                loadChatMsgsThread = new Thread(new GetChatMsgsRunnable(application.sysMsgIntervalTime, this, roomId, tvColumnId, up, isDaemon, false, isMultiple));
                loadChatMsgsThread.start();
            }
        }
    }

    /**
     * Counts as running only in RUNNABLE state, so a load thread that is sleeping or blocked
     * reports false.
     */
    public boolean isLoadChatMsgsThreadRunning() {
        if (loadChatMsgsThread != null) {
            Console.d(TAG, "loadChatMsgsThread state = " + loadChatMsgsThread.getState());
        }
        return loadChatMsgsThread != null && loadChatMsgsThread.getState() == Thread.State.RUNNABLE;
    }

    @Override
    public void runInUI(Message msg) {
        super.runInUI(msg);
        switch(msg.what) {
            case 1:
                // Code 1: show the waiting view and start the checker, which posts code 40 if 20
                // seconds pass before code 2 interrupts it.
                if (viewErrorInfo != null) {
                    viewErrorInfo.setVisibility(View.GONE);
                }
                if (viewWaitting != null) {
                    viewWaitting.setVisibility(View.VISIBLE);
                }
                startLoadingChecker(20 * 1000);
                break;
            case 2:
                // Code 2: stops the checker and hides both the error and waiting views; it can
                // arrive twice, since an interrupted checker posts it again.
                stopLoadingChecker();
                if (viewErrorInfo.getVisibility() == View.VISIBLE) {
                    viewErrorInfo.setVisibility(View.GONE);
                }
                if (viewWaitting.getVisibility() == View.VISIBLE) {
                    viewWaitting.setVisibility(View.GONE);
                }
                break;
            // Code 7: retry of a failed interaction service start, scheduled by startService.
            case 7:
                startService();
                break;

            case 11:
                updateMsgsList(msg);
                break;
            case 12:
                // Code 12: a load failed; for an older-page request (up "0") the list header shows
                // the failure.
                pauseDaemonMsgThread = false;
                String up = (String) msg.obj;
                if (up != null && "0".equals(up)) {
                    chatsListView.setHeaderStatusLoadingFailed();
                }
                break;
            case 21:
                loadChatMsgs(false);
                break;
            case 40:
                // Code 40: load timed out; the error view is shown only when no messages are in
                // the list.
                if (chatsListAdapter.chatMsgsList.size() == 0) {
                    viewErrorInfo.setVisibility(View.VISIBLE);
                }
                break;
            case 45:
                // Code 45: a send failed. A text message ("1") gets its row's resend button,
                // tagged with the message; a tool message ("2") has no row and only shows a toast.
                pauseDaemonMsgThread = false;
                ChatMsg chatMsg = (ChatMsg)msg.obj;
                Console.d(TAG, "chatMsg = " + chatMsg.content + "," + chatMsg.type);
                if ("1".equals(chatMsg.type)) {
                    int index = chatMsg.index;
                    LinearLayout itemView = (LinearLayout)chatsListAdapter.chatMsgsViews.get(index);
                    LinearLayout resendView = (LinearLayout)itemView.findViewById(R.id.resend);
                    itemView.findViewById(R.id.sending).setVisibility(View.GONE);
                    resendView.setVisibility(View.VISIBLE);
                    resendView.setOnClickListener(this);
                    resendView.setTag(chatMsg);
                } else if ("2".equals(chatMsg.type)) {
                    toast.showToast(getString(R.string.tool_msg_sent_failed));
                }
                break;
            case 208:
                String score = (String)msg.obj;
                updateToolsView(score);
                break;
            case 213:
                toast.showToast(getString(R.string.score_lack));
                break;
            case 215:
                closeChatRoom();
                break;
            case 219:
                ChatTools chatTools = (ChatTools)msg.obj;
                loadTools(chatTools);
                break;
            case 220:
                // Code 220: tool costs could not be loaded, so both tools are set up with cost
                // "0".
                ChatTools tempChatTools = new ChatTools();
                tempChatTools.list.put("1", "0");
                tempChatTools.list.put("2", "0");
                loadTools(tempChatTools);
                toast.cancel();
                toast.showToast(getString(R.string.tool_score_get_failed));
                break;
            case 221:
                // Code 221: reloads the list in the foreground.
                pauseDaemonMsgThread = true;
                loadChatMsgs(false);
                break;
            case 222:
                toast.cancel();
                toast.showToast(getString(R.string.kickout_chat_room_failed));
                break;
            case 225:
                toast.cancel();
                toast.showToast(getString(R.string.kickout_failed_not_in_chat_room));
                break;
            case 231:
                // Code 231: stores the column name and start time, then hands this activity to the
                // interaction panel.
                ColumnNameTimeInfo columnInfo = (ColumnNameTimeInfo) msg.obj;
                mColumnName = columnInfo.columnName;
                mColumnPlayTime = columnInfo.startTime;
                interactiveLinear.setmContext(this);
                Console.d(TAG,"mColumnName = " +mColumnName+",time = " +mColumnPlayTime);
                break;
            default:
                break;
        }
    }

    private void closeChatRoom() {
        closeChatRoom(null);
    }

    /**
     * The exit dialog cannot be dismissed by touch or cancel; its text is changed only for a
     * non-empty notice, and after show() because its views are created on first show.
     */
    private void closeChatRoom(String exitText) {
        if (exitDialog == null) {
            exitDialog = new ExitDialog(this, R.style.identify_dialog, this);
            exitDialog.setCancelable(false);
            exitDialog.setCanceledOnTouchOutside(false);
        }
        exitDialog.show();
        if (exitText != null && !"".equals(exitText)) {
            exitDialog.updateExitText(exitText);
        }
    }

    /**
     * Merges one page into the list. Items are visited from last to first: for a normal page each
     * is appended, and for an older page (up "0") the item at i goes to position size-1-i, e.g.
     * with 3 items i=2 goes to 0, i=1 to 1, i=0 to 2. Item 0 is the newest candidate and item
     * size-1 the oldest.
     */
    private synchronized void updateMsgsList (Message msg) {
        ChatMsgs chatMsgs = (ChatMsgs)msg.obj;
        updateChatRoomName(chatMsgs);
        List<ChatMsg> msgsList = chatMsgs.msgList;
        int size = msgsList.size();
        // An empty first page sets the 1970 baseline; after that every real message is newer, so
        // tool animations and kick checks fire for it.
        if (size == 0 && "".equals(lastTimeForMsg)) {
            lastTimeForMsg = initTime;
        }
        // Pages from a foreground load call removeLocalMsg on the adapter before merging; polling
        // pages do not.
        if(!chatMsgs.isFromDaemon){
            chatsListAdapter.removeLocalMsg();
        }
        showInteractiveMsg(chatMsgs);
        for (int i = size - 1; i >= 0; i--) {
            ChatMsg chatMsg = msgsList.get(i);
            Console.d(TAG, "chatMsg content = " + chatMsg.content);
            // A message whose createTime equals the newest one already merged is skipped, so the
            // boundary message of the previous page is not added twice.
            if (!lastTimeForMsg.equals(chatMsg.createTime)) {
                if (chatMsg.type != null) {
                    Console.d(TAG, "msg type = " + chatMsg.type);
                    if ("2".equals(chatMsg.type)) {
                        ChatTool curTool = chatTools.get(chatMsg.prop_id);
                        String toolResourceName = curTool == null? "" : getString(curTool.toolNameResourceID);
                        // Tool messages get their text from the template: sender nickname, the
                        // opposite option's text and the tool name, or an empty tool name if the
                        // tool ID is unknown.
                        chatMsg.content = String.format(toolMsgTemplate, chatMsg.nickName, 
                                getOppositeName(chatMsg.optionId), toolResourceName);
                        if(chatMsgs.up != null && "0".equals(chatMsgs.up)) {
                            chatsListAdapter.addMsg(chatMsg, false, size - 1 -i);
                        } else {
                            chatsListAdapter.addMsg(chatMsg, false);
                        }
                        // Only tool messages newer than the previous newest message are animated,
                        // so replays from older pages stay still.
                        if (!"".equals(lastTimeForMsg) 
                                && DateUtil.parse(lastTimeForMsg, MsgTimeFormat).before(DateUtil.parse(chatMsg.createTime, MsgTimeFormat))) {
                            doReceivedToolsMsg(chatMsg);
                        }
                    } else {
                        if(chatMsgs.up != null && "0".equals(chatMsgs.up)) {
                            chatsListAdapter.addMsg(chatMsg, false, size - 1 - i);
                        } else {
                            chatsListAdapter.addMsg(chatMsg, false);
                        }
                    }

                    // Type "4" aimed at the current user and newer than the previous newest
                    // message closes the room with the kick-out notice naming the sender.
                    if ("4".equals(chatMsg.type)) {
                        if (account.userId.equals(chatMsg.userId)) {
                            if (!"".equals(lastTimeForMsg)
                                    && DateUtil.parse(lastTimeForMsg, MsgTimeFormat).before(DateUtil.parse(chatMsg.createTime, MsgTimeFormat))) {
                                closeChatRoom(String.format(kickOutNotice, chatMsg.nickName));
                            }
                        }
                    }
                }
                // Moves the newest boundary forward only, e.g. from ...:10:00:000 to ...:10:05:000
                // but not back to ...:09:00:000.
                if (i == 0) {
                    if (lastTimeForMsg != null && !"".equals(lastTimeForMsg)) {
                        if (DateUtil.parse(lastTimeForMsg, MsgTimeFormat).before(DateUtil.parse(chatMsg.createTime, MsgTimeFormat))) {
                            lastTimeForMsg = chatMsg.createTime;
                        }
                    } else {
                        lastTimeForMsg = chatMsg.createTime;
                    }
                }
                // Moves the oldest boundary back only, so loading an older page extends it to that
                // page's earliest message.
                if (i==size-1) {
                    Console.d(TAG,"lastStartTimeForMsg is " +lastStartTimeForMsg);
                    Console.d(TAG,"chatMsg is " +chatMsg.createTime);
                    if (lastStartTimeForMsg != null && ! "".equals(lastStartTimeForMsg)) {
                        
                        if (DateUtil.parse(lastStartTimeForMsg, MsgTimeFormat).after(DateUtil.parse(chatMsg.createTime, MsgTimeFormat))) {
                            lastStartTimeForMsg =chatMsg.createTime;
                        }
                    } else {
                        lastStartTimeForMsg = chatMsg.createTime;
                    }
                }
            }
        }
        Console.d(TAG, "lastTimeForMsg = " + lastTimeForMsg);
        Console.d(TAG, "lastStartTimeForMsg = " + lastStartTimeForMsg);

        if (chatsListAdapter.getCount() < MAX_MSGS) {
            chatsListView.setDropDownStyle(false);
        }

        if( size > 0 ){
            chatsListAdapter.notifyDataSetChanged();
            final int position;
            // If the user has scrolled, the list keeps its place one row below the first visible
            // position; otherwise it jumps to the last row.
            if (chatsListView.scrolled) {
                position = chatsListView.getFirstVisiblePosition()+1;
            } else {
                if (chatsListView.isDropDownStyle()) {
                    position =chatsListAdapter.getCount();
                } else {
                    position =chatsListAdapter.getCount()-1;
                }
            }
            Console.d(TAG, "position = " + position + ",scrolled = " + chatsListView.scrolled);
            chatsListView.post(new Runnable() {
                @Override
                public void run() {
                    chatsListView.setSelection(position);
                }
            });
        }
        Console.d(TAG,"stopLoading");
        stopLoading();
        pauseDaemonMsgThread = false;

        // For older-page loads an empty page tells the header there is no more history; a
        // non-empty one completes the pull.
        if ("0".equals(chatMsgs.up)) {
            Console.d(TAG,"size = " + size);
            if (size > 0) {
                chatsListView.onDropDownComplete();
            } else {
                chatsListView.setHeaderStatusNoMoreInfo();
            }
        } 
    }
    
    /**
     * A non-empty score string from the page replaces the room title; otherwise the stored room
     * name is shown.
     */
    private void updateChatRoomName(ChatMsgs chatMsgs) {
        
        if (chatMsgs.score != null && chatMsgs.score.length() > 0) {
            roomName.setText(chatMsgs.score);
        } else {
            roomName.setText(roomNameStr);
        }
    }

    /**
     * Returns the text of the first option whose ID differs from the given one, e.g. options 1
     * "Red" and 2 "Blue" with ID "1" give "Blue"; no options or an empty ID give "".
     */
    private String getOppositeName(String optionId) {
        if (this.voteOptions == null || this.voteOptions.size() < 1 
                || optionId == null || "".equals(optionId)) {
            return "";
        }
        for(PkOption op : this.voteOptions) {
            if (op != null && !optionId.equals(op.optionId)) {
                return op.content;
            }
        }
        return "";
    }

    /**
     * An unparseable score becomes 0; a null or empty score leaves the current text in place.
     */
    private void updateToolsView(String score) {
        if(score != null && !"".equals(score)) {
            int tempScore = 0;
            try {
                tempScore = Integer.parseInt(score);
            } catch (Exception e) {
                Console.printStackTrace(e);
            }
            this.userScore = tempScore;
            String userScoreString = Account.getScoreText(this.userScore);
            
            SpannableStringBuilder myScoreText = new SpannableStringBuilder(scoreStart + " " + userScoreString + " " + scoreEnd);
            // Colours only the score: with a start text of length 2 and score text "150", "ab 150
            // x" gets the span from 3 to 6, skipping the space after the start text.
            myScoreText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.score_color)), scoreStart.length()+1, (scoreStart+userScoreString).length()+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            userScoreText.setText(myScoreText);
        }
    }

    private void startLoading() {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    private void stopLoading() {
        Message msg = new Message();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    private void stopLoadingChecker() {
        if(loadingCheckThread != null && loadingCheckThread.isAlive()) {
            loadingCheckThread.interrupt();
        }
    }

    /**
     * A second call while a checker is alive keeps the first timer. Timing out posts code 2 then
     * 40; being interrupted posts only code 2.
     */
    private void startLoadingChecker(final long waitingTime) {
        
        Runnable runnable = new Runnable () {
            @Override
            public void run() {
                try {
                    Thread.sleep(waitingTime);
                    stopLoading();
                    Message msg = new Message();
                    msg.what = 40;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    stopLoading();
                }
            }
        };
        
        if (loadingCheckThread == null || !loadingCheckThread.isAlive()) {
            loadingCheckThread = new Thread(runnable);
            loadingCheckThread.start();
        }
    }

    /**
     * Posts code 214 to the activity's handler after sleepTime milliseconds; if interrupted it
     * posts nothing.
     */
    class SleepRunnable implements Runnable {
        private ChatsActivity activity;
        private int sleepTime;
        public SleepRunnable (ChatsActivity activity, int time) {
            this.activity = activity;
            sleepTime = time;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(sleepTime);
                Message msg = new Message();
                msg.what = 214;
                activity.handler.sendMessage(msg);
            } catch (InterruptedException e) {

            }
        }
    }


    /**
     * Closes the tool and emotion panels, leaving the keyboard as it is, then plays the tool's
     * start and end drawables across the screen.
     */
    private void doReceivedToolsMsg(ChatMsg msg) {
        showBottomView(false, false);
        ChatTool curTool = chatTools.get(msg.prop_id);
        if(animLayers == null) {
            View view = findViewById(R.id.layout_chat_anim_layer);
            animLayers = new ChatAnimLayers(this, view);
        }

        // Messages for the left option are animated toward the right, and the rest toward the
        // left.
        if (leftVote.equals(msg.optionId)) {
            animLayers.palyToRight(curTool.startDrawable, curTool.endDrawable);
        } else {
            animLayers.palyToLeft(curTool.startDrawable, curTool.endDrawable);
        }
    }

    /**
     * Acts only when the page has a non-blank link title and an activity ID and the panel is
     * hidden; it starts the service for a first title or a changed title, so once the panel is
     * visible later titles are ignored here.
     */
    private void showInteractiveMsg(ChatMsgs item) { 
        Console.d(TAG,"activityId = "+item.activityId+",title ="+item.linkTitle+",END");
        if(item.linkTitle == null || "".equals(item.linkTitle.trim())) {
            Console.e("InteractionInChatRoom","linkTitle is null");
        } else if(item.activityId != null && !"".equals(item.activityId)) {

            Console.e("InteractionInChatRoom","activityId != null");
            if (interactiveLinear.getVisibility() == View.GONE) {
                Console.e("InteractionInChatRoom","interactiveLinear is gone");
                if (interactiveMsgs == null) {
                    interactiveLinear.setVisibility(View.VISIBLE);
                    interactiveMsgs = item;
                    mActionId = item.activityId;
                    mActionHostUrl = item.apiDomain;
                    Console.e("MT", "interactiveMsgs == null");
                    startService();
                } else if (!item.linkTitle.trim().equals(interactiveMsgs.linkTitle)){
                    // 存在一个互动线程，但是更换了新的id，此时需要更新原来的信息
                    interactiveLinear.setVisibility(View.VISIBLE);
                    interactiveMsgs = item;
                    mActionId = item.activityId;
                    mActionHostUrl = item.apiDomain;
                    Console.e("MT", "(item.linkTitle.trim().equals(interactiveMsgs.linkTitle))");
                    startService();
                }
            }
        }
    }

    /**
     * A failed start is retried every 2 seconds through code 7 until the service reports success;
     * onDestroy removes any pending retry.
     */
    private void startService() {
        isServiceStart = mInteractionService.start(mActionId, mActionHostUrl, interactiveLinear.handler);
        Console.e("MT", "try to start InterActionService");
        if (!isServiceStart) {
            Console.e("MT", "InterActionService start fail");
            Message message = Message.obtain();
            message.what = 7;
            handler.sendMessageDelayed(message, 2000);
        } else {
            Console.e("MT", "InterActionService start success");
        }
    }

    /**
     * Skips the request once a column name has been loaded, so later activity IDs do not reload
     * it.
     */
    private void loadColumnInfo(String activeID) {
        if (mColumnName == null || "".equals(mColumnName)) {
            Console.d(TAG, "start loadColumnInfoThread");
            Thread loadColumnInfoThread = new Thread(new GetColumnInfoRunnable(this, handler, activeID));
            loadColumnInfoThread.start();
        }
    }

    /**
     * Back closes the notice popup, then the tools panel, then the emotion panel, one per press,
     * and only then leaves the room.
     */
    @Override
    public void onBackPressed() {
        if (noticeWindow != null && noticeWindow.isShowing()) {
            noticeWindow.dismiss();
        } else if (toolsContainer != null &&  toolsContainer.getVisibility() == View.VISIBLE) {
            toolsContainer.setVisibility(View.GONE);
        } else if (mEmotionContainer != null && mEmotionContainer.getVisibility() == View.VISIBLE) {
            mEmotionContainer.setVisibility(View.GONE);
            showBottomView(false, false);
        } else {
            leaveChatRoom();
            super.onBackPressed();
        }
    }

    /**
     * Requests the page older than what is shown (up "0"); that direction starts even while the
     * polling thread is running.
     */
    private void loadMoreData() {
        pauseDaemonMsgThread = true;
        Console.d(TAG,"loadMoreData");
        loadChatMsgs(false, "0");
    }

    /**
     * Kick sends a kick request for the long-pressed row's user; copy takes the string stored as
     * the tag of that row's chat_content TextView.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            if (KICK_MENU_ID == item.getItemId()) {
                ChatMsg msg = (ChatMsg) chatsListView.getItemAtPosition(adapterMenuInfo.position);
                new Thread(new KickOutChatRoomRunnable(this, roomId, msg.userId, false)).start();
                return true;
            }
            View view = adapterMenuInfo.targetView;
            if(view != null && view instanceof LinearLayout) {
                View content = ((LinearLayout)view).findViewById(R.id.chat_content);
                if(content != null && content instanceof TextView) {
                    String tempContent = (String)((TextView)content).getTag();
                    Console.d(TAG, "copy content  =" + tempContent);
                    if (COPY_MENU_ID == item.getItemId()) {
                        copyToClipboard(tempContent);
                    }
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * From API 11 the field holds an android.content.ClipboardManager, which extends the older
     * android.text one, so a single field serves both branches.
     */
    @SuppressWarnings("deprecation")
    public void copyToClipboard(String tempContent) {
        if (Build.VERSION.SDK_INT >= 11) {
            if (mClipboard == null) {
                mClipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            }
            ((android.content.ClipboardManager) mClipboard).setPrimaryClip(ClipData.newPlainText("copiedContent", tempContent));
        } else {
            if (mClipboard == null) {
                mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            }
            mClipboard.setText(tempContent);
        }
    }

    /**
     * Returns false, so the long press is not consumed after the click handling runs.
     */
    @Override
    public boolean onLongClick(View v) {
        onClick(v);
        return false;
    }

    /**
     * Handles activity-ID broadcasts for the current column only: a new ID is stored and triggers
     * a column info load, and a null ID clears the stored one.
     */
    class ActivityReceiver extends BroadcastReceiver {
        private ChatsActivity activityRec; 
        public ActivityReceiver(ChatsActivity activity) {
            activityRec = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String activityId = intent.getExtras().getString("intent_active_id");
            String columnId = intent.getExtras().getString("intent_name_column");

            Console.d(TAG,"have received broadcast, "+activityId+",columnId = "+columnId+",cur = "+activityRec.tvColumnId);
            if (columnId != null && columnId.equals(activityRec.tvColumnId)
                    && activityId != null && !activityId.equals(activityRec.mActiveId)) {
                activityRec.mActiveId = activityId;
                loadColumnInfo(activityId);
            }
            if (columnId != null && columnId.equals(activityRec.tvColumnId)
                    && activityId == null) {
                activityRec.mActiveId="";
            }
        }
    }

    /**
     * Pulling the list down loads the previous page of messages.
     */
    class DropDownListener implements DropDownListView.OnDropDownListener {
        @Override
        public void onDropDown() {
            loadMoreData();
        }
    }

    /**
     * Confirmation dialog for spending score on a tool; confirming sends a type "2" message
     * carrying the tool ID through sendChatMsg without adding a row to the list.
     */
    class ToolsDialog extends Dialog implements View.OnClickListener {
        private Button confirm;
        private Button exit;
        private TextView scoreContent;
        private ChatTool curTool;
        private CharSequence exitLabel;
        public ToolsDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.chat_tools_confirm);
            confirm = (Button) findViewById(R.id.tool_confirm);
            exit = (Button) findViewById(R.id.tool_cancel);
            // The cancel button's original label is kept so it can be restored after a low-score
            // state changed it to OK.
            exitLabel = exit.getText();
            scoreContent = (TextView) findViewById(R.id.tools_content);

            confirm.setOnClickListener(this);
            exit.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.tool_cancel:
                    dismiss();
                    break;
                case R.id.tool_confirm:
                    ChatMsg msg = new ChatMsg();
                    msg.userId = account.userId;
                    msg.nickName = account.nickName;
                    if("1".equals(roomTypeStr)){
                        msg.optionContent = userVoteContent;
                        msg.optionId = userVoteId;
                    } else if("2".equals(roomTypeStr)) {
                      msg.optionContent = roomNameStr;
                      msg.optionId=roomId;
                  } 
                    msg.type = "2"; //2 for tool
                    msg.prop_id = curTool.toolID;
                    dismiss();
                    showBottomView(false, false);
                    sendChatMsg(msg);
                    break;
                default:
                    break;
            }
            
        }

        /**
         * If the user's score covers the cost, cost text and confirm are shown; otherwise confirm
         * is hidden and cancel reads OK. For example, score 50 and cost "100" hides confirm; an
         * unparseable cost counts as 0 and shows it.
         */
        public void setToolInfo(ChatTool tool) {
            curTool = tool;
            int tempScore = 0;
            try {
                tempScore = Integer.parseInt(curTool.score);
            } catch (Exception e) {
                Console.printStackTrace(e);
            }
            if (userScore >= tempScore) {
                scoreContent.setText(getString(R.string.score_alert) + curTool.score + getString(R.string.user_score));
                exit.setText(exitLabel);
                confirm.setVisibility(View.VISIBLE);
            } else {
                scoreContent.setText(getString(R.string.score_lack));
                exit.setText(getString(R.string.ok));
                confirm.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the send button enabled only while the input holds text and trims the input to
     * MAX_MSG_CHARS as the user types.
     */
    class TextContentWatcher implements TextWatcher {
        /**
         * Set while the input is rewritten, so the text changes that setText and parseEmotion
         * cause are not trimmed again.
         */
        boolean isParse = false;

        public TextContentWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(inputText.getText().toString())) {
                sendBtn.setEnabled(false);
                sendBtn.setBackgroundResource(R.drawable.send_msg_bg_disable);
            } else {
                sendBtn.setEnabled(true);
                sendBtn.setBackgroundResource(R.drawable.send_msg_bg);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The limit is checked on the HTML form; trimmed text is parsed back into emotion
            // spans and the cursor returns to its old index, clamped to the new length.
            if (!isParse && s != null && s.length() != 0) {
                String source = inputText.emotionParseHtml(Html.toHtml(s));
                if(source.length() > MAX_MSG_CHARS) {
                    //保存输入框光标位置，作为设置新的字符串时的参考
                    int focusIndex = inputText.getSelectionStart();
                    source = mChatsPresenter.getSubString(source, MAX_MSG_CHARS);
                    isParse = true;
                    inputText.setText("");

                    mChatsPresenter.parseEmotion(inputText, source, ChatsActivity.this);
                    isParse = false;
                    Editable editable = inputText.getText();
                    //设置光标更新后的输入框光标
                    Selection.setSelection(editable, Math.min(focusIndex, inputText.getText().toString().length()));
                }
            }
        }
    }

    /**
     * While the emotion panel is open, its button shows the keyboard icon so tapping it switches
     * back to typing.
     */
    private void showBottomView(boolean isShowTools, boolean isShowEmotions) {
        toolsContainer.setVisibility(isShowTools? View.VISIBLE : View.GONE);
        emotions.setImageResource(isShowEmotions? R.drawable.chat_keyboard : R.drawable.chat_emotion);
        mEmotionContainer.setVisibility(isShowEmotions ? View.VISIBLE : View.GONE);
    }

    private void showBottomView(boolean isShowTools, boolean isShowEmotions, boolean isShowInputMethod) {
        showBottomView(isShowTools, isShowEmotions);
        if (isShowInputMethod) {
            showImm();
        } else {
            hideImm();
        }
    }

    /**
     * Delivered on the main thread by EventBus; a selection that stops before the end is replaced
     * by rebuilding the text as prefix, emotion, suffix, and the caret lands after the emotion,
     * e.g. start 3 with a 1-char span gives caret 4.
     */
    public void onEventMainThread(Emotion emotion) {
        int start = inputText.getSelectionStart();
        int end  = inputText.getSelectionEnd();
        Spanned currContent = inputText.getText();
        if (end != currContent.length()) {
            Spanned cs = mChatsPresenter.getSpanStr(emotion, this);
            inputText.setText(currContent.subSequence(0, start));
            inputText.append(cs);
            inputText.append(currContent.subSequence(end, currContent.length()));

            inputText.setSelection(cs.length() + start);
        } else {
            inputText.append(mChatsPresenter.getSpanStr(emotion, this));
        }
    }

    /**
     * With no selection, deletion reaches back to the position getPreviousElementPosition returns,
     * so one press can remove a whole emotion code; with a selection exactly that range is
     * removed.
     */
    public void onEventMainThread(String cmd) {
        // Other screens post their own Strings on the same bus; only the delete key's counts here.
        if (!DELETE_CMD.equals(cmd)) {
            return;
        }
        int start = inputText.getSelectionStart();
        int end = inputText.getSelectionEnd();
        int previousIndex = start;
        if (start == end) {
            previousIndex = mChatsPresenter.getPreviousElementPosition(inputText.getText().toString(), start);
        }
        inputText.getText().delete(previousIndex, end);
    }

    public Emotion getEmotion(String emotionCode) {
        return mChatsPresenter.getEmotion(emotionCode);
    }

    /**
     * Shown when the room is closed or the user is kicked out; its button dismisses it and
     * finishes the activity.
     */
    class ExitDialog extends Dialog implements View.OnClickListener {
        private Button exit;
        private TextView exitText;
        private ChatsActivity activity;
        public ExitDialog(Context context, int theme, ChatsActivity activity) {
            super(context, theme);
            this.activity = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.chat_room_close);
            exit = (Button) findViewById(R.id.chatroom_exit);
            exit.setOnClickListener(this);
            exitText = (TextView)findViewById(R.id.chat_room_exit_notice);
        }

        public void updateExitText(String content) {
            exitText.setText(content);
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.chatroom_exit:
                    dismiss();
                    activity.finish();
                    break;
                default:
                    break;
            }
        }

        /**
         * Back in this dialog also leaves the room, which saves the draft and finishes the
         * activity.
         */
        @Override
        public void onBackPressed() {
            exitDialog.dismiss();
            leaveChatRoom();
        }
    }
}
