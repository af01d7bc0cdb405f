/*
 * Records audio, hands it to an identification thread, and then opens the screen for the result or
 * shows a failure view with a retry. init creates the AudioRecordManager, whose volume callback
 * scales the circle radius, and calls startIndentify, which restarts recording and runs a new
 * IdentifyThread with handler. The thread's message is handled only while isCanceled is false:
 * recording stops, 201 opens the result, 202 and 203 show the failure view, and the result code,
 * attempt count and elapsed seconds are logged. Leaving during identification goes through
 * forceStop, which cancels the thread and logs result 2; each log is sent by LogTask off the UI
 * thread.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.AdvMessage;
import com.ralrebex.hdty.model.EPGIdentify;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.record.AudioRecordManager;
import com.ralrebex.hdty.record.IdentifyThread;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.util.URLHelper;
import com.ralrebex.hdty.widget.CircleFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EPGIdentifyActivity extends BaseActivity {
    private TextView           tvTitle;

    private CircleFrameLayout  layoutState;
    private ImageView          ivState;

    private Button             buttonImmediatelyEnter;
    private Button             buttonTryAgain;
    private Button             buttonDirectEnter;

    private LinearLayout       layoutIdentitying;
    private LinearLayout       layoutIdentityFailure;
    private TextView           tvReason;

    /**
     * Replaced on every startIndentify; forceStop and onDestroy act on the latest one.
     */
    private IdentifyThread     identifyThread;
    /**
     * Shared by the identify thread and the activity; stopped when a result arrives or on
     * forceStop, and released only in onDestroy or when it failed to initialize.
     */
    private AudioRecordManager recordManager;
    /**
     * True when launched with intent_from_epg; the exit buttons and back then just finish to the
     * previous screen instead of opening MainActivity.
     */
    private boolean            fromEPGList;

    /**
     * Created while the activity is constructed on the main thread, so the identify thread's
     * outcome is handled on the UI thread.
     */
    private Handler            handler      = new Handler() {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                    Console.print("识别结束");
                                                    if (!isCanceled) {
                                                        recordManager.stop();
                                                        // The logged result stays 0 unless message 201
                                                        // arrives; forceStop logs 2 instead.
                                                        int result = 0;
                                                        int count = identifyThread.getIdentifyCount();
                                                        // Elapsed time in whole seconds, truncated: a start
                                                        // 7,900 ms ago gives 7.
                                                        int times = (int) ((System.currentTimeMillis() - identifyThread.getStartTime()) / 1000);
                                                        switch (msg.what) {
                                                        case 201:
                                                            result = 1;
                                                            EPGIdentify epgIdentify = (EPGIdentify) msg.obj;
                                                            open(epgIdentify);
                                                            break;
                                                        case 202:
                                                            // true selects the content failure reason and TV
                                                            // icon; false, for 203, the network reason and icon.
                                                            showIdentifyFailureView(true);
                                                            break;
                                                        case 203:
                                                            showIdentifyFailureView(false);
                                                            break;
                                                        }
                                                        String params = createIdentifyLog(Integer.toString(result), Integer.toString(count),
                                                                Integer.toString(times));
                                                        sendLog(params);
                                                    }
                                                };
                                            };
    /**
     * Set by forceStop and onDestroy and not cleared by startIndentify, so once set, every later
     * thread message is ignored without logging.
     */
    private boolean            isCanceled   = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epg_identify);

        findView();
        setListener();
        init();
    }

    @Override
    public void findView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        layoutState = (CircleFrameLayout) findViewById(R.id.layout_state_parent);
        ivState = (ImageView) findViewById(R.id.iv_state);
        layoutIdentitying = (LinearLayout) findViewById(R.id.layout_identifying);
        buttonImmediatelyEnter = (Button) findViewById(R.id.button_immediately_enter);
        layoutIdentityFailure = (LinearLayout) findViewById(R.id.layout_identify_failure);
        tvReason = (TextView) findViewById(R.id.tv_failure_reason);
        buttonTryAgain = (Button) findViewById(R.id.button_try_again);
        buttonDirectEnter = (Button) findViewById(R.id.button_direct_enter);
    }

    @Override
    public void setListener() {
        buttonImmediatelyEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceStop();
                LogRecord.getInstance(EPGIdentifyActivity.this).setLogData(EPGIdentifyActivity.this, "33", "",
                        "", "", "", "", "", "", fromEPGList ? "1" : "0");
                if (fromEPGList) {
                    toEPGActivity();
                } else {
                    toMainActivity();
                }
            }
        });

        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogRecord.getInstance(EPGIdentifyActivity.this).setLogData(EPGIdentifyActivity.this, "34",
                        "", "", "", "", "", "", "", fromEPGList ? "1" : "0");
                // Retry from the failure view starts recording and a fresh identify thread.
                startIndentify();
            }
        });

        buttonDirectEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogRecord.getInstance(EPGIdentifyActivity.this).setLogData(EPGIdentifyActivity.this, "35",
                        "", "", "", "", "", "", "", fromEPGList ? "1" : "0");
                if (fromEPGList) {
                    toEPGActivity();
                } else {
                    toMainActivity();
                }
            }
        });
    }

    @Override
    public void init() {
        fromEPGList = getIntent().getBooleanExtra("intent_from_epg", false);
        if (fromEPGList) {
            buttonImmediatelyEnter.setText(R.string.return_to_list);
            buttonDirectEnter.setText(R.string.return_to_list);
        }

        recordManager = new AudioRecordManager();
        recordManager.setVolumeCallback(new AudioRecordManager.VolumeCallback() {
            @Override
            public void volumeEvent(int volume) {
                // The radius grows linearly with volume, e.g. volume 20 gives 54. postInvalidate
                // requests a redraw and, unlike invalidate, may be called off the UI thread.
                layoutState.setRadius(volume * 2.7f);
                layoutState.postInvalidate();
            }
        });

        // Without a working recorder no identification is tried: it is released and the user goes
        // straight to MainActivity, even when opened from the EPG list.
        if (recordManager.isInitialized()) {
            startIndentify();
        } else {
            recordManager.release();
            toMainActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // On the failure view, back retries instead of leaving; during identification it stops the
        // attempt, logging it, and leaves.
        if (layoutIdentityFailure.getVisibility() == View.VISIBLE) {
            startIndentify();
        } else {
            forceStop();
            if (fromEPGList) {
                toEPGActivity();
            } else {
                toMainActivity();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen that goes away stops its identification: the thread's last message is then
        // ignored, as after forceStop, instead of reaching the released recorder.
        isCanceled = true;
        if (identifyThread != null) {
            identifyThread.setCanceled(true);
        }
        recordManager.release();
    }

    private String createIdentifyLog(String result, String count, String times) {
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("result", result));
        params.add(new Parameter("count", count));
        params.add(new Parameter("times", times));
        return URLHelper.getParamsString(this, params, true);
    }

    private void sendLog(String params) {
        Console.print("识别日志参数：" + params);
        // LogTask receives the URL and the query string as its two arguments.
        String[] array = new String[] { URLHelper.HOST_EPG_IDENTIFY_RESULT, params };
        LogTask task = new LogTask();
        task.execute(array);
    }

    private class LogTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... array) {
            String result = upload(array);
            if (result == null) {
                result = upload(array);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Console.print("result = " + result);
        }

        /**
         * Returns the raw response only when its JSON has a Response object whose result_code is
         * "0". Any other code, a missing key, a network error or unparsable text yields null.
         */
        private String upload(String... array) {
            HttpClient client = new HttpClient();
            try {
                String result = client.httpGet(array[0], array[1]);
                JSONObject object = new JSONObject(result);
                JSONObject responseJO = object.getJSONObject("Response");
                if (null != responseJO && responseJO.has("result_code")) {
                    if (responseJO.getString("result_code").equals("0")) {
                        return result;
                    }
                }
            } catch (Exception e) {
                Console.printStackTrace(e);
            }
            return null;
        }
    }

    private void forceStop() {
        // With isCanceled set, handler ignores any message the thread still sends, so this forced
        // stop is logged once, with result 2.
        isCanceled = true;
        identifyThread.setCanceled(true);
        identifyThread.interrupt();
        recordManager.stop();
        int result = 2;
        int count = identifyThread.getIdentifyCount();
        int times = (int) ((System.currentTimeMillis() - identifyThread.getStartTime()) / 1000);
        String params = createIdentifyLog(Integer.toString(result), Integer.toString(count), Integer.toString(times));
        sendLog(params);
    }

    private void startIndentify() {
        showIdentifyingView();
        recordManager.start();
        // A thread still running from an earlier attempt is cancelled and interrupted before the
        // new one starts on the same recordManager.
        if (null != identifyThread && identifyThread.isAlive()) {
            identifyThread.setCanceled(true);
            identifyThread.interrupt();
        }
        identifyThread = new IdentifyThread(recordManager, handler);
        identifyThread.start();
    }

    private void open(EPGIdentify epgIdentify) {
        Intent intent;
        // An advertising result takes precedence. Otherwise exactly one entry opens MainActivity
        // directly with that entry's column, and any other count shows the results list.
        if (epgIdentify.containAdvertising()) {
            intent = new Intent(this, AdWebActivity.class);
            intent.putExtra("intent_name_identify", epgIdentify);
        } else if (epgIdentify.list.size() == 1) {
            intent = new Intent(this, MainActivity.class);
            AdvMessage advMessage = new AdvMessage();
            advMessage.type = 0;
            // Takes the id of the first column of the single entry in list.
            advMessage.columnId = epgIdentify.list.get(0).columns.columns.get(0).id;
            intent.putExtra("intent_name_adv", advMessage);
        } else {
            intent = new Intent(this, EPGResultsActivity.class);
            intent.putExtra("intent_name_identify", epgIdentify);
            intent.putExtra("intent_name_system_time", epgIdentify.timeStamp);
        }
        startActivity(intent);
        // The identify screen is finished so that back from the opened screen does not return to
        // it.
        finish();

        overridePendingTransition(R.anim.zoom_in, 0);
    }

    private void toMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    private void toEPGActivity() {
        // Only finishes, so the EPG list this screen was opened from shows again.
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    private void showIdentifyingView() {
        tvTitle.setText(R.string.identifying);
        layoutIdentityFailure.setVisibility(View.GONE);
        layoutIdentitying.setVisibility(View.VISIBLE);
        // Resets the circle to its idle radius before volume callbacks start resizing it.
        layoutState.setRadius(96.0f);
        // 设置state动画
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.identify_rotate);
        LinearInterpolator lir = new LinearInterpolator();
        animation.setInterpolator(lir);
        ivState.setImageResource(R.drawable.identify_icon);
        ivState.startAnimation(animation);
        // Clears the padding and background that showIdentifyFailureView adds, so a retry looks
        // like the first attempt.
        ivState.setPadding(0, 0, 0, 0);
        ivState.setBackgroundDrawable(null);
    }

    private void showIdentifyFailureView(boolean isIdentifyFailure) {
        tvTitle.setText(R.string.identify_failure);
        layoutIdentityFailure.setVisibility(View.VISIBLE);
        layoutIdentitying.setVisibility(View.GONE);
        // Radius 0 collapses the volume circle, and clearAnimation stops the rotation started in
        // showIdentifyingView.
        layoutState.setRadius(0);
        ivState.clearAnimation();
        if (isIdentifyFailure) {
            tvReason.setText(R.string.identify_failure_content);
            ivState.setImageResource(R.drawable.icon_tv);
        } else {
            tvReason.setText(R.string.identify_failure_network);
            ivState.setImageResource(R.drawable.icon_network);
        }
        ivState.setPadding(8, 8, 8, 8);
        ivState.setBackgroundResource(R.drawable.bg_failure);
    }

}
