/*
 * Drives a home screen that shows a swipeable advert carousel in the list header above an
 * expandable list of sport events grouped by day, with a subject filter popup, pull-down refresh
 * and paged loading through a footer button. loadHomeData starts background runnables for adverts
 * and events, and their results come back as messages to runInUI on the UI thread, which fills the
 * adapters, the indicator dots and the popup. Each event page is also merged into mLoadedEvents,
 * so choosing a subject filters every page loaded since the last refresh. The scroll listener
 * keeps a floating day header in step with the first visible group and requests the next page at
 * the list bottom. A background thread advances the carousel every five seconds unless a touch or
 * the pause flag holds it.
 */
package com.ralrebex.hdty.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.IndexAdvsAdapter;
import com.ralrebex.hdty.adapter.PopupMenuAdapter;
import com.ralrebex.hdty.adapter.SportEventsAdapter;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.HomeDataModel;
import com.ralrebex.hdty.model.IndexAdv;
import com.ralrebex.hdty.model.IndexAdvs;
import com.ralrebex.hdty.model.RecommendPageFormat;
import com.ralrebex.hdty.runnable.GetIndexAdvsRunnable;
import com.ralrebex.hdty.runnable.HomeRecommendRunnable;
import com.ralrebex.hdty.util.DensityUtil;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.widget.ChannelPopupMenu;
import com.ralrebex.hdty.widget.RalreBexViewPager;
import com.ralrebex.hdty.widget.pulldown.PullDownHandle;
import com.ralrebex.hdty.widget.pulldown.PullDownRelativeLayout;
import com.miaozhen.appmonitor.sdk.AMAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class HomeActivity extends BaseNetActivity {

    /**
     * Subject id meaning no filtering: filterGroup returns its source list unchanged for it, and
     * the "whole" subject built in updateData carries the same id.
     */
    private static final String ALL_RECOMMEND_COLUMN = "0";
    /**
     * Height-to-width ratio of the carousel; on a 1080 px wide screen initLayout gives (int)(1080
     * * 0.56) = 604 px.
     */
    private static final float HWRatio = 0.56f;
    /**
     * First page number; a response for this page replaces the loaded events and the adapter data
     * instead of appending to them.
     */
    private static final int DEFAULT_PAGE = 1;
    private static final int PAGE_SIZE = 15;

    public static final int SHOW_INFO_IN_ROOT = 2;

    /**
     * Subject id that filterGroup applies to each new page; it changes when an item is picked in
     * the subject popup.
     */
    private String mTypeId = ALL_RECOMMEND_COLUMN;

    private static final String TAG = "HomeActivity";

    //show the title of sport events day
    private TextView mTextViewHeader;
    /**
     * Sits in the list header above the carousel (initLayout lays the pager out BELOW it);
     * onChanging sets its height to the pull distance.
     */
    private TextView mAdjustHeader;
    private RelativeLayout mRelativeLayoutTop;

    private ImageButton mImageViewIndentify;
    private ImageButton mIbEpg;
    private TextView mTextViewClassification;
    private ImageView mCategoryView;

    private View mHeaderview;
    private RalreBexViewPager mPageView;
    private LinearLayout mPageIndex;

    private ProgressBar mProgressbarLoad;
    private ViewGroup mLayoutLoadFailed;

    private RelativeLayout mRelativeLayoutPullDown;
    private PullDownRelativeLayout mPullDownRelativeLayout;
    private PullDownHandle mPullDownHandle;
    private ChannelPopupMenu mClassificationPopupMenu;

    private TextView mEmptyTextView;

    private ExpandableListView mEventListview;
    /**
     * Group and child to reselect after a next page is appended; the footer click sets them to the
     * last row, and a full reload resets both to 0.
     */
    private int mLastGroupPosition;
    private int mLastChildPosition;

    /**
     * Status bar height in dp, measured once in isMoveable; 0 means not measured yet.
     */
    private int mStatusHeight = 0;

    /**
     * At most one live load thread per kind: a new load request is dropped while the previous
     * thread is still alive.
     */
    private Thread mloadRecommendThread;
    private Thread loadIndexAdvsThread;

    private IndexAdvsAdapter mAdvsAdapter;
    public RelativeLayout.LayoutParams mAdvImageParams = null;
    /**
     * Copy of the touch state taken at the last touch change; the delayed clear message clears
     * mIsUserTouch only if this is still false, so a new touch within the delay keeps the carousel
     * paused.
     */
    private boolean mLastScrollStat;
    private boolean mIsUserTouch = false;

    private int mAdvImageWidthPX;
    private int mAdvImageHeightPX;

    /**
     * Created once, when the first non-empty advert list arrives, and interrupted in onDestroy.
     */
    private Thread mAutoScroll;
    private boolean mPauseADThread = false;

    private final static int MSG_UPDATE_IS_USER_TOUCH_FALSE = 10001;
    private final static int UPDATE_IS_USER_TOUCH_FALSE_DELAYED = 5000;

    /**
     * Layout handed to SportEventsAdapter; a failed load leaves an earlier format in place or
     * creates a default one.
     */
    private RecommendPageFormat mPageFormat;

    /**
     * Only the latest page response; its subjectList also feeds the popup.
     */
    private HomeDataModel mDataModel;
    // Every page loaded since the last refresh, for the subject filter (mDataModel holds one page).
    private ArrayList<HomeDataModel.SportEventsDataModel> mLoadedEvents = new ArrayList<HomeDataModel.SportEventsDataModel>();

    /**
     * mYOFFSCOPE is 15 dp in px; mYOFF is the carousel's offset from the bottom of the title bar
     * in px, set by isMoveable and spent once by onChanging.
     */
    private int mYOFFSCOPE;
    private int mYOFF = 0;

    private View mFooterView;
    private Button mFooterBtn;

    private HomeDataModel.SubjectDataModel mCurrentSubject;

    /**
     * Highest page applied so far; drives footer removal and the page requested by the footer
     * button.
     */
    private int mCurrentPage = DEFAULT_PAGE;

    @Override
    public void runInUI(Message msg) {

        // The base activity sees each message first; the cases below handle only this screen's
        // codes.
        super.runInUI(msg);
        switch (msg.what) {
            // index advs loaded
            case 223: {
                hiddenAllExceptionView();
                stopLoading();
                IndexAdvs indexAdvs = (IndexAdvs) msg.obj;

                // The new list replaces the adapter's list and the adapter is set again so the
                // pager rebuilds its pages.
                mAdvsAdapter.advsList = indexAdvs.advs;

                mPageView.setAdapter(mAdvsAdapter);
                mAdvsAdapter.notifyDataSetChanged();

                // Dots are rebuilt to the advert count and the dot for the pager's current item is
                // marked selected.
                if (mAdvsAdapter.advsList.size() > 0) {
                    initPageIndicator(mAdvsAdapter.advsList.size());
                    updatePageIndicator(mPageView.getCurrentItem());
                    showPageview(true);
                    // Later advert reloads reuse the running thread, which reads the adapter's
                    // list on each pass.
                    if (null == mAutoScroll) {
                        mAutoScroll = new Thread(new AutoScrollRunnable());
                        mAutoScroll.start();
                    }
                } else {
                    showPageview(false);
                }
                // Detaches the empty text when all subjects are shown and adverts exist, so an
                // empty event list does not replace the list, and with it the carousel header, by
                // the empty view.
                addEmptyView(true);
            }
            break;

            // index advs failed to load
            case 224: {
                Console.d(TAG, "error to Load indexAdvs");
                showPageview(false);
            }
            break;

            // auto scroll to the next adv
            case 226: {
                // arg1 is the next index computed by AutoScrollRunnable, already wrapped to 0 past
                // the last advert.
                int curIndex = msg.arg1;
                mPageView.setCurrentItem(curIndex, true);
            }
            break;
            case 227: {
                // arg1 is the negative mYOFF sent by onChanging when a pull starts.
                mEventListview.scrollBy(0, msg.arg1);
            }
            break;
            case 230:
                // Sent after a popup item click has been handled, so the popup closes only once
                // the list has been rebuilt.
                if (null != mClassificationPopupMenu && mClassificationPopupMenu.isShowing()) {
                    mClassificationPopupMenu.dismiss();
                }
                break;

            // page format loaded
            case 300: {
                mPageFormat = (RecommendPageFormat) msg.obj;
            }
            break;

            // page format failed to load
            case 301: {
                // A format from an earlier success is kept; only a missing one is replaced by a
                // default whose id is the first page number.
                if (null == mPageFormat) {
                    mPageFormat = new RecommendPageFormat();
                    mPageFormat.id = String.valueOf(DEFAULT_PAGE);
                }
            }
            break;

            // recommended events loaded
            case 302: {
                hiddenAllExceptionView();
                stopLoading();
                mDataModel = (HomeDataModel) msg.obj;

                Console.d(TAG, "currentPage = " + mCurrentPage + ",newPage = " + msg.arg1);
                // A first page is always taken, as it comes from a refresh; a later page only if
                // it is newer. Example: with mCurrentPage 3, a late response for page 2 is ignored
                // and only the loading state is cleared.
                if (msg.arg1 == DEFAULT_PAGE || msg.arg1 > mCurrentPage) {
                    mCurrentPage = msg.arg1;
                    // Must run after mCurrentPage is updated, because keepLoadedEvents clears its
                    // list on the first page.
                    keepLoadedEvents();
                    updateData();
                }


                // Closes the pull-down header that started this refresh.
                if (mPullDownHandle.isShowing()) {
                    mPullDownHandle.pullAuto(false);
                }


            }
            break;

            // recommended events failed to load
            case 303: {
                // Failure state: the list and floating header are hidden and the failure layout
                // shown; tapping it retries loadHomeData.
                mTextViewHeader.setVisibility(View.INVISIBLE);
                mEventListview.setVisibility(View.INVISIBLE);
                mProgressbarLoad.setVisibility(View.INVISIBLE);
                mLayoutLoadFailed.setVisibility(View.VISIBLE);

                setErrorInfoViewVisible();

                if (mPullDownHandle.isShowing()) {
                    mPullDownHandle.pullAuto(false);
                }
            }
            break;

            case MSG_UPDATE_IS_USER_TOUCH_FALSE: {
                // changeIsUserTouchTrue sets mLastScrollStat, so a touch begun during the
                // five-second delay keeps mIsUserTouch set.
                if (!mLastScrollStat) {
                    mIsUserTouch = false;
                }
            }
            break;

            default:
                break;
        }
    }

    private void showPageview(boolean willShow) {
        mPageView.setVisibility(willShow ? View.VISIBLE : View.GONE);
        mPageIndex.setVisibility(willShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the newest page: filters it by the current subject, hands it to the list adapter,
     * keeps the footer only while pages remain, refreshes the subject popup, expands all groups
     * and reselects the row saved before a next-page load.
     */
    private void updateData() {
        mProgressbarLoad.setVisibility(View.INVISIBLE);
        mLayoutLoadFailed.setVisibility(View.INVISIBLE);

        mEventListview.setVisibility(View.VISIBLE);

        // Filters only the newly arrived page; earlier pages are already in the adapter.
        ArrayList<HomeDataModel.SportEventsDataModel> list = filterGroup(mTypeId);
        // With no carousel the empty text is attached, so an empty list shows the message.
        if (mPageView.getVisibility() != View.VISIBLE) {
            addEmptyView(false);
        }
        ExpandableListAdapter adapter = mEventListview.getExpandableListAdapter();

        if (null != adapter && adapter instanceof SportEventsAdapter) {
            Console.d(TAG, "totalPage = " + mDataModel.totalPage + "," + "currentPage = " + mCurrentPage);
            // Once the last page is reached the footer goes, which also stops the scroll listener
            // from loading more.
            if (mDataModel.totalPage <= mCurrentPage && mEventListview.getFooterViewsCount() > 0) {
                mEventListview.removeFooterView(mFooterView);
            }
            SportEventsAdapter sa = (SportEventsAdapter) adapter;
            sa.setLayout(mPageFormat);

            // Page one replaces the adapter's data; setting the adapter again after addFooterView
            // lets the list wrap it together with the new footer.
            if (mCurrentPage == DEFAULT_PAGE) {
                sa.setData(list);
                if(mDataModel.totalPage > mCurrentPage && mEventListview.getFooterViewsCount() < 1) {
                    mEventListview.addFooterView(mFooterView);
                    mEventListview.setAdapter(sa);
                }
            } else if (mCurrentPage > DEFAULT_PAGE) {
                // Later pages are appended to the groups already shown.
                sa.addData(list);
            }
            sa.notifyDataSetChanged();
        } else {
            // First fill: the footer is added before the adapter is set, then a new
            // SportEventsAdapter is created, or the adapter is cleared when the list is null.
            if (null != mDataModel) {
                if ((mDataModel.totalPage > mCurrentPage) && (mEventListview.getFooterViewsCount() == 0)) {
                    mEventListview.addFooterView(mFooterView);
                }
            }
            if (null == list) {
                mEventListview.setAdapter((ExpandableListAdapter) null);
            } else {
                mEventListview.setAdapter(new SportEventsAdapter(getActivity(), list, mPageFormat, HomeDataModel.timeStamp));
            }
        }

        // Puts back the footer's default text in place of the loading text set by loadEventsData.
        updateFooterViewText(mCurrentPage, getString(R.string.drop_down_list_header_default_text));

        // A "whole" subject with id "0" is put at the front of this page's subject list; it
        // becomes the selection only when no subject has been chosen yet.
        HomeDataModel.SubjectDataModel subjectType = new HomeDataModel.SubjectDataModel();
        subjectType.id = "0";
        subjectType.name = getString(R.string.whole);
        if (mCurrentSubject == null) {
            subjectType.selected = true;
            mCurrentSubject = subjectType;
        }
        mDataModel.subjectList.add(0, subjectType);
        // Selection is matched by id, so the chosen subject stays marked when a new page brings
        // new subject objects.
        for (HomeDataModel.SubjectDataModel tempModel : mDataModel.subjectList) {
            tempModel.selected = mCurrentSubject.id.equals(tempModel.id) ? true : false;
        }
        // The popup is built once; later pages replace its items.
        if (null == mClassificationPopupMenu) {
            initPopupMenu();
        } else {
            mClassificationPopupMenu.clear();
            mClassificationPopupMenu.addData(mDataModel.subjectList);
        }
        int groupCount = 0;
        if (mEventListview.getExpandableListAdapter() != null) {
            groupCount = mEventListview.getExpandableListAdapter().getGroupCount();
        }
        Console.d(TAG, "listview size = " + groupCount);
        if (groupCount > 0) {
            setExpandGroup(mEventListview);
        }

        Console.d(TAG, "when update , currentPage = " + mCurrentPage);
        mEventListview.setDivider(null);
        // A nonzero sum means the rows were saved by the footer click. Example: saved group 2,
        // child 4 and 5 groups now shown, so that child is selected; posting waits until the list
        // has laid out the expanded groups.
        if (mLastGroupPosition + mLastChildPosition > 0 && groupCount > 0 && groupCount >= mLastGroupPosition) {

            Console.d(TAG, "post selected child = " + mLastGroupPosition + "," + mLastChildPosition);
            mEventListview.post(new Runnable() {
                @Override
                public void run() {
                    mEventListview.setSelectedChild(mLastGroupPosition, mLastChildPosition, true);
                }
            });
        }

    }

    //create popupwindow view
    private void initPopupMenu() {
        mClassificationPopupMenu = new ChannelPopupMenu(getActivity(), mDataModel.subjectList,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The popup list is wrapped by a WrapperListAdapter and positions run one
                        // ahead of the items, so position 1 is item 0, the "whole" subject
                        // inserted by updateData.
                        int i = position - 1;
                        if (i == 0) {
                            LogRecord.getInstance(HomeActivity.this).setLogData(HomeActivity.this, "72", "", "", "", "", "", "", "", "");
                        }
                        WrapperListAdapter wrap = (WrapperListAdapter) parent.getAdapter();
                        PopupMenuAdapter adapter = (PopupMenuAdapter) wrap.getWrappedAdapter();
                        HomeDataModel.SubjectDataModel data = adapter.getItem(i);
                        mTextViewHeader.setVisibility(View.GONE);
                        // Picking the subject already chosen changes nothing but still closes the
                        // popup.
                        if (null != data && !data.equals(mCurrentSubject)) {
                            updateAdapterData(adapter, i);
                            mTextViewClassification.setText(data.name);
                            adapter.notifyDataSetChanged();
                            mCurrentSubject = data;

                            mTypeId = mCurrentSubject.id;

                            // Filters every page loaded since the last refresh, not just
                            // mDataModel; a copy is used because for the "whole" subject
                            // filterGroup returns its source list itself, which the new adapter
                            // would then hold.
                            ArrayList<HomeDataModel.SportEventsDataModel> list = filterGroup(mTypeId, copyOfLoadedEvents());

                            // Shows the empty text only when the chosen subject has no events in
                            // any loaded page.
                            View empty = mEventListview.getEmptyView();
                            if (null != empty) {
                                if (list.size() > 0) {
                                    empty.setVisibility(View.GONE);
                                } else {
                                    empty.setVisibility(View.VISIBLE);
                                }
                            }
                            // A fresh adapter replaces the paged one, so the filtered list starts
                            // from the merged groups.
                            mEventListview.setAdapter(new SportEventsAdapter(getActivity(), list, mPageFormat, HomeDataModel.timeStamp));
                            setExpandGroup(mEventListview);
                        }
                        Message m = new Message();
                        m.what = 230;
                        handler.sendMessage(m);
                    }


                    // Marks only the tapped item selected, clearing the flag on every other item.
                    private void updateAdapterData(PopupMenuAdapter adapter, int position) {
                        int count = adapter.getCount();
                        for (int k = 0; k < count; k++) {
                            HomeDataModel.SubjectDataModel tempData = adapter.getItem(k);
                            tempData.selected = (k == position) ? true : false;
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

        //when the popup closes, turn the category arrow back down
        mClassificationPopupMenu.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The arrow is set to up when the popup is opened from the title text.
                mCategoryView.setImageResource(R.drawable.bt_epg_category_down);
            }
        });
    }

    /**
     * Attaches or detaches the list's empty text: from the event path it is always attached, from
     * the advert path it is removed only when all subjects are shown and adverts exist.
     */
    private void addEmptyView(boolean isFromAdv) {
        ViewGroup parent = (ViewGroup) mEventListview.getParent();
        // Built once; its touch listener consumes every touch so nothing under the empty text
        // reacts.
        if (null == mEmptyTextView) {
            mEmptyTextView = new TextView(this);
            mEmptyTextView.setText(R.string.info_no_tvcolumn);
            mEmptyTextView.setTextColor(getResources().getColor(R.color.bg_column_content_textcolor_near_white));
            mEmptyTextView.setTextSize(16);
            mEmptyTextView.setGravity(Gravity.CENTER);
            mEmptyTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mEmptyTextView.setVisibility(View.GONE);
            mEmptyTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        if (isFromAdv) {
            if (null != mCurrentSubject && mCurrentSubject.id.equals(ALL_RECOMMEND_COLUMN) && null != mAdvsAdapter && null != mAdvsAdapter.advsList && mAdvsAdapter.advsList.size() > 0) {
                parent.removeView(mEmptyTextView);
                mEventListview.setEmptyView(null);
            }
        } else {
            // Added to the list's parent only once, as a view can have one parent.
            if (mEmptyTextView.getParent() == null) {
                parent.addView(mEmptyTextView);
            }
            mEventListview.setEmptyView(mEmptyTextView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView must run before setListener and init, which use its views; init then starts the
        // first load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findView();
        setListener();
        init();
        Console.d("jxj onCreate:", "jxj onCreate:");

    }

    @Override
    protected void onStart() {
        super.onStart();
        Console.d("jxj onStart:", "jxj onStart:");
    }

    @Override
    protected void onResume() {
        Console.d("jxj onResume:", "jxj onResume:");
        Console.d(TAG, "HomeActivity" + "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Console.d("jxj onPause:", "jxj onPause:");
        Console.d(TAG, "HomeActivity" + "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Console.d("jxj onStop:", "jxj onStop:");
    }

    @Override
    protected void onDestroy() {
        Console.d(TAG, "HomeActivity" + "onDestroy");
        // Interrupting ends the auto-scroll loop so it stops posting page changes after the
        // activity is gone.
        if (mAutoScroll != null && mAutoScroll.isAlive()) {
            mAutoScroll.interrupt();
        }
        super.onDestroy();
    }


    @Override
    public void findView() {
        super.findView();
        mRelativeLayoutTop = (RelativeLayout) findViewById(R.id.relativeLayout_title_bar);
        mImageViewIndentify = (ImageButton) findViewById(R.id.home_recognizer_icon);
        mTextViewClassification = (TextView) findViewById(R.id.tv_classification);
        mCategoryView = (ImageView) findViewById(R.id.bt_category_icon);

        mProgressbarLoad = (ProgressBar) findViewById(R.id.progressbar_load);
        mLayoutLoadFailed = (ViewGroup) findViewById(R.id.layout_load_failed);

        mTextViewHeader = (TextView) findViewById(R.id.textview_header);
        mEventListview = (ExpandableListView) findViewById(R.id.expandableListview_sport_events);
        // The carousel, its dots and the adjust-height text live in a header view, so they scroll
        // with the event list; init attaches it.
        mEventListview.setDrawingCacheEnabled(true);
        mRelativeLayoutPullDown = (RelativeLayout) findViewById(R.id.relativelayout_pulldown);
        mPullDownRelativeLayout = (PullDownRelativeLayout) findViewById(R.id.pulldown_relativelayout);

        mHeaderview = LayoutInflater.from(this).inflate(R.layout.activity_home_head_view, null);
        mPageView = (RalreBexViewPager) mHeaderview.findViewById(R.id.adv);
        mPageIndex = (LinearLayout) mHeaderview.findViewById(R.id.page_indicator);
        mAdjustHeader = (TextView) mHeaderview.findViewById(R.id.adjust_height);
        // Inflated once; updateData adds and removes this same view as pages remain.
        mFooterView = getLayoutInflater().inflate(R.layout.drop_down_list_footer, null);
        mFooterBtn = (Button) mFooterView.findViewById(R.id.drop_down_list_footer_button);

        mIbEpg = (ImageButton) findViewById(R.id.ib_home_epg);

    }

    @Override
    public void setListener() {
        super.setListener();
        mIbEpg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(), EPGActivity.class);
                startActivity(i);
            }
        });
        mImageViewIndentify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogRecord.getInstance(HomeActivity.this).setLogData(HomeActivity.this, "68", "", "", "", "", "", "", "", "");
                Intent i = new Intent();
                i.setClass(getApplicationContext(), EPGIdentifyActivity2.class);
                startActivity(i);
            }
        });
        mTextViewClassification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogRecord.getInstance(HomeActivity.this).setLogData(HomeActivity.this, "69", "", "", "", "", "", "", "", "");
                if (null != mClassificationPopupMenu) {
                    if (mClassificationPopupMenu.isShowing()) {
                        mClassificationPopupMenu.dismiss();//dismiss the popwindow
                    } else {
                        mCategoryView.setImageResource(R.drawable.bt_epg_category_up);
                        // The popup hangs below the title bar, centred horizontally: on a 1080 px
                        // screen with a 600 px popup width the x offset is (1080 - 600) / 2 = 240
                        // px.
                        mClassificationPopupMenu.showAsDropDown(mRelativeLayoutTop, (getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimensionPixelSize(R.dimen.epg_category_width)) / 2, getResources().getDimensionPixelSize(R.dimen.epg_category_margin_top), mTextViewClassification.getText().toString());
                    }
                }
            }

        });

        mLayoutLoadFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHomeData();
            }
        });

        mEventListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Each child opens the event's channel and column in MainActivity.
                SportEventsAdapter adapter = (SportEventsAdapter) parent.getExpandableListAdapter();
                HomeDataModel.SportEventDataModel data = adapter.getChild(groupPosition, childPosition);
                openMainActivity(data);
                return true;
            }
        });

        mEventListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true means taps on group headers never collapse a group; they only
                // select it.
                mEventListview.setSelectedGroup(groupPosition);
                return true;
            }
        });

        mEventListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Carousel top on screen, in dp, compared with its height to tell whether it is
                // still on screen.
                int[] location = new int[2];
                mPageView.getLocationOnScreen(location);

                int ydp = DensityUtil.px2dp(HomeActivity.this, location[1]);
                int advsHeight = DensityUtil.px2dp(HomeActivity.this, getResources().getDimensionPixelSize(R.dimen.index_advs_height));
                ExpandableListAdapter expandableListAdapter = mEventListview.getExpandableListAdapter();
                if (ydp > -advsHeight) {
                    mTextViewHeader.setVisibility(View.GONE);
                }
                // The group of the first visible row; when that row is the list header (the
                // carousel), the packed position is null and the group is -1, which takes the else
                // branch.
                int gid = ExpandableListView.getPackedPositionGroup(mEventListview.getExpandableListPosition(firstVisibleItem));
                if (null != expandableListAdapter && gid >= 0) {
                    SportEventsAdapter adapter = (SportEventsAdapter) expandableListAdapter;
                    String day = adapter.getGroupDate(gid);
                    mTextViewHeader.setText(day);

                    // The floating header shows the first visible group's day; white text when it
                    // reads the today label.
                    if (!mTextViewHeader.isShown() && mEventListview.isShown()) {
                        mTextViewHeader.setVisibility(View.VISIBLE);
                    }
                    if (day.equals(getString(R.string.today_events))) {
                        mTextViewHeader.setTextColor(getResources().getColor(R.color.text_white));
                    } else {
                        mTextViewHeader.setTextColor(getResources().getColor(R.color.home_group_text));
                    }

                    // hide the in-list header of the first visible group, the floating header stands in for it
                    View realHeaderView = mEventListview.findViewWithTag(gid + "_0");
                    if (realHeaderView != null) {
                        realHeaderView.setVisibility(View.GONE);
                    }
                    // Groups after the first visible one, up to the last visible row's group, get
                    // their in-list headers back.
                    int lastGID = ExpandableListView.getPackedPositionGroup(mEventListview.getExpandableListPosition(firstVisibleItem + visibleItemCount - 1));
                    for (int k = gid + 1; k <= lastGID; k++) {

                        View nextHeaderView = mEventListview.findViewWithTag(k + "_0");
                        if (null != nextHeaderView) {
                            nextHeaderView.setVisibility(View.VISIBLE);
                        }

                    }

                    // push the floating header up as the next group's view reaches it
                    View groupView = mEventListview.findViewWithTag(gid + 1);

                    int top, height;
                    height = mTextViewHeader.getHeight();

                    if (null == groupView) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextViewHeader.getLayoutParams();
                        if (params.topMargin != 0) {
                            params.topMargin = 0;
                            mTextViewHeader.setLayoutParams(params);
                        }
                    } else {
                        top = groupView.getTop();
                        Console.d(TAG, "top = " + top + ",height = " + height);
                        // While the next group's view is within the floating header's height, the
                        // header is pushed up by the overlap. Example: height 40, top 25 gives
                        // topMargin -15.
                        if (top > 0 && top < height) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextViewHeader.getLayoutParams();
                            params.topMargin = top - height;
                            mTextViewHeader.setLayoutParams(params);
                        } else {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextViewHeader.getLayoutParams();
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                mTextViewHeader.setLayoutParams(params);
                            }
                        }

                    }


                    // Reaching the last row with pages left and the footer present loads the next
                    // page as if the footer were clicked.
                    if (mEventListview.isShown() && firstVisibleItem + visibleItemCount == totalItemCount && mDataModel.totalPage > mCurrentPage && mEventListview.getFooterViewsCount() > 0) {
                        mFooterBtn.performClick();
                    }

                } else {
                    View firstHeaderView = mEventListview.findViewWithTag("0_0");
                    if (firstHeaderView != null) {
                        firstHeaderView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The handle asks IPullDownDelegrateImpl whether a pull may start and reports refresh and
        // drag height back to it.
        mPullDownHandle = new PullDownHandle(new IPullDownDelegrateImpl(), mRelativeLayoutPullDown, this);
        mPullDownRelativeLayout.setPullDownHandle(mPullDownHandle);

        mPageView.setOnPageChangeListener(new AdvPageChangedListener());

        // Only tracks touches for the auto-scroll pause; returning false leaves the pager's own
        // swipe handling intact.
        mPageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                final int actionCode = action & MotionEvent.ACTION_MASK;

                Console.d(TAG, "onTouch, action = " + actionCode);
                switch (actionCode) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE: {
                        changeIsUserTouchTrue();
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        changeIsUserTouchFalse();
                    }
                    break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Saves the last group and child so updateData can reselect them after the next page is
        // appended, then asks for mCurrentPage + 1.
        mFooterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public synchronized void onClick(View v) {
                SportEventsAdapter sea = null;
                ExpandableListAdapter ela = mEventListview.getExpandableListAdapter();
                if (null != ela && ela instanceof SportEventsAdapter) {
                    sea = (SportEventsAdapter) ela;
                }
                mLastGroupPosition = sea.getGroupCount() - 1;
                mLastChildPosition = sea.getChildrenCount(mLastGroupPosition) - 1;
                loadEventsData(mCurrentPage + 1);

            }
        });

    }

    /**
     * Pauses the carousel at once; the matching clear happens five seconds after release.
     */
    private void changeIsUserTouchTrue() {
        mIsUserTouch = true;
        mLastScrollStat = mIsUserTouch;
    }

    /**
     * Clearing mLastScrollStat now and mIsUserTouch later keeps the carousel still for five
     * seconds after a swipe ends.
     */
    private void changeIsUserTouchFalse() {
        mLastScrollStat = false;
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE_IS_USER_TOUCH_FALSE;
        handler.sendMessageDelayed(msg, UPDATE_IS_USER_TOUCH_FALSE_DELAYED);
    }

    @Override
    public void init() {
        // Added before any adapter is set, which older list views require for header views.
        mEventListview.addHeaderView(mHeaderview);

        // setOverScrollMode exists from API level 9.
        if (Build.VERSION.SDK_INT > 8) {
            mEventListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        mAdvsAdapter = new IndexAdvsAdapter(this);

        // 15 dp in px: how far the carousel may sit under the title bar before a pull-down is
        // refused.
        mYOFFSCOPE = DensityUtil.dp2px(this, 15);
        loadHomeData();
    }

    /**
     * Sizes the carousel to the screen width at HWRatio and places the dots near its bottom right;
     * zero metrics fall back to full width and wrapped height.
     */
    private void initLayout() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mAdvImageWidthPX = dm.widthPixels;
        mAdvImageHeightPX = (int) (mAdvImageWidthPX * HWRatio);

        Console.d(TAG, "screenWidth = " + mAdvImageWidthPX + ",h = " + mAdvImageHeightPX);

        if (mAdvImageWidthPX == 0 || mAdvImageHeightPX == 0) {
            Console.d(TAG, "******************no layout*******************");
            mAdvImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            mAdvImageParams = new RelativeLayout.LayoutParams(mAdvImageWidthPX, mAdvImageHeightPX);
        }
        mAdvImageParams.addRule(RelativeLayout.BELOW, R.id.adjust_height);

        mPageView.setLayoutParams(mAdvImageParams);

        RelativeLayout.LayoutParams pa = (RelativeLayout.LayoutParams) mPageIndex.getLayoutParams();

        if (mAdvImageHeightPX != 0) {
            int dpi = DensityUtil.getDPI(this);
            // Example: 604 px high at 480 dpi with density 3 gives 604 - 30 - 24 = 550 px; a
            // result of 0 or less falls back to half the height.
            int topMarginPX = mAdvImageHeightPX - DensityUtil.dp2px(this, 10) - ((dpi >= 240) ? 24 : 16);
            if (topMarginPX <= 0) {
                topMarginPX = mAdvImageHeightPX / 2;
            }
            int rightPX = DensityUtil.dp2px(this, 10);

            Console.d(TAG, "rightPX = " + rightPX + ",topMarginPX = " + topMarginPX + ",dpi = " + dpi);

            pa.setMargins(0, topMarginPX, rightPX, 0);

        }

        mPageIndex.setLayoutParams(pa);
    }

    private void loadIndexAdvs() {
        Console.d(TAG, "loadIndexAdvs");
        // A request made while the advert thread is still running is dropped; the running one
        // delivers the result.
        if (loadIndexAdvsThread == null || !loadIndexAdvsThread.isAlive()) {
            loadIndexAdvsThread = new Thread(new GetIndexAdvsRunnable(this));
            loadIndexAdvsThread.start();
        }
    }

    private void loadEventsData() {

        // A full reload clears the saved rows so updateData does not reselect an old position.
        mLastGroupPosition = mLastChildPosition = 0;
        loadEventsData(DEFAULT_PAGE);
    }

    private void loadEventsData(int page) {
        mProgressbarLoad.setVisibility(View.VISIBLE);
        mLayoutLoadFailed.setVisibility(View.INVISIBLE);
        mTextViewHeader.setVisibility(View.GONE);

        // On the first page the list is hidden until the data arrives; later pages keep the rows
        // in view.
        if (page <= DEFAULT_PAGE) {
            mEventListview.setVisibility(View.INVISIBLE);
        }

        if (mloadRecommendThread == null || !mloadRecommendThread.isAlive()) {

            mloadRecommendThread = new Thread(new HomeRecommendRunnable(this, "recommendSportsGoal", page, PAGE_SIZE));
            mloadRecommendThread.start();
        }

        // Footer text changes only for later pages while a footer is present.
        updateFooterViewText(page, getString(R.string.drop_down_list_header_loading_text));
    }

    private void updateFooterViewText(int page, String footerViewText) {
        if (page > DEFAULT_PAGE && mEventListview.getFooterViewsCount() > 0) {
            mFooterBtn.setText(footerViewText);
        }
    }

    /**
     * Opens MainActivity with the event's channel and column ids, logging the column first.
     */
    private void openMainActivity(HomeDataModel.SportEventDataModel data) {
        openMainActivity(data.tvId, data.columnId);
    }

    public void openMainActivity(String tvId, String columnId) {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("tvId", tvId);
        intent.putExtra("columnId", columnId);
        LogRecord.getInstance(this).setLogData(this, "71", columnId, "", "", "", "", "", "", "");
        startActivity(intent);
    }

    /** Adds the page just received to mLoadedEvents; a first page starts it over. */
    private void keepLoadedEvents() {
        if (mCurrentPage == DEFAULT_PAGE) {
            mLoadedEvents.clear();
        }
        for (HomeDataModel.SportEventsDataModel group : mDataModel.epgs) {
            HomeDataModel.SportEventsDataModel last = mLoadedEvents.isEmpty() ? null : mLoadedEvents.get(mLoadedEvents.size() - 1);
            if (last == null || !last.day.equals(group.day)) {
                last = new HomeDataModel.SportEventsDataModel();
                last.day = group.day;
                mLoadedEvents.add(last);
            }
            last.epgList.addAll(group.epgList);
        }
    }

    /** A copy of mLoadedEvents that an adapter may change. */
    private ArrayList<HomeDataModel.SportEventsDataModel> copyOfLoadedEvents() {
        ArrayList<HomeDataModel.SportEventsDataModel> copy = new ArrayList<HomeDataModel.SportEventsDataModel>();
        for (HomeDataModel.SportEventsDataModel group : mLoadedEvents) {
            HomeDataModel.SportEventsDataModel g = new HomeDataModel.SportEventsDataModel();
            g.day = group.day;
            g.epgList.addAll(group.epgList);
            copy.add(g);
        }
        return copy;
    }

    private ArrayList<HomeDataModel.SportEventsDataModel> filterGroup(String typeId) {
        return filterGroup(typeId, mDataModel.epgs);
    }

    /**
     * The "whole" id returns sourceList itself; any other id builds new groups holding only
     * matching events and drops days left empty.
     */
    private ArrayList<HomeDataModel.SportEventsDataModel> filterGroup(String typeId,
            ArrayList<HomeDataModel.SportEventsDataModel> sourceList) {
        ArrayList<HomeDataModel.SportEventsDataModel> newList = null;
        if (ALL_RECOMMEND_COLUMN.equals(typeId)) {
            newList = sourceList;
        } else {
            newList = new ArrayList<HomeDataModel.SportEventsDataModel>();
            for (HomeDataModel.SportEventsDataModel sourceGroup : sourceList) {
                HomeDataModel.SportEventsDataModel newGroup = new HomeDataModel.SportEventsDataModel();
                ArrayList<HomeDataModel.SportEventDataModel> subList = sourceGroup.epgList;
                for (HomeDataModel.SportEventDataModel model : subList) {
                    if (model.columnType != null && isTypeInclude(model.columnType, typeId)) {
                        newGroup.epgList.add(model);
                    }
                }
                if (newGroup.epgList.size() > 0) {
                    newGroup.day = sourceGroup.day;
                    newList.add(newGroup);
                }
            }
        }
        return newList;
    }

    /**
     * columnTypes is a comma-separated list of ids matched exactly: "1,5,12" contains "5" and "12"
     * but not "2"; null or blank input gives false.
     */
    private boolean isTypeInclude(String columnTypes, String typeId) {
        boolean result = false;
        if (columnTypes == null || "".equals(columnTypes.trim())) {
            return result;
        }
        String[] types = columnTypes.split(",");

        if (types.length < 1) {
            return result;
        }
        for (String sub : types) {
            if (sub.equals(typeId)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Expands every group; the list must already have an adapter.
     */
    private void setExpandGroup(ExpandableListView listview) {
        int groupCount = listview.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listview.expandGroup(i);
        }
    }

    /**
     * Rebuilds the dots from scratch, one unselected dot per advert with 5 dp on each side.
     */
    public void initPageIndicator(int count) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(DensityUtil.dp2px(this, 5), 0, DensityUtil.dp2px(this, 5), 0);
        mPageIndex.removeAllViews();
        for (int k = 0; k < count; k++) {
            ImageView view = new ImageView(this);
            view.setImageResource(R.drawable.gd_page_indicator_dot);
            view.setSelected(false);
            view.setLayoutParams(lp);
            mPageIndex.addView(view);
        }
    }

    /**
     * Selects only the dot at the given position; a position past the last dot selects none.
     */
    public void updatePageIndicator(int position) {
        int count = mPageIndex.getChildCount();
        Console.d(TAG, "count = " + count);
        for (int k = 0; k < count; k++) {
            View temp = mPageIndex.getChildAt(k);
            if (null != temp) {
                temp.setSelected((k == position) ? true : false);
            }
        }
    }

    /**
     * Full reload: shows loading, starts the advert load, resizes the carousel, then loads events
     * from the first page.
     */
    public void loadHomeData() {
        startLoading();
        loadIndexAdvs();
        initLayout();
        loadEventsData();

    }

    /**
     * Decides whether a pull-down refresh may start, and records mYOFF for onChanging.
     */
    class IPullDownDelegrateImpl implements PullDownHandle.IPullDownDelegrate {

        @Override
        public boolean isMoveable() {

            boolean result = true;
            Console.d("RalreBexViewPager", "isMoveable, pageView is able to Drag = " + mPageView.mIsableToDrag);
            // A carousel that is being dragged wins over pull-down.
            if (mPageView.getVisibility() == View.VISIBLE && mPageView.mIsableToDrag) {
                return false;
            }

            // While the pull is already showing, or the list has no rows, pulling is allowed.
            if (mPullDownHandle.isShowing() || mEventListview.getChildCount() == 0) {
                return result;
            }

            int top = mEventListview.getFirstVisiblePosition();

            // Without a visible carousel, pulling is allowed only when the first row is at the
            // top.
            if (!mPageView.isShown()) {
                mYOFF = 0;
                if (top != 0) {
                    result = false;
                }
                return result;
            }

            int[] location = new int[2];
            mPageView.getLocationOnScreen(location);
            int ydp = DensityUtil.px2dp(HomeActivity.this, location[1]);

            int height = DensityUtil.px2dp(HomeActivity.this, getResources().getDimensionPixelSize(R.dimen.title_bar_height));

            if (mStatusHeight == 0) {
                Rect outRect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                mStatusHeight = DensityUtil.px2dp(HomeActivity.this, outRect.top);
            }
            int statusheight = mStatusHeight;
            int totalHeight = height + statusheight;

            // mYOFF is the carousel top minus title bar and status bar. Example: ydp 60, title bar
            // 48, status bar 25 gives -13 dp, within 15 dp, so pulling is allowed; -20 dp would be
            // refused.
            mYOFF = DensityUtil.dp2px(HomeActivity.this, ydp - totalHeight);
            Console.d(TAG, "yOFF = " + mYOFF);
            Console.d(TAG, "top = " + top + ",ydp = " + ydp + ",height= " + height + ",statusheight = " + statusheight);
            if (top == 0) {

                if (mPageView.getChildCount() > 0 && mYOFF < -mYOFFSCOPE) {
                    result = false;
                }

            } else {
                result = false;
            }
            return result;
        }

        /**
         * A completed pull reloads adverts and events from the first page.
         */
        @Override
        public void onRefresh() {
            loadHomeData();
        }

        @Override
        public void onRefreshCancle() {
        }

        /**
         * On the first drag step with a negative offset the list is scrolled by it through message
         * 227, then mYOFF is reset so this happens once; the adjust-height view then follows the
         * pull height, never below 0.
         */
        @Override
        public void onChanging(int height) {

            if (null != mAdjustHeader) {
                if (mYOFF < 0) {
                    Message msg = new Message();
                    msg.what = 227;
                    msg.arg1 = mYOFF;
                    handler.sendMessage(msg);
                    mYOFF = 0;
                }
                mTextViewHeader.setVisibility(View.GONE);
                if (height > 0) {
                    mAdjustHeader.setHeight(height);
                } else {
                    mAdjustHeader.setHeight(0);
                }
            }
        }
    }

    /**
     * Every five seconds, unless touched or paused, computes the next advert index and posts it to
     * the UI thread. Example: 3 adverts at index 2 gives index 0. An interrupt during sleep
     * restores the flag, so the loop ends after that pass.
     */
    class AutoScrollRunnable implements Runnable {

        @Override
        public void run() {
            do {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    Console.d(TAG, "需要重新启动首页广告图的自动滑动");
                }
                if (mIsUserTouch || mPauseADThread) {
                    continue;
                }

                int curIndex = mPageView.getCurrentItem();
                curIndex++;
                if (curIndex >= mAdvsAdapter.advsList.size()) {
                    curIndex = 0;
                }
                Message msg = new Message();
    			msg.what = 226;
    			msg.arg1 = curIndex;
    			handler.sendMessage(msg);

            } while (!Thread.interrupted());

        }

    }

    /**
     * refreshData passes false to resume the carousel.
     */
    public void pauseADThread(boolean pause) {
        mPauseADThread = pause;
    }


    /**
     * Keeps the dots and the drag flag in step with the pager and reports each advert shown.
     */
    class AdvPageChangedListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, drag ends and the five-second touch clear is scheduled.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                mPageView.mIsableToDrag = false;
                changeIsUserTouchFalse();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            Console.d(TAG, "onPageSelected = " + position);

            IndexAdv curAdv = null;
            // Guards against a position past the current advert list.
            if (position < mAdvsAdapter.advsList.size()) {
                curAdv = mAdvsAdapter.advsList.get(position);
            }

            //统计轮播广告展示
            if (curAdv != null) {
                // Reports the shown advert's name with the user id through AMAgent.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userID", application.account.userId);
                params.put("adbName", curAdv.name);
                AMAgent.onEvent(HomeActivity.this, "首页轮播广告位", "展示", params);
            }


            updatePageIndicator(position);
            // Clears the drag flag so isMoveable lets pull-down start again.
            mPageView.mIsableToDrag = false;
        }

    }

    @Override
    protected void doSucceed(Message msg) {

    }

    /**
     * Reloads everything and resumes the carousel.
     */
    @Override
    protected void refreshData() {
        loadHomeData();
        pauseADThread(false);
    }
}
