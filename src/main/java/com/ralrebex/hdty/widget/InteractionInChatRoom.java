/*
 * Shows an in-chat-room quiz panel whose state is driven by messages posted to the public handler:
 * what 2 lists the options, 3 shows the chosen answer while waiting, 5 shows result statistics,
 * and several other codes hide the panel. Each display code acts only when the carried Action has
 * type "0", and stores it in mAction, which the adapters and result views then read. Tapping the
 * title toggles expansion through titleOnClick, and tapping an option passes its index and the
 * risk checkbox state to InteractionService, then collapses the panel. Timed messages hide the
 * panel 15 seconds after options appear or 5 seconds after statistics appear, and a background
 * thread fetches an ad URL that comes back as message 314.
 */
package com.ralrebex.hdty.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.ChatsActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Action;
import com.ralrebex.hdty.model.Option;
import com.ralrebex.hdty.model.Stat;
import com.ralrebex.hdty.runnable.GetChatRoomAdRunnable;
import com.ralrebex.hdty.service.InteractionService;
import com.ralrebex.hdty.util.ContextUtil;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.miaozhen.appmonitor.sdk.AMAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InteractionInChatRoom extends LinearLayout implements View.OnClickListener {
    public static final String TAG = "InteractionInChatRoom";

    /**
     * Two codes for the same hide action, so expanding the title can cancel the 15-second
     * auto-hide (SET_VIEW_INVISIBLE_DELAY) without also cancelling the hide that follows the
     * statistics view (SET_VIEW_INVISIBLE).
     */
    private static final int SET_VIEW_INVISIBLE = 10001;
    private static final int SET_VIEW_INVISIBLE_DELAY = 10002;

    /**
     * Milliseconds the statistics view stays up before setStatisticsView's delayed message hides
     * the panel.
     */
    private static final long mStatisticsShowTime = 5 * 1000;

    /**
     * Milliseconds an unanswered, unexpanded option view stays up; expanding the title removes
     * this pending message.
     */
    private static final long VIEW_INVISIBLE_DELAY_TIME = 15 * 1000;
    private RelativeLayout mRlTitle;
    private TextView mTvQuestion;
    private TextView mTvContent;
    private RelativeLayout mRlBottom;
    private CheckBox mCbAdvance;
    private ListView mListView;
    private ImageView mIvArrow;
    private Action mAction;
    private InteractionService mInteractionService;

    /**
     * True while the option list, bottom area and ad are shown; only titleOnClick changes it.
     */
    private boolean isExpanded;
    /**
     * Reset to false for each new question and set true by the first option tap, so every later
     * tap on either cell of any row is ignored.
     */
    private boolean isChosen;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. It is public
     * so the ad runnable and ImageUtil can post results to it.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Console.e(TAG, "msg.what is " + msg.what);
            switch (msg.what) {
                case 0:
                    setViewInvisible();
                    break;
                case 1:
                    setViewInvisible();
                    break;
                // options to choose from
                case 2:
                    // mAction is replaced even when the type check below fails, and
                    // StatisticsAdapter later reads mAction.user_option_id from whatever was
                    // stored last.
                    mAction = (Action) (msg.obj);
                    Console.d(TAG, mAction.type);
                    if ("0".equals(mAction.type)) {
                        mRootLayout.setVisibility(VISIBLE);
                        setSelectView();
                    }
                    break;
                // answer given, waiting for the result
                case 3:
                    mAction = (Action) (msg.obj);
                    if ("0".equals(mAction.type)) {
                        mRootLayout.setVisibility(VISIBLE);
                        setWaitResultView();
                    }
                    break;
                // result statistics
                case 5:
                    mAction = (Action) (msg.obj);
                    if ("0".equals(mAction.type)) {
                        mRootLayout.setVisibility(VISIBLE);
                        setStatisticsView();
                    }
                    break;
                case 6:
                    setViewInvisible();
                    break;
                // submitting the answer failed
                case 104:
                    toast.showToast("网络不给力，答案提交失败");
                    setViewInvisible();
                    break;
                // ad image url loaded
                case 314:
                    // A null or empty URL keeps the ad hidden. Otherwise isSetAd records that an
                    // ad exists, so expanding later logs an impression, and the image stays GONE
                    // until the user expands. It is sized to the display width by one eighth of
                    // it, e.g. 1080 px wide gives 1080 x 135.
                    String adUrl = (String) msg.obj;
                    if (null != adUrl && adUrl.length() > 0) {
                        isSetAd = true;
                        mIvBottomAd.setVisibility(GONE);
                        ImageUtil.getInstance().setImage(mContext, handler, mIvBottomAd, adUrl, ContextUtil.getDisplayWidth(mContext), ContextUtil.getDisplayWidth(mContext) / 8);
                    } else {
                        mIvBottomAd.setVisibility(View.GONE);
                    }
                    break;
                case SET_VIEW_INVISIBLE:
                    setViewInvisible();
                    break;
                case SET_VIEW_INVISIBLE_DELAY:
                    setViewInvisible();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Cast from the constructor's Context, so inflating this view in any Context other than
     * ChatsActivity throws ClassCastException.
     */
    private ChatsActivity mContext;
    private ImageView mIvBottomAd;
    private TextView mTvAdvanceTip;
    private boolean isTipOnShow;
    private RelativeLayout mRootLayout;
    private RalrebexToast toast;
    /**
     * Set once an ad URL arrives; gates the impression event in titleOnClick.
     */
    private boolean isSetAd;
    /**
     * Text of the option the user tapped, used by the waiting view when the Action carries no
     * user_option_content; cleared for each new question.
     */
    private String mUserOptionContent;
    /**
     * Kept so setAd can tell whether a fetch is still running.
     */
    private Thread mGetChatRoomAdThread;

    public InteractionInChatRoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (ChatsActivity) context;
        init();
    }

    public InteractionInChatRoom(Context context) {
        super(context);
        mContext = (ChatsActivity) context;
        init();
    }

    private void init() {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mRootView = mInflater.inflate(R.layout.interaction_in_chatroom, this);
        mRlBottom = (RelativeLayout) mRootView.findViewById(R.id.rl_iicr_bottom);
        mRlTitle = (RelativeLayout) mRootView.findViewById(R.id.rl_iicr_title);
        mTvQuestion = (TextView) mRootView.findViewById(R.id.tv_iicr_title_question);
        mTvContent = (TextView) mRootView.findViewById(R.id.tv_iicr_title_content);
        mCbAdvance = (CheckBox) mRootView.findViewById(R.id.cb_iicr_advance);
        mListView = (ListView) mRootView.findViewById(R.id.lv_iicr_option);
        mIvArrow = (ImageView) mRootView.findViewById(R.id.iv_iicr_title_arrow);
        ImageButton mIvHelp = (ImageButton) mRootView.findViewById(R.id.ib_iicr_advance_help);
        mTvAdvanceTip = (TextView) mRootView.findViewById(R.id.tv_advance_tips);
        // Searched from this view because inflate() above attached the layout to it, so both calls
        // see the same tree.
        mIvBottomAd = (ImageView) findViewById(R.id.iv_iicr_bottom_ad);
        mRootLayout = (RelativeLayout) findViewById(R.id.rl_root_iicr);

        mRlTitle.setOnClickListener(this);
        mIvHelp.setOnClickListener(this);
        // Persists the risk choice on every change; because setChecked below runs after this
        // listener is set, restoring a saved true value fires it once and writes the same value
        // back.
        mCbAdvance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                PreferenceUtil.getInstance(mContext).putBoolean(
                        "is_advance_check", mCbAdvance.isChecked());

            }
        });
        // Starts collapsed and hidden until a display message arrives.
        setViewInvisible();

        mInteractionService = InteractionService.getService(mContext);

        toast = new RalrebexToast(mContext);

        mCbAdvance.setChecked(PreferenceUtil.getInstance(mContext)
                .getBoolean("is_advance_check", false));
    }

    /**
     * Starts at most one fetch thread at a time; a call while the previous thread is alive is
     * dropped. The result arrives on the handler as message 314.
     */
    public void setAd(String tvColumnId) {
        if (null == mGetChatRoomAdThread || !mGetChatRoomAdThread.isAlive()) {
            mGetChatRoomAdThread = new Thread(new GetChatRoomAdRunnable(mContext, handler, tvColumnId));
            mGetChatRoomAdThread.start();
        }
    }

    public void setmContext(ChatsActivity mContext) {
        this.mContext = mContext;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_iicr_title:
                // Toggles the expansion state; when the panel has just opened, the activity's soft
                // keyboard is hidden so it does not cover the options.
                titleOnClick(isExpanded ? false : true);
                if (isExpanded) {
                    mContext.hideImm();
                }
                break;
            case R.id.ib_iicr_advance_help:
                if (!isTipOnShow) {
                    mTvAdvanceTip.setVisibility(View.VISIBLE);
                } else {
                    mTvAdvanceTip.setVisibility(View.GONE);
                }
                // Flag mirrors the tip's visibility; collapsing the panel resets it to false.
                isTipOnShow = isTipOnShow ? false : true;
                break;
            default:
                break;
        }
    }

    /**
     * Expanding logs event "87", shows the list, bottom area and ad view, and hides the activity's
     * tool and emotion panels. It also reports an ad impression when an ad has loaded and the
     * column name is non-empty. Collapsing hides those views plus the help tip, resets the tip
     * flag and flips the arrow.
     */
    public void titleOnClick(boolean expandStat) {
        Console.d(TAG, "iicr expand state is " + expandStat);
        isExpanded = expandStat;
        if (isExpanded) {
            LogRecord.getInstance(mContext).setLogData(mContext, "87", "", "",
                    "", "", "", "", "", "");
            mRlBottom.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            mIvBottomAd.setVisibility(View.VISIBLE);
            mIvArrow.setImageResource(R.drawable.arrow_iicr_up);
            // Cancels the 15-second auto-hide so an open panel is not closed while the user reads
            // it.
            handler.removeMessages(SET_VIEW_INVISIBLE_DELAY);
            mContext.setToolsInvisible();
            mContext.setEmotionsInvisible();
            // The analytics event carries user id, column name and play time, and is sent only
            // after message 314 delivered a non-empty URL.
            if (isSetAd) {
                Console.d(TAG, "isSetAd = " + isSetAd + ",columnName = " + mContext.mColumnName);
                if (null != mContext.mColumnName && mContext.mColumnName.length() > 0) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userID", ((ChatsActivity) mContext).application.account.userId);
                    params.put("ColumnName", mContext.mColumnName);
                    params.put("playTime", mContext.mColumnPlayTime);
                    Console.d(TAG, "add MiaoZhen event INTERACTIVE_AD_IN_CHATROOM");
                    AMAgent.onEvent(mContext, "聊天室中互动广告位", "展示", params);
                }
            }
        } else {
            mListView.setVisibility(View.GONE);
            mRlBottom.setVisibility(View.GONE);
            mTvAdvanceTip.setVisibility(View.GONE);
            mIvBottomAd.setVisibility(View.GONE);
            isTipOnShow = false;
            mIvArrow.setImageResource(R.drawable.arrow_iicr_down);
        }
    }

    /**
     * Collapses first so the tip flag, arrow and inner views are reset before the root is hidden,
     * and the next display starts collapsed.
     */
    private void setViewInvisible() {
        titleOnClick(false);
        mRootLayout.setVisibility(View.GONE);
    }

    /**
     * "1" when the checkbox is checked, else "0"; copied to the service just before each
     * submission.
     */
    private String getRisk() {
        return (mCbAdvance.isChecked() ? "1" : "0");
    }

    /**
     * Rebuilds the option list for mAction and restarts the 15-second auto-hide.
     */
    private void setSelectView() {
        handler.removeMessages(SET_VIEW_INVISIBLE);
        mRlTitle.setVisibility(View.VISIBLE);
        mRlTitle.setClickable(true);
        mTvContent.setVisibility(View.GONE);
        mTvQuestion.setText(mAction.title);
        // Re-enables option taps for the new question.
        isChosen = false;
        OptionAdapter optionAdapter = new OptionAdapter(mContext,
                mAction.option_list);
        mListView.setAdapter(optionAdapter);
        mIvArrow.setVisibility(View.VISIBLE);
        mUserOptionContent = "";

        // Any earlier pending auto-hide is removed first, so the 15 seconds count from the latest
        // question.
        handler.removeMessages(SET_VIEW_INVISIBLE_DELAY);
        Message msg = Message.obtain();
        msg.what = SET_VIEW_INVISIBLE_DELAY;
        handler.sendMessageDelayed(msg, VIEW_INVISIBLE_DELAY_TIME);
    }

    /**
     * Shows the question with the chosen answer in white, preferring the Action's
     * user_option_content and falling back to the locally tapped text. With a null or empty option
     * list the panel is forced collapsed, the arrow hidden and the title made unclickable, so it
     * cannot be reopened.
     */
    private void setWaitResultView() {
        handler.removeMessages(SET_VIEW_INVISIBLE);
        mRlTitle.setVisibility(View.VISIBLE);
        mTvQuestion.setText(mAction.title);
        if (null != mAction.user_option_content && mAction.user_option_content.length() > 0) {
            mTvContent.setText("你选择了 (" + mAction.user_option_content + ")");
        } else {
            mTvContent.setText("你选择了 (" + mUserOptionContent + ")");
        }
        mTvContent.setTextColor(Color.WHITE);
        mTvContent.setVisibility(View.VISIBLE);
        if (null != mAction.option_list && 0 != mAction.option_list.size()) {
            mIvArrow.setVisibility(View.VISIBLE);
            mRlTitle.setClickable(true);
        } else {
            titleOnClick(false);
            mIvArrow.setVisibility(View.INVISIBLE);
            mRlTitle.setClickable(false);
        }
    }

    /**
     * Colours the result line by isAnswer: "1" shows the award with mAction.score, "-1" shows a
     * deduction when the score is above zero and a zero award otherwise. Any other isAnswer value
     * leaves the previous text in place. Integer.parseInt throws NumberFormatException if score is
     * not a whole number.
     */
    private void setStatisticsView() {
        mIvArrow.setVisibility(View.VISIBLE);
        mRlTitle.setVisibility(View.VISIBLE);
        mRlTitle.setClickable(true);
        mTvQuestion.setText(mAction.title);

        if ("1".equals(mAction.isAnswer)) {
            mTvContent.setText("回答正确，奖励" + mAction.score + "积分");
            mTvContent.setTextColor(getResources().getColor(
                    R.color.action_correct));
        } else if ("-1".equals(mAction.isAnswer)) {
            mTvContent.setTextColor(getResources().getColor(
                    R.color.action_wrong));
            if (Integer.parseInt(mAction.score) > 0) {
                mTvContent.setText("回答错误，扣除" + mAction.score + "积分");
            } else {
                mTvContent.setText("回答错误，奖励 0 积分");
            }
        }

        StatisticsAdapter statisticsAdapter = new StatisticsAdapter(mContext, mAction.stat_list);
        mListView.setAdapter(statisticsAdapter);
        statisticsAdapter.notifyDataSetChanged();

        // Earlier pending SET_VIEW_INVISIBLE messages are not removed here, so each statistics
        // message adds its own 5-second hide.
        Message msg = Message.obtain();
        msg.what = SET_VIEW_INVISIBLE;
        handler.sendMessageDelayed(msg, mStatisticsShowTime);
    }

    /**
     * Lays out options two per row, so the row count is the option count divided by two, rounded
     * up: 5 options give 3 rows, the last with its right cell hidden.
     */
    class OptionAdapter extends BaseAdapter {

        private List<Option> mOptions;
        private Context mContext;
        private LayoutInflater mInflater;
        private int optionSize;

        public OptionAdapter(Context context, List<Option> options) {
            mOptions = options;
            mContext = context;
            // Size is read once here, so the list must be non-null and must not change while this
            // adapter is attached.
            optionSize = mOptions.size();
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (optionSize % 2 == 0) {
                return optionSize / 2;
            } else {
                return optionSize / 2 + 1;
            }
        }

        @Override
        public Object getItem(int position) {
            return mOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            Holder twHolder;
            if (view == null) {
                view = mInflater.inflate(R.layout.two_option_item_iicr, null);
                twHolder = new Holder();
                twHolder.rlLeft = (RelativeLayout) view.findViewById(R.id.rl_option_left);
                twHolder.rlRight = (RelativeLayout) view.findViewById(R.id.rl_option_right);
                twHolder.tvTL = (TextView) view.findViewById(R.id.tv_top_left);
                twHolder.tvBL = (TextView) view.findViewById(R.id.tv_bottom_left);
                // Score colour is fixed, so it is set only when the row is inflated and survives
                // recycling.
                twHolder.tvBL.setTextColor(getResources().getColor(R.color.interaction_score_text));
                twHolder.tvTR = (TextView) view.findViewById(R.id.tv_top_right);
                twHolder.tvBR = (TextView) view.findViewById(R.id.tv_bottom_right);
                twHolder.tvBR.setTextColor(getResources().getColor(R.color.interaction_score_text));
                view.setTag(twHolder);
            } else {
                twHolder = (Holder) view.getTag();
            }
            // Row position p shows option 2p on the left and 2p+1 on the right; row 2 shows
            // options 4 and 5.
            final Option optionLeft = mOptions.get(position * 2);
            twHolder.tvTL.setText(optionLeft.content);
            twHolder.tvBL.setText(optionLeft.score + getResources().getString(R.string.user_score));

            final Holder holder = twHolder;
            // Listeners are reattached on every bind because recycled rows would otherwise submit
            // the index of the row they were first built for.
            twHolder.rlLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!isChosen) {
                        mListView.setFocusable(false);
                        // The risk flag is stored on the service before handleClick so the
                        // submission uses the current checkbox state.
                        mInteractionService.isAdvance = getRisk();
                        mInteractionService.handleClick(position * 2);
                        holder.rlLeft.setBackgroundColor(getResources().getColor(R.color.action_selected));
                        titleOnClick(false);
                        holder.rlLeft.setBackgroundResource(R.color.bg_iicr_option);
                        isChosen = true;
                        mUserOptionContent = optionLeft.content;
                    }
                }
            });

            // On the last row of an odd-sized list there is no option 2p+1, so the right cell is
            // hidden instead of read.
            if (position == getCount() - 1 && optionSize % 2 != 0) {
                twHolder.rlRight.setVisibility(View.GONE);
            } else {
                twHolder.rlRight.setVisibility(View.VISIBLE);
                final Option optionRight = mOptions.get(position * 2 + 1);
                twHolder.tvTR.setText(optionRight.content);
                twHolder.tvBR.setText(optionRight.score + getResources().getString(R.string.user_score));
                twHolder.rlRight.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (!isChosen) {
                            mListView.setFocusable(false);
                            mInteractionService.isAdvance = getRisk();
                            mInteractionService.handleClick(position * 2 + 1);
                            holder.rlRight.setBackgroundColor(getResources().getColor(R.color.action_selected));
                            titleOnClick(false);
                            holder.rlRight.setBackgroundResource(R.color.bg_iicr_option);
                            isChosen = true;
                            mUserOptionContent = optionRight.content;
                        }
                    }
                });
            }

            return view;
        }
    }

    /**
     * Shows each option's answer rate as "rate%" in the same two-per-row layout as OptionAdapter.
     */
    class StatisticsAdapter extends BaseAdapter {
        private List<Stat> mStats;
        private Context mContext;
        private LayoutInflater mInflater;
        private int statSize;

        public StatisticsAdapter(Context context, List<Stat> stats) {
            mStats = stats;
            mContext = context;
            statSize = mStats.size();
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (statSize % 2 == 0) {
                return statSize / 2;
            } else {
                return statSize / 2 + 1;
            }
        }

        @Override
        public Object getItem(int position) {
            return mStats.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder twHolder;
            if (view == null) {
                view = mInflater.inflate(R.layout.two_option_item_iicr, null);
                twHolder = new Holder();
                twHolder.rlLeft = (RelativeLayout) view.findViewById(R.id.rl_option_left);
                twHolder.rlRight = (RelativeLayout) view.findViewById(R.id.rl_option_right);
                twHolder.tvTL = (TextView) view.findViewById(R.id.tv_top_left);
                twHolder.tvBL = (TextView) view.findViewById(R.id.tv_bottom_left);
                twHolder.tvTR = (TextView) view.findViewById(R.id.tv_top_right);
                twHolder.tvBR = (TextView) view.findViewById(R.id.tv_bottom_right);
                view.setTag(twHolder);
            } else {
                twHolder = (Holder) view.getTag();
            }

            Stat statLeft = mStats.get(position * 2);
            // The user's own pick is coloured correct or wrong by its answer; other options are
            // coloured correct only if they are the right answer, else white. Every branch sets a
            // colour, so recycled rows never keep a previous row's colours.
            if (statLeft.option_id.equals(mAction.user_option_id)) {
                if ("1".equals(statLeft.answer)) {
                    twHolder.tvTL.setTextColor(getResources().getColor(R.color.action_correct));
                    twHolder.tvBL.setTextColor(getResources().getColor(R.color.action_correct));
                } else {
                    twHolder.tvTL.setTextColor(getResources().getColor(R.color.action_wrong));
                    twHolder.tvBL.setTextColor(getResources().getColor(R.color.action_wrong));
                }

            } else {
                if ("1".equals(statLeft.answer)) {
                    twHolder.tvTL.setTextColor(getResources()
                            .getColor(R.color.action_correct));
                    twHolder.tvBL.setTextColor(getResources()
                            .getColor(R.color.action_correct));
                } else {
                    twHolder.tvTL.setTextColor(Color.WHITE);
                    twHolder.tvBL.setTextColor(Color.WHITE);
                }
            }

            twHolder.tvTL.setText(statLeft.content);
            twHolder.tvBL.setText(statLeft.rate + "%");

            // Same odd-count rule as OptionAdapter: the last row of an odd list shows only its
            // left cell.
            if (position == getCount() - 1 && statSize % 2 != 0) {
                twHolder.rlRight.setVisibility(View.GONE);
            } else {
                twHolder.rlRight.setVisibility(View.VISIBLE);
                Stat statRight = mStats.get(position * 2 + 1);
                if (statRight.option_id.equals(mAction.user_option_id)) {
                    if ("1".equals(statRight.answer)) {
                        twHolder.tvTR.setTextColor(getResources().getColor(R.color.action_correct));
                        twHolder.tvBR.setTextColor(getResources().getColor(R.color.action_correct));
                    } else {
                        twHolder.tvTR.setTextColor(getResources().getColor(R.color.action_wrong));
                        twHolder.tvBR.setTextColor(getResources().getColor(R.color.action_wrong));
                    }

                } else {
                    if ("1".equals(statRight.answer)) {
                        twHolder.tvTR.setTextColor(getResources().getColor(R.color.action_correct));
                        twHolder.tvBR.setTextColor(getResources().getColor(R.color.action_correct));
                    } else {
                        twHolder.tvTR.setTextColor(Color.WHITE);
                        twHolder.tvBR.setTextColor(Color.WHITE);
                    }
                }

                twHolder.tvTR.setText(statRight.content);
                twHolder.tvBR.setText(statRight.rate + "%");
            }
            return view;
        }
    }

    /**
     * Caches the two cells and four text views of a two_option_item_iicr row, stored in the row's
     * tag so recycled rows skip findViewById.
     */
    private class Holder {
        RelativeLayout rlLeft, rlRight;
        TextView tvTL, tvBL, tvTR, tvBR;
    }
}
