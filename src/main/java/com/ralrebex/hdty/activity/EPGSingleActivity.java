/*
 * Shows the guide as one list row per channel, using the same half-hour timeline as the full
 * guide. EPGRunnable loads it without a category and returns it through runInUI. currentTime comes
 * from the caller's intent, with the device clock as a fallback. The guide's state is carried as
 * an IntentEPG holding the last time asked for and the adapter's EPGTVs. init reads it to show the
 * previous guide at once, and stateIntent writes it when the screen closes, both on back and on a
 * programme pick.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.EPGSingleAdapter;
import com.ralrebex.hdty.model.EPGColumn;
import com.ralrebex.hdty.model.EPGTVs;
import com.ralrebex.hdty.model.IntentEPG;
import com.ralrebex.hdty.model.TVColumn;
import com.ralrebex.hdty.runnable.EPGRunnable;
import com.ralrebex.hdty.util.ContextUtil;
import com.ralrebex.hdty.util.DateUtil;
import com.ralrebex.hdty.widget.EPGTimelineView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The guide as one row per channel, whose programmes page sideways. Opened by MainActivity for a
 * result (1006) with "intent_name_system_time" and the guide it showed last ("intent_name_epg");
 * a programme picked goes back with 3008: "intent_name_column_info_column" (TVColumn) and the
 * guide's state ("intent_name_epg").
 */
