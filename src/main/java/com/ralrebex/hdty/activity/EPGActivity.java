/*
 * Shows the programme guide for all channels from a chosen time. EPGRunnable fetches it on a
 * worker thread and delivers it through runInUI. The shown time is kept in time as a full
 * timestamp. The timeline only gives a half-hour label "HH:mm", which is joined to the date part
 * of currentTime when a scroll stops, so every load after a scroll falls on the current day. The
 * category list is filled from the first answer that carries types. A picked category is stored in
 * columnTypeId and sent with every later load. init must run after findView and setListener
 * because it sizes and scrolls the timeline and starts the first load.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.EPGAdapter;
import com.ralrebex.hdty.adapter.EPGTypeAdapter;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.EPGTVs;
import com.ralrebex.hdty.model.EPGType;
import com.ralrebex.hdty.runnable.EPGRunnable;
import com.ralrebex.hdty.util.ContextUtil;
import com.ralrebex.hdty.util.DateUtil;
import com.ralrebex.hdty.widget.EPGTimelineView;
import com.ralrebex.hdty.widget.PagedView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 节目单: the programmes of every channel from a time on, as three pages (now, next, later). The
 * time line picks the time, the title opens the categories, the media button starts the audio
 * identification. EPGRunnable answers with 30 (EPGTVs) or 31; the time line labels with 28.
 */
