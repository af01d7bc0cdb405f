/*
 * Shows a paged list of videos filtered by two tag groups, a video type and a match type. onCreate
 * finds the views, wires the listeners and calls init, which builds the two tag panels from
 * comma-separated lists and requests page 1. getVideoList starts a LetvVideoListRunnable on a new
 * thread with the confirmed tag texts and the page number, and runInUI then replaces or extends
 * the adapter and decides whether the list offers more pages. Tapping a tag only changes a pending
 * selection; confirm makes it the current filter and reloads from page 1, while cancel restores
 * the previous one.
 */
package com.ralrebex.hdty.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.LetvVideosAdapter;
import com.ralrebex.hdty.model.LetvTypeList;
import com.ralrebex.hdty.model.LetvVideos;
import com.ralrebex.hdty.runnable.LetvVideoListRunnable;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.widget.DropDownListView;

public class LetvActivity extends BaseNetActivity{

    private static final String TAG = LetvActivity.class.getName();
    private LinearLayout mFilter;
    private LinearLayout mVideoTypeLayout;
    private LinearLayout mMatchTypeLayout;
    private LinearLayout mFilterTitle;
    private DropDownListView mListView;
    private LetvVideosAdapter mAdapter;
    /**
     * Set true when the filter panel is opened from its title, and false again on confirm or
     * cancel.
     */
    public boolean isFilterShown;
    private LetvTypeList mTypeList;
    private String[] mVideoTags;
    private String[] mMatchTags;
    /**
     * Pending tag per group, changed by tag taps and not yet applied to any request.
     */
    private TextView mTempTvVideo;
    private TextView mTempTvMatch;
    private TextView mTvVideoType;
    private TextView mTvMatchType;
    /**
     * Confirmed tag per group; getVideoList sends its text, and cancel falls back to it.
     */
    private TextView mConfirmV;
    private TextView mConfirmM;
    private Button mBtnConfirm;
    private Button mBtnCancel;

    private int mScreenWidth;
    private int mTextSize;
    private int mTagMargin;
    /**
     * Page 1 is special throughout: it shows the loading view, clears the adapter and sets the
     * page cap.
     */
    private static final int DEFAULT_CURRENT_PAGE = 1;
    private int mCurrentPage = -1;  //当前页数
    /**
     * Upper bound on mTotalPage, however many pages a reply reports.
     */
    private static final int MAX_PAGES = 20;
    private int mTotalPage = -1;    //总页数

    /**
     * The worker thread for the latest request, kept so a newer request can interrupt it.
     */
    private Thread mGetVideoListRunnable;