public class EPGSingleActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton buttonBack;
    private TextView textViewTips;
    private Button buttonNow;
    private EPGTimelineView timeline;
    private View timelineInner;
    private ListView listView;
    private View viewWaiting;
    private View viewErrorInfo;
    private View viewNoData;

    private EPGSingleAdapter adapter;

    /**
     * The full timestamp last asked for; retries reuse it and it is handed back as part of the
     * state.
     */
    private String time;
    private String currentTime;
    /**
     * The "HH:mm" half-hour label, set by scrollTimelineTo and by message 28, and read when a
     * scroll stops.
     */
    private String timelineLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epg_single);
        findView();
        setListener();
        init();
    }

    @Override
    public void findView() {
        buttonBack = (ImageButton) findViewById(R.id.imagebutton_epg_single_back);
        textViewTips = (TextView) findViewById(R.id.textview_epg_single_tips_big);
        buttonNow = (Button) findViewById(R.id.button_epg_single_now);
        timeline = (EPGTimelineView) findViewById(R.id.f_epg_single_timeline);
        timelineInner = findViewById(R.id.f_epg_single_timeline_inner);
        listView = (ListView) findViewById(R.id.listview_epg_single);
        viewWaiting = findViewById(R.id.view_epg_single_waiting);
        viewErrorInfo = findViewById(R.id.view_epg_single_error_info);
        viewNoData = findViewById(R.id.view_epg_single_info_no_data);
    }

    @Override
    public void setListener() {
        buttonBack.setOnClickListener(this);
        buttonNow.setOnClickListener(this);
        viewErrorInfo.setOnClickListener(this);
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
                if (timelineLabel != null) {
                    load(currentTime.substring(0, 11) + timelineLabel + ":00");
                }
            }
        });
    }

    @Override
    public void init() {
        currentTime = getIntent().getStringExtra("intent_name_system_time");
        // A time shorter than 19 characters cannot be cut by the substrings below, so the device
        // clock formatted with DateUtil.FULL takes its place.
        if (currentTime == null || currentTime.length() < 19) {
            currentTime = new SimpleDateFormat(DateUtil.FULL).format(new Date());
        }
        adapter = new EPGSingleAdapter(this);
        // A footer that cannot be selected ends the list; it is added before setAdapter.
        listView.addFooterView(LayoutInflater.from(this).inflate(R.layout.epg_single_footer, null), null, false);
        listView.setAdapter(adapter);
        timeline.initWidth();
        timeline.init(0);
        ViewGroup.LayoutParams lp = timelineInner.getLayoutParams();
        // Three day widths plus one display width, so the scroll range spans all three days of the
        // timeline.
        lp.width = timeline.dayWidth * 3 + ContextUtil.getDisplayWidth(this);
        timelineInner.setLayoutParams(lp);

        // The guide left last time is shown again at once, then reloaded for its time.
        String start = currentTime;
        IntentEPG intentEPG = (IntentEPG) getIntent().getSerializableExtra("intent_name_epg");
        // Without a saved time the screen starts at currentTime with an empty list until the first
        // answer.
        if (intentEPG != null && intentEPG.time != null) {
            start = intentEPG.time;
            // The saved channels are shown at once, with currentTime passed as the reference time
            // just as in later updates.
            adapter.update(intentEPG.epgTVs, currentTime);
        }
        scrollTimelineTo(start);
        load(start);
    }

    private void load(String time) {
        this.time = time;
        viewErrorInfo.setVisibility(View.GONE);
        viewNoData.setVisibility(View.GONE);
        viewWaiting.setVisibility(View.VISIBLE);
        // The category is always null here, so every request covers all channels.
        new Thread(new EPGRunnable(this, false, time, null)).start();
    }

    private void scrollTimelineTo(String time) {
        int hour = Integer.parseInt(time.substring(11, 13));
        int minute = Integer.parseInt(time.substring(14, 16));
        // For example, 08:15 gives dayWidth + 16 * unitWidth + 1 and the label "08:00".
        final int x = timeline.dayWidth + (hour * 2 + (minute >= 30 ? 1 : 0)) * timeline.unitWidth + 1;
        timelineLabel = time.substring(11, 14) + (minute >= 30 ? "30" : "00");
        textViewTips.setText(timelineLabel);
        // Posted so the scroll runs after layout; init calls this before the list has been drawn.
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
        case 28:
            timelineLabel = (String) msg.obj;
            textViewTips.setText(timelineLabel);
            break;
        case 30:
            viewWaiting.setVisibility(View.GONE);
            EPGTVs tvs = (EPGTVs) msg.obj;
            if (tvs.tvList.isEmpty()) {
                // An empty answer also clears the rows left from the saved or the previous guide.
                adapter.clear();
                viewNoData.setVisibility(View.VISIBLE);
            } else {
                // The rows are replaced in place, and the list's scroll position is left as it is.
                adapter.update(tvs, currentTime);
            }
            break;
        case 31:
            viewWaiting.setVisibility(View.GONE);
            viewErrorInfo.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /** The programme picked goes back to MainActivity, with the guide's state. */
    public void openColumn(EPGColumn column) {
        // The pick carries the guide's state as well, so a later opening can start from it.
        Intent intent = stateIntent();
        // Only the channel id and the programme id are copied into the new TVColumn.
        TVColumn tvColumn = new TVColumn();
        tvColumn.tvId = column.tvId;
        tvColumn.id = column.id;
        intent.putExtra("intent_name_column_info_column", tvColumn);
        // 3008 is used both for a pick and for back; only a pick has the column extra, which tells
        // the two apart.
        setResult(3008, intent);
        finish();
    }

    private Intent stateIntent() {
        IntentEPG intentEPG = new IntentEPG();
        intentEPG.time = time;
        // Whatever the adapter holds now, which is still the saved guide if no answer has arrived
        // yet.
        intentEPG.epgTVs = adapter.getEPGTVs();
        Intent intent = new Intent();
        intent.putExtra("intent_name_epg", intentEPG);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super, because the default back handling finishes the
        // activity.
        setResult(3008, stateIntent());
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imagebutton_epg_single_back:
            // The back button goes through onBackPressed so that it also hands back the state.
            onBackPressed();
            break;
        case R.id.button_epg_single_now:
            scrollTimelineTo(currentTime);
            load(currentTime);
            break;
        case R.id.view_epg_single_error_info:
            // Retries the time that last failed, keeping the timeline where it is.
            load(time);
            break;
        default:
            break;
        }
    }
}
