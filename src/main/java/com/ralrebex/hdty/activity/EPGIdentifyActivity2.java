/*
 * Runs one audio identification attempt on screen and routes its outcome. init starts the recorder
 * and an IdentifyThread, which reports back through the handler with message 201 (success,
 * carrying an EPGIdentify), 202 (not recognised) or 203 (load error). The handler stops recording
 * and the halo animation, plays a sound, then shows the result list or the failure panel, or opens
 * another activity, and posts a result log through LogTask. Back, close and destruction set
 * isCanceled so a late handler message is ignored. isLogged keeps a back press after a finished
 * attempt from logging a second time.
 */
package com.ralrebex.hdty.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.EPGIdentityAdapter;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.EPGIdentify;
import com.ralrebex.hdty.model.EPGTV;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.record.AudioRecordManager;
import com.ralrebex.hdty.record.IdentifyThread;
import com.ralrebex.hdty.record.SoundManager;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EPGIdentifyActivity2 extends BaseActivity{
    /** Debug tag. */
    public static final String TAG = "EPGIdentifyActivity2";

    // view

    private ImageView mIvState;

    /**
     * Halo image that haloAnimation sweeps sideways inside mRlAnimation while an attempt is
     * running; stopAnimation clears it.
     */
    private ImageView mHalo;

    private RelativeLayout mRlAnimation;

    private TextView tvIdentifyState;
    
    private ImageButton ivClose;
    
    private ViewGroup vgIdentifying;
    
    private ViewGroup vgIdentifySuccess;
    
    private ViewGroup vgIdentifyFailure;
    
    private TextView tvRetry;

    private TextView tvReason;

    private ListView lvEpg;

    // data

    private AudioRecordManager recordManager;

    /**
     * Current attempt. startIdentify replaces it on retry, and both the handler and forceStop read
     * its upload count and start time for the log.
     */
    private IdentifyThread identifyThread;
    
    /**
     * Set only by forceStop and onDestroy. Once true, the handler drops any result, so nothing
     * touches the stopped recorder or opens a screen after leaving.
     */
    private boolean isCanceled = false;

    /** True once a result log has been sent for the current attempt. */
    private boolean isLogged = false;

    // handler

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Console.d(TAG, "识别结束");
            if(!isCanceled) {
                recordManager.stop();
                // result stays 0 for 202 and 203 and becomes 1 only on 201; forceStop logs "2"
                // instead.
                int result = 0;
                int count = identifyThread.getIdentifyCount();
                // Whole seconds since the thread started, truncated by integer division: 12,800 ms
                // gives 12.
                int times = (int) ((System.currentTimeMillis() - identifyThread.getStartTime()) / 1000);
                SoundManager sm = new SoundManager();
                switch (msg.what) {
                case 201:
                    sm.playAssetsSound(getApplicationContext(), "identify_success.mp3");
                    stopAnimation();
                    result = 1;
                    EPGIdentify epgIdentify = (EPGIdentify) msg.obj;
                    // open may finish this activity (ad, direct jump or empty result) or keep it
                    // and show the list, so the log below is still sent either way.
                    open(EPGIdentifyActivity2.this, epgIdentify);
                    break;
    
                case 202:
                    stopAnimation();
                    sm.playAssetsSound(getApplicationContext(), "identify_failure.wav");
                    // true selects the "not recognised" reason text, false (the 203 case) the
                    // network reason.
                    showIdentifyFailureView(true);
                    break;
                case 203:// load error
                    stopAnimation();
                    sm.playAssetsSound(getApplicationContext(), "identify_failure.wav");
                    showIdentifyFailureView(false);
                    break;
                }
    
                String parameters = createIdentifyLog(Integer.toString(result), Integer.toString(count), Integer.toString(times));
                // 发送识别日志
                sendLog(parameters);
                // Stops forceStop from sending a second log when the user leaves after this
                // result.
                isLogged = true;
            }
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_epg_identify2, null);
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom2top));
        setContentView(view);
        findView();
        setListener();
        init();
    }

    @Override
    public void findView() {
        vgIdentifying = (ViewGroup)findViewById(R.id.ll_identifying);
        vgIdentifySuccess = (ViewGroup)findViewById(R.id.ll_identify_success);
        vgIdentifyFailure = (ViewGroup)findViewById(R.id.ll_identify_failure);
        mIvState = (ImageView) findViewById(R.id.iv_identify2_state); 
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The state image becomes a square half the screen width wide: a 1080 px wide screen gives
        // 540 x 540.
        int size = dm.widthPixels / 2;
        ViewGroup.LayoutParams lp = mIvState.getLayoutParams();
        lp.height = size;
        lp.width = size;
        mHalo = (ImageView) findViewById(R.id.iv_epg_identify2_halo);
        mRlAnimation = (RelativeLayout) findViewById(R.id.rl_epg_identify2_animation);
        tvIdentifyState = (TextView) findViewById(R.id.tv_identify_state);
        ivClose = (ImageButton) findViewById(R.id.iv_close);
        tvRetry = (TextView) findViewById(R.id.tv_retry);
        tvReason = (TextView) findViewById(R.id.tv_reason);
        lvEpg = (ListView) findViewById(R.id.lv_epg);
    }

    @Override
    public void setListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        tvRetry.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // startIdentify shows the identifying panel and restarts recording before the
                // failure panel is hidden and the halo restarts.
                startIdentify();
                vgIdentifyFailure.setVisibility(View.INVISIBLE);
                startAnimation();
            }
        });
        lvEpg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EPGIdentityAdapter adapter = (EPGIdentityAdapter) parent.getAdapter();
                EPGTV epgtv = adapter.getItem(position);
                if (epgtv.columns.columns.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(EPGIdentifyActivity2.this, MainActivity.class);
                intent.putExtra("tvId", epgtv.id);
                // A channel without columns is skipped above; only the first column is opened.
                intent.putExtra("columnId", epgtv.columns.columns.get(0).id);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
            
        });
    }

    @Override
    public void init() {
        recordManager = new AudioRecordManager();
        // If the recorder cannot be initialised, the screen closes at once, and no thread or
        // animation is started.
        if(recordManager.isInitialized()) {
        	startIdentify();
            startAnimation();
        } else {
            recordManager.release();
            finish();
        }
    }
    
    @Override
    public void onBackPressed() {
        // forceStop runs before finish, so the recorder is stopped and the attempt is logged as
        // "2" unless a result was already logged.
        forceStop();
        finish();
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

    /**
     * <p>
     * ①启动录音线程<br>
     * ②启动识别线程
     */
    private void startIdentify() {
        vgIdentifying.setVisibility(View.VISIBLE);
        recordManager.start();
        // A previous thread still running is cancelled and interrupted before the field is
        // replaced, so the handler and forceStop read only the new attempt's count and start time.
        if(identifyThread != null && identifyThread.isAlive()) {
            identifyThread.setCanceled(true);
            identifyThread.interrupt();
        }
        // Each new attempt may send its own log again.
        isLogged = false;
        identifyThread = new IdentifyThread(recordManager, handler);
        identifyThread.start();
    }
    
    public void open(Context context, EPGIdentify epgIdentify) {
        // Routing order: an ad result goes to AdWebActivity, several channels go to the list, a
        // single channel jumps straight to MainActivity when possible, and an empty list closes
        // the screen.
        if (epgIdentify.containAdvertising()) {
            // 网页广告
            Console.d(TAG, "识别结果包含广告");
            Intent intent = new Intent(context, AdWebActivity.class);
            intent.putExtra("intent_name_identify", epgIdentify);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.zoom_in, 0);
        } else if (epgIdentify.list.size() > 1) {
            // 多台
            Console.d(TAG, "识别结果为多台");
            showIdentifySuccessView(epgIdentify);
        } else if (epgIdentify.list.size() == 1) {
            // 直达
            Console.d(TAG, "识别结果为单台");
            EPGTV epgTV = epgIdentify.list.get(0);
            // A direct jump needs a first column with a non-empty active_id. Otherwise the single
            // channel is shown as a one-row list, as in the multi-channel case.
            if(!epgTV.columns.columns.isEmpty() && epgTV.columns.columns.get(0).active_id.length() > 0) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("tvId", epgTV.id);
                intent.putExtra("columnId", epgTV.columns.columns.get(0).id);
                intent.putExtra("active_id", epgTV.columns.columns.get(0).active_id);
                intent.putExtra("active_domain", epgTV.columns.columns.get(0).active_domain);
                intent.putExtra("activity_type", epgTV.columns.columns.get(0).active_type);
                intent.putExtra("is_auto_active", true);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.zoom_in, 0);
            } else {
                showIdentifySuccessView(epgIdentify);
            }
        } else {
            // Empty channel list: there is nothing to show, so the screen simply closes.
            finish();
        }
    }
    
    /**
     * 显示识别成功View
     */
    private void showIdentifySuccessView(EPGIdentify epgIdentify) {
        vgIdentifying.setVisibility(View.GONE);
        vgIdentifySuccess.setVisibility(View.VISIBLE);
        // Each row tap is handled by the lvEpg listener in setListener, which opens that channel's
        // first column.
        EPGIdentityAdapter adapter = new EPGIdentityAdapter(this, epgIdentify);
        lvEpg.setAdapter(adapter);
        tvIdentifyState.setTextColor(Color.parseColor("#FF42BDFF"));
        tvIdentifyState.setText(R.string.identify_success);
        setIdentifyState(0);
    }
    
    /**
     * 显示识别失败View
     */
    private void showIdentifyFailureView(boolean isIdentifyFailure) {
        vgIdentifying.setVisibility(View.GONE);
        vgIdentifySuccess.setVisibility(View.GONE);
        vgIdentifyFailure.setVisibility(View.VISIBLE);
        tvIdentifyState.setTextColor(Color.parseColor("#FFFF6C46"));
        tvIdentifyState.setText(R.string.identify_failure);
        if(isIdentifyFailure) {
            tvReason.setText(R.string.identify_failure_content);
        } else {
            tvReason.setText(R.string.identify_failure_network);
        }
        setIdentifyState(1);
    }

    /**
     * 创建识别日志的参数列表
     * 
     * @param result 识别结果
     * @param countStr 指纹上传次数
     * @param timeStr 识别总时长
     * @return 识别日志的参数列表
     */
    private String createIdentifyLog(String result, String countStr, String timeStr) {
        List<Parameter> list = new ArrayList<Parameter>();
        list.add(new Parameter("result", result));
        list.add(new Parameter("count", countStr));
        list.add(new Parameter("times", timeStr));
        // The three values are sent as parameters named result, count and times.
        return URLHelper.getParamsString(this, list, true);
    }

    /**
     * 发送识别日志
     * 
     * @param parameters
     */
    private void sendLog(String parameters) {
        // 发送识别日志
        Console.d(TAG, "识别日志参数：" + parameters);
        String[] params = { URLHelper.HOST_EPG_IDENTIFY_RESULT, parameters };
        LogTask logTask = new LogTask();
        logTask.execute(params);
    }

    private class LogTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // 将第一次发送结果赋值给result
            String result = upload(params);
            // 若result为null，则再发送一次
            if (result == null) {
                result = upload(params);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The upload outcome is only printed; nothing in the UI depends on it.
            Console.d(TAG, "result = " + result);
        }

        // 若result包含result_code且值为0，则表示发送成功
        private String upload(String... params) {
            HttpClient client = new HttpClient();
            try {
                // params[0] is the result-log host and params[1] is the query string built by
                // createIdentifyLog.
                String result = client.httpGet(params[0], params[1]);
                JSONObject response = new JSONObject(result).getJSONObject("Response");
                // Network or JSON exceptions are caught below. Like a result_code other than "0",
                // they make upload return null, and doInBackground then tries once more.
                if (response != null && response.has("result_code") && response.getString("result_code").equals("0")) {
                    return result;
                }
            } catch (Exception e) {
                Console.printStackTrace(e);
            }
            return null;
        }
    }
    
    /**
     * 强制停止识别
     */
    private void forceStop() {
        isCanceled = true;
        // The thread is cancelled and interrupted before the recorder stops, and its count and
        // start time are still read afterwards for the log.
        identifyThread.setCanceled(true);
        identifyThread.interrupt();
        recordManager.stop();
        int count = identifyThread.getIdentifyCount();
        int times = (int) ((System.currentTimeMillis() - identifyThread.getStartTime()) / 1000);
        String parameters = createIdentifyLog("2", Integer.toString(count), Integer.toString(times));
        // 发送识别日志
        if (!isLogged) {
            sendLog(parameters);
            isLogged = true;
        }
    }
    
    public EPGIdentify getEPGIdentify() {
        String epg = "{\"Response\":{\"TimeStamp\":\"2013-07-09 15:27:07\",\"max_time\":20000,\"APIVersion\":\"1.3.0\",\"result-code\":\"0\",\"confirm\":\"0\",\"epgs\":[{\"id\":\"223\",\"epg\":[{\"active_status\":\"0\",\"id\":\"3104414\",\"name\":\"2013年全国超级卡车大赛-湖南新田站\",\"img\":\"http://img.example/media/tv/material/0/137.jpg\",\"type\":\",1,\",\"end\":\"2013-07-09 15:59:00\",\"begin\":\"2013-07-09 14:30:00\"},{\"active_status\":\"0\",\"id\":\"3052930\",\"name\":\"实况录像-“梅西和他的朋友们”-慈善足球赛\",\"img\":\"http://img.example/media/tv/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 16:59:00\",\"begin\":\"2013-07-09 16:00:00\"},{\"active_status\":\"0\",\"id\":\"3104447\",\"name\":\"实况录像-2013年世界沙滩排球锦标赛精彩1\",\"img\":\"http://img.example/media/tv/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 17:59:00\",\"begin\":\"2013-07-09 17:00:00\"}],\"name\":\"CCTV-5\",\"img\":\"http://img.example/media/tv/material/0/106.png\"}, {\"id\":\"223\",\"epg\":[{\"active_status\":\"0\",\"id\":\"3104414\",\"name\":\"2013年全国超级卡车大赛-湖南新田站\",\"img\":\"http://img.example/media/tv/material/0/137.jpg\",\"type\":\",1,\",\"end\":\"2013-07-09 15:59:00\",\"begin\":\"2013-07-09 14:30:00\"},{\"active_status\":\"0\",\"id\":\"3052930\",\"name\":\"实况录像-“梅西和他的朋友们”-慈善足球赛\",\"img\":\"http://img.example/media/tv/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 16:59:00\",\"begin\":\"2013-07-09 16:00:00\"},{\"active_status\":\"0\",\"id\":\"3104447\",\"name\":\"实况录像-2013年世界沙滩排球锦标赛精彩1\",\"img\":\"http://img.example/media/tv/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 17:59:00\",\"begin\":\"2013-07-09 17:00:00\"}],\"name\":\"CCTV-5\",\"img\":\"http://img.example/media/tv/material/0/106.png\"}, {\"id\":\"223\",\"epg\":[{\"active_status\":\"0\",\"id\":\"3104414\",\"name\":\"2013年全国超级卡车大赛-湖南新田站\",\"img\":\"http://img.example/media/tv/material/0/137.jpg\",\"type\":\",1,\",\"end\":\"2013-07-09 15:59:00\",\"begin\":\"2013-07-09 14:30:00\"},{\"active_status\":\"0\",\"id\":\"3052930\",\"name\":\"实况录像-“梅西和他的朋友们”-慈善足球赛\",\"img\":\"http://img.example/media/tv/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 16:59:00\",\"begin\":\"2013-07-09 16:00:00\"},{\"active_status\":\"0\",\"id\":\"3104447\",\"name\":\"实况录像-2013年世界沙滩排球锦标赛精彩1\",\"img\":\"http://img.example/media/tv/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 17:59:00\",\"begin\":\"2013-07-09 17:00:00\"}],\"name\":\"CCTV-5\",\"img\":\"http://img.example/media/tv/material/0/106.png\"}]}}";
        Console.d(TAG, "epg = " + epg);
        EPGIdentify epgIdentify = null;
        try {
            JSONObject jsonObject = new JSONObject(epg).getJSONObject("Response");
            epgIdentify = EPGIdentify.json2EPGIdentify(this, jsonObject);
        } catch (JSONException e) {
            Console.d(TAG, e.getMessage());
        }
        return epgIdentify;
    }
    
    /**
     * Loading 光圈动画
     */
    private TranslateAnimation haloAnimation() {
        // Slides the halo horizontally from one own width left of its place to two widths right
        // (e.g. a 100 px halo goes from -100 to +200 px), with no vertical move, every 2 s,
        // restarting endlessly.
        TranslateAnimation haloAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,
              Animation.RELATIVE_TO_SELF, 2, Animation.RELATIVE_TO_SELF, 0,
              Animation.RELATIVE_TO_SELF, 0);
        haloAnimation.setDuration(2000);
        haloAnimation.setRepeatMode(Animation.RESTART);
        haloAnimation.setRepeatCount(Animation.INFINITE);
        return haloAnimation;
    }
    
    /**
     * 开始动画
     */
    private void startAnimation() {
        // While animating, the state image and state text are hidden. stopAnimation shows them
        // again so showIdentifySuccessView or showIdentifyFailureView can fill them in.
        mRlAnimation.setVisibility(View.VISIBLE);
        mIvState.setVisibility(View.INVISIBLE);
        tvIdentifyState.setVisibility(View.INVISIBLE);
        mHalo.startAnimation(haloAnimation());
    }
    
    /**
     * 停止动画
     */
    private void stopAnimation() {
        mRlAnimation.setVisibility(View.INVISIBLE);
        mIvState.setVisibility(View.VISIBLE);
        tvIdentifyState.setVisibility(View.VISIBLE);
        mHalo.clearAnimation();
    }
    
    /**
     * 设置当前状态
     * 
     * @param state 0：识别成功，1：识别失败
     */
    private void setIdentifyState(int state) {
        // 0 shows the success drawable and 1 the failure drawable; any other value leaves the
        // image unchanged.
        switch (state) {
        case 0:
            mIvState.setBackgroundResource(R.drawable.identify_success);
            break;
        case 1:
            mIvState.setBackgroundResource(R.drawable.identify_failure);
            break;

        default:
            break;
        }
    }
}