    @Override
    public void runInUI(Message msg) {
        super.runInUI(msg);
        // mCurrentPage says which request a message answers, so page 1 replies replace the list
        // and later ones append to it.
        switch (msg.what) {
            // On page 1 this hides the list and shows the no-data view; on later pages it only
            // turns off the bottom style.
            case 352:
                if (1 == mCurrentPage) {
                    stopLoading();
                    mListView.setVisibility(View.GONE);
                    setNoDataInfo("没找到相关视频");
                    setNoDataViewVisible();
                } else if (1 < mCurrentPage) {
                    mListView.setOnBottomStyle(false);
                }
                break;
            case 351:
                hiddenAllExceptionView();
                LetvVideos videos = (LetvVideos)msg.obj;
                // A null reply, a null list or an empty list all count as "no data".
                if (null == videos || null == videos.videoList || 1 > videos.videoList.size()) {
                    if (1 == mCurrentPage) {
                        stopLoading();
                        mListView.setVisibility(View.GONE);
                        setNoDataInfo("没找到相关视频");
                        setNoDataViewVisible();
                    } else if (1 < mCurrentPage) {
                        mListView.onBottomComplete();
                        mListView.setHasMore(false);
                        mListView.setOnBottomStyle(false);
                    }
                    // Returns instead of breaking; on a later page an empty reply ends the bottom
                    // loading and offers no more pages.
                    return;
                }
                // The list may have been hidden by an earlier empty page 1 reply, so it is shown
                // again.
                if (View.GONE == mListView.getVisibility()) {
                    mListView.setVisibility(View.VISIBLE);
                }
                if (1 == mCurrentPage) {
                    stopLoading();
                    mAdapter.clearData();
                    mAdapter.addAllItem(videos.videoList);
                    mAdapter.notifyDataSetChanged();
                    // The page count is capped: a reported totalPage of 35 gives 20, while 7 stays
                    // 7.
                    if (MAX_PAGES > videos.totalPage) {
                        mTotalPage = videos.totalPage;
                    } else {
                        mTotalPage = MAX_PAGES;
                    }
                } else if (1 < mCurrentPage) {
                    mListView.onBottomComplete();
                    mAdapter.addAllItem(videos.videoList);
                    mAdapter.notifyDataSetChanged();
                }
                // With mTotalPage = 3, pages 1 and 2 keep the bottom button and page 3 removes it.
                if (mCurrentPage < mTotalPage) {
                    mListView.setHasMore(true);
                    mListView.setOnBottomStyle(true);
                } else {
                    mListView.setHasMore(false);
                    mListView.setOnBottomStyle(false);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findView must run before setListener and init, because both use the views it assigns.
        setContentView(R.layout.activity_letv);
        findView();
        setListener();
        init();
    }

    @Override
    public void findView() {
        super.findView();
        mListView = (DropDownListView) findViewById(R.id.lv_letv);
        mFilter = (LinearLayout) findViewById(R.id.ll_letv_filter);
        mVideoTypeLayout = (LinearLayout) findViewById(R.id.ll_video_type);
        mMatchTypeLayout = (LinearLayout) findViewById(R.id.ll_match_type);
        mTvMatchType = (TextView) findViewById(R.id.tv_letv_match_type);
        mTvVideoType = (TextView) findViewById(R.id.tv_letv_video_type);
        mBtnConfirm = (Button) findViewById(R.id.btn_letv_confirm);
        mBtnCancel = (Button) findViewById(R.id.btn_letv_cancel);
        mFilterTitle = (LinearLayout) findViewById(R.id.ll_letv_filter_title);
    }

    @Override
    public void setListener() {
        super.setListener();
        mListView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The page number is advanced before the request, so runInUI sees this reply as a
                 // later page and appends it.
                 mListView.onBottomBegin();
                 mCurrentPage++;
                 getVideoList(mCurrentPage);
            }
        });
        mFilterTitle.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void init() {
        // The screen width and the tag text size and margin are read first because initFilter uses
        // them to wrap tags into rows.
        mScreenWidth = getScreenWidthPX(this);
        mTextSize = getResources().getDimensionPixelSize(R.dimen.tag_label_text_size);
        mTagMargin = getResources().getDimensionPixelSize(R.dimen.tag_label_margin);
        setTitle("全部", "全部");
        mTypeList = getTypeList();
        if (null != mTypeList) {
            // Each list is split on commas, and each piece becomes one tag.
            mVideoTags = mTypeList.videoType.split(",");
            mMatchTags = mTypeList.matchType.split(",");
            initFilter();
        }
        mAdapter = new LetvVideosAdapter(this);
        mListView.setDividerHeight(0);
        mListView.setAdapter(mAdapter);
        mListView.setVisibility(View.VISIBLE);
        // No bottom button is offered until the first reply reports how many pages exist.
        mListView.setHasMore(false);
        mListView.setOnBottomStyle(false);
        mCurrentPage = DEFAULT_CURRENT_PAGE;
        getVideoList(DEFAULT_CURRENT_PAGE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_letv_filter_title:
                if (View.GONE == mFilter.getVisibility()) {
                    mFilter.setVisibility(View.VISIBLE);
                    isFilterShown = true;
                }
                break;
            case R.id.btn_letv_cancel:
                mFilter.setVisibility(View.GONE);
                // The pending tags are greyed before the confirmed ones are whitened, so a tag
                // that is both ends up white.
                mTempTvVideo.setTextColor(getResources().getColor(R.color.text_source_color));
                mTempTvMatch.setTextColor(getResources().getColor(R.color.text_source_color));
                mConfirmV.setTextColor(Color.WHITE);
                mConfirmM.setTextColor(Color.WHITE);
                // discard the pending selection so a later confirm keeps the current filter
                mTempTvVideo = mConfirmV;
                mTempTvMatch = mConfirmM;
                isFilterShown = false;
                break;
            case R.id.btn_letv_confirm:
                // Resetting to page 1 first makes runInUI clear the adapter and recompute
                // mTotalPage for the new filter.
                mCurrentPage = DEFAULT_CURRENT_PAGE;
                mFilter.setVisibility(View.GONE);
                mConfirmM = mTempTvMatch;
                mConfirmV = mTempTvVideo;
                setTitle(mConfirmV.getText().toString(), mConfirmM.getText().toString());
                getVideoList(DEFAULT_CURRENT_PAGE);
                isFilterShown = false;
                break;
        }
    }

    @Override
    protected void doSucceed(Message msg) {

    }

    @Override
    protected void refreshData() {
        // Asks again for page 1 with the confirmed filter; the reply replaces the list.
        mCurrentPage = DEFAULT_CURRENT_PAGE;
        getVideoList(DEFAULT_CURRENT_PAGE);
    }

    private void setTitle(String type1, String type2) {
        mTvVideoType.setText(type1);
        mTvMatchType.setText(type2);
    }

    private void getVideoList(int currentPage){
        String typeV = "";
        String typeM = "";
        // A group with no confirmed tag is sent as an empty string.
        if (null != mConfirmV) {
            typeV = mConfirmV.getText().toString();
        }
        if (null != mConfirmM) {
            typeM = mConfirmM.getText().toString();
        }
        // Only a first-page request shows the full loading view; later pages use the list's bottom
        // indicator.
        if (DEFAULT_CURRENT_PAGE == currentPage) {
            startLoading();
        }
        // A request that is still running is interrupted so that a newer filter or page takes its
        // place.
        if (null != mGetVideoListRunnable && mGetVideoListRunnable.isAlive()) {
            mGetVideoListRunnable.interrupt();
        }
        mGetVideoListRunnable = new Thread(new LetvVideoListRunnable(
                LetvActivity.this, handler, typeV, typeM, currentPage));
        mGetVideoListRunnable.start();
    }