public class EPGActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "EPGActivity";

    private ImageButton buttonBack;
    private ImageButton buttonMedia;
    private TextView textViewTitle;
    private TextView textViewTips;
    private Button buttonNow;
    private EPGTimelineView timeline;
    private View timelineInner;
    private PagedView pagedView;
    private View viewWaiting;
    private View viewErrorInfo;
    private View viewNoData;

    private EPGAdapter epgAdapter;
    private PopupWindow popupWindow;
    private EPGTypeAdapter typeAdapter;
    /**
     * Filled only while still empty, from the first answer with a non-empty typeList, and never
     * refilled after that.
     */
    private List<EPGType> types = new ArrayList<EPGType>();

    /** The time of the guide shown, "yyyy-MM-dd HH:mm:ss". */
    private String time;
    /**
     * Taken once in init and never advanced, so "now" keeps meaning the moment the screen opened.
     */
    private String currentTime;
    /**
     * Stays null until a category is picked, so the first loads go out without a category.
     */
    private String columnTypeId;
    /** The time line's label, "HH:mm". */
    private String timelineLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epg);
        findView();
        setListener();
        init();
    }

    @Override
    public void findView() {
        buttonBack = (ImageButton) findViewById(R.id.ib_epg_back);
        buttonMedia = (ImageButton) findViewById(R.id.imagebutton_epg_media);
        textViewTitle = (TextView) findViewById(R.id.textview_epg_title);
        textViewTips = (TextView) findViewById(R.id.textview_epg_tips_big);
        buttonNow = (Button) findViewById(R.id.button_epg_now);
        timeline = (EPGTimelineView) findViewById(R.id.f_epg_timeline);
        timelineInner = findViewById(R.id.f_epg_timeline_inner);
        pagedView = (PagedView) findViewById(R.id.pageView_epg);
        viewWaiting = findViewById(R.id.view_epg_waiting);
        viewErrorInfo = findViewById(R.id.view_epg_error_info);
        viewNoData = findViewById(R.id.view_epg_info_no_data);
    }

    @Override
    public void setListener() {
        buttonBack.setOnClickListener(this);
        buttonMedia.setOnClickListener(this);
        textViewTitle.setOnClickListener(this);
        buttonNow.setOnClickListener(this);
        viewErrorInfo.setOnClickListener(this);
        // On release the timeline starts its own check for the end of scrolling; returning false
        // leaves the touch to the timeline's normal scrolling.
        timeline.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    timeline.startScrollerTask();
                }
                return false;
            }
        });
        timeline.setOnScrollStoppedListener(new EPGTimelineView.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                // substring(0, 11) keeps "yyyy-MM-dd " from currentTime, so a label of "14:30"
                // loads "yyyy-MM-dd 14:30:00" on the current date.
                if (timelineLabel != null) {
                    load(currentTime.substring(0, 11) + timelineLabel + ":00");
                }
            }
        });
    }

    @Override
    public void init() {
        currentTime = application.systemTime;
        // Any value shorter than the 19 characters of "yyyy-MM-dd HH:mm:ss" would break the
        // substrings below, so the device clock in DateUtil.FULL takes its place.
        if (currentTime == null || currentTime.length() < 19) {
            currentTime = new SimpleDateFormat(DateUtil.FULL).format(new Date());
        }
        epgAdapter = new EPGAdapter(this);
        pagedView.setAdapter(epgAdapter);
        timeline.initWidth();
        timeline.init(0);
        ViewGroup.LayoutParams lp = timelineInner.getLayoutParams();
        // Three day widths plus one display width, so that with the timeline one display wide the
        // scroll range spans the three days.
        lp.width = timeline.dayWidth * 3 + ContextUtil.getDisplayWidth(this);
        timelineInner.setLayoutParams(lp);
        scrollTimelineTo(currentTime);
        load(currentTime);
    }

    private void load(String time) {
        this.time = time;
        viewErrorInfo.setVisibility(View.GONE);
        viewNoData.setVisibility(View.GONE);
        viewWaiting.setVisibility(View.VISIBLE);
        new Thread(new EPGRunnable(this, false, time, columnTypeId)).start();
    }

    /** Puts the time line on the half hour of the time, in the middle day. */
    private void scrollTimelineTo(String time) {
        int hour = Integer.parseInt(time.substring(11, 13));
        int minute = Integer.parseInt(time.substring(14, 16));
        // The middle day starts after one dayWidth, with one unitWidth per half hour. For example,
        // 14:40 gives dayWidth + (28 + 1) * unitWidth + 1.
        final int x = timeline.dayWidth + (hour * 2 + (minute >= 30 ? 1 : 0)) * timeline.unitWidth + 1;
        // substring(11, 14) keeps "HH:", so 14:40 gives the label "14:30" and 14:05 gives "14:00".
        timelineLabel = time.substring(11, 14) + (minute >= 30 ? "30" : "00");
        textViewTips.setText(timelineLabel);
        // Posted so the scroll runs after the timeline has been laid out; the call from init comes
        // before the first layout.
        timeline.post(new Runnable() {
            @Override
            public void run() {
                timeline.scrollTo(x, 0);
            }
        });
    }

    @Override
    public void runInUI(Message msg) {
        super.runInUI(msg);
        switch (msg.what) {
        // Only the label changes while the timeline moves; the guide is loaded when the scroll
        // stops.
        case 28:
            timelineLabel = (String) msg.obj;
            textViewTips.setText(timelineLabel);
            break;
        case 30:
            viewWaiting.setVisibility(View.GONE);
            EPGTVs tvs = (EPGTVs) msg.obj;
            if (types.isEmpty() && !tvs.typeList.isEmpty()) {
                types.addAll(tvs.typeList);
                types.get(0).selected = true;
            }
            if (tvs.tvList.isEmpty()) {
                // An empty channel list clears the pages before the no-data view is shown, so no
                // older guide remains behind it.
                epgAdapter.clear(true);
                viewNoData.setVisibility(View.VISIBLE);
            } else {
                epgAdapter.update(tvs, currentTime);
                // Every new guide starts again on its first page.
                pagedView.scrollToPage(0);
            }
            break;
        case 31:
            viewWaiting.setVisibility(View.GONE);
            // The error view stays until it is tapped; its click reloads time, the last time asked
            // for.
            viewErrorInfo.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_epg_back:
            finish();
            break;
        case R.id.imagebutton_epg_media: {
            Intent intent = new Intent(this, EPGIdentifyActivity.class);
            // Tells EPGIdentifyActivity that it was opened from the guide.
            intent.putExtra("intent_from_epg", true);
            startActivity(intent);
            break;
        }
        case R.id.textview_epg_title:
            showPopUp();
            break;
        case R.id.button_epg_now:
            // Both the timeline and the guide go back to currentTime, the time fixed in init.
            scrollTimelineTo(currentTime);
            load(currentTime);
            break;
        case R.id.view_epg_error_info:
            load(time);
            break;
        default:
            break;
        }
    }

    private void showPopUp() {
        // The categories only exist after an answer has brought them, so until then the title does
        // nothing.
        if (types.isEmpty()) {
            return;
        }
        // The popup and its adapter are built on the first opening and reused afterwards.
        if (popupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.epg_category, null);
            ListView listView = (ListView) view.findViewById(R.id.listview_epg_category);
            TextView header = new TextView(this);
            header.setText(R.string.f_epg_title);
            header.setPadding(24, 16, 24, 16);
            // The adapter counts rows from after this header.
            listView.addHeaderView(header, null, false);
            typeAdapter = new EPGTypeAdapter(this, types);
            listView.setAdapter(typeAdapter);
            listView.setOnItemClickListener(typeAdapter);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // With a background set and outside touches allowed, a tap outside the popup dismisses
            // it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.showAsDropDown(textViewTitle);
    }

    /** A category was picked: the guide reloads with it at the same time. */
    public void closePopUp(EPGType type) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        Console.d(TAG, "type " + type.id + " " + type.name);
        // Kept as a string and sent with every later load, including timeline scrolls, the now
        // button and retries.
        columnTypeId = String.valueOf(type.id);
        textViewTitle.setText(type.name);
        load(time);
    }
}