    private LetvTypeList getTypeList() {
        LetvTypeList typeList = new LetvTypeList();
        // Built-in lists are used unless both stored lists are non-empty; if only one is stored,
        // both built-ins are kept.
        typeList.matchType = "全部,中超,亚冠,体彩,台球,国足,德甲,情感,意甲,格斗,棒球,欧冠,法甲,篮彩,网球,英超,西甲," +
                "访谈,赛车,足彩,ATP,CBA,NBA,NFL,WTA,世俱杯,世界杯,亚运会,全运会,冬奥会,奥运会,欧洲杯,高尔夫," +
                "中国篮球,欧冠篮球,篮球其他,综合体育,国内足球其他,国际足球其他";
        typeList.videoType = "全部,其他,正片,花絮,预告片,音乐MV";
        // The lists GetLetvTypeRunnable fetched at start (TabActivity) replace the built-in ones.
        PreferenceUtil prefs = PreferenceUtil.getInstance(this);
        String matchType = prefs.getString("match_type", "");
        String videoType = prefs.getString("video_type", "");
        if (matchType.length() > 0 && videoType.length() > 0) {
            typeList.matchType = matchType;
            typeList.videoType = videoType;
        }
        return typeList;
    }

    private void initFilter() {
        initTagLayout(mVideoTypeLayout, true);
        initTagLayout(mMatchTypeLayout, false);
    }

    /**
     * Lays the tags out left to right in horizontal rows, opening a new row when the next tag
     * would not fit in the width left on the current one.
     */
    private void initTagLayout(final LinearLayout mLinearlayout, final boolean isVideoType) {
        int width = mScreenWidth;
        LinearLayout ll = null;
        // Each row spans the parent, with the tag margin on its left and top.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(mTagMargin, mTagMargin, 0, 0);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.rightMargin = mTagMargin;
        String[] tags;
        if (isVideoType) {
            tags = mVideoTags;
        } else {
            tags = mMatchTags;
        }
        for(final String mTag : tags) {
            // The first tag always opens a row, and each new row gets the full screen width back.
            if (null == ll) {
                ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                mLinearlayout.addView(ll, layoutParams);
                width = mScreenWidth;
            }
            float textWidth = getMeasureText(mTag);
            // A tag fits only if the remaining width covers its text plus two margins. With a
            // screen 1080 wide, a margin of 10 and tags 100 wide, the width drops by 110 per tag
            // and a new row starts once it falls below 120.
            if (width < (mTagMargin * 2) + textWidth) {
                ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                mLinearlayout.addView(ll, layoutParams);
                width = mScreenWidth;
            }
            final TextView tv = new TextView(this);
            tv.setText(mTag);
            // The "全部" tag starts highlighted and becomes both the pending and the confirmed tag
            // of its group, so a first request without any tap still has a tag text to send.
            if ("全部".equals(mTag)) {
                tv.setTextColor(Color.WHITE);
                if (isVideoType) {
                    mTempTvVideo = tv;
                    mConfirmV = tv;
                } else {
                    mTempTvMatch = tv;
                    mConfirmM = tv;
                }
            } else {
                tv.setTextColor(getResources().getColor(R.color.text_source_color));
            }
            // mTextSize is in pixels and this setter takes sp, so it is divided by the scaled
            // density: 42 px at 3.0 gives 14 sp.
            tv.setTextSize(mTextSize / getScaledDensity());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap greys both the pending and the confirmed tag of this group, then
                    // highlights only the tapped one.
                    if (isVideoType) {
                        if (null != mTempTvVideo) {
                            mTempTvVideo.setTextColor(getResources().getColor(R.color.text_source_color));
                        }
                        if (null != mConfirmV) {
                            mConfirmV.setTextColor(getResources().getColor(R.color.text_source_color));
                        }
                        mTempTvVideo = tv;
                        tv.setTextColor(Color.WHITE);
                    } else {
                        if (null != mTempTvMatch) {
                            mTempTvMatch.setTextColor(getResources().getColor(R.color.text_source_color));
                        }
                        if (null != mConfirmM) {
                            mConfirmM.setTextColor(getResources().getColor(R.color.text_source_color));
                        }
                        mTempTvMatch = tv;
                        tv.setTextColor(Color.WHITE);
                    }
                }
            });
            ll.addView(tv, layoutParams1);
            // The subtraction uses a single margin, while the fit check above asks for two.
            width = width - (int)textWidth - mTagMargin;
        }
    }

    /**
     * The text is measured with a paint at the same pixel size the tags are drawn with, so the
     * row-wrapping widths match the drawn text.
     */
    private float getMeasureText (String text) {
        Paint paint  = getPaint();
        return paint.measureText(text);
    }

    private Paint getPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(mTextSize);
        return paint;
    }

    /**
     * Returns the width of the default display in pixels, which is the budget for each tag row.
     */
    private static int getScreenWidthPX(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private float getScaledDensity() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.scaledDensity;
    }

}
