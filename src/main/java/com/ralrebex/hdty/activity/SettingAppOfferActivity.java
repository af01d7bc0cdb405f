/*
 * Loads a list of offered apps on a worker thread and shows it; tapping a row opens that app's
 * store URL in WebViewActivity, with client and network query parameters appended. getDate posts
 * message 1, which shows the waiting view and starts a 20-second checker, and then starts
 * AppOfferRunnable. Message 11 carries the OfferApps: it binds the adapter and posts message 2,
 * which interrupts the checker. If the checker's sleep ends first, it posts messages 2 and 12, and
 * the error view appears; tapping that view loads again. onDestroy interrupts both threads and
 * drops pending messages.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.AppOfferAdapter;
import com.ralrebex.hdty.model.OfferApp;
import com.ralrebex.hdty.model.OfferApps;
import com.ralrebex.hdty.runnable.AppOfferRunnable;
import com.ralrebex.hdty.util.URLHelper;

import java.util.Random;

/**
 * 应用推荐
 */
public class SettingAppOfferActivity extends BaseActivity implements View.OnClickListener {
    private ListView offerList;
    private AppOfferAdapter mAdapter;
    /**
     * Null until message 11 arrives; item clicks index into its list by row position.
     */
    private OfferApps mOffers;
    /**
     * Loader thread, interrupted in onDestroy if it is still running.
     */
    private Thread mThread;
    private ImageView back;
    /** 等待视图 */
    private View viewWaiting;
    /** 错误信息视图. */
    private View viewErrorInfo;
    /** 检测加载失败的线程 */
    private Thread loadingCheckerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_offer);

        findView();
        setListener();
        getDate();
    }

    /**
     * Also called by ErrorInfoListener to retry after a timeout.
     */
    public void getDate() {
        startLoading();
        mThread = new Thread(new AppOfferRunnable(this));
        mThread.start();
    }

    @Override
    public void findView() {
        offerList = (ListView) findViewById(R.id.setting_offer_list);
        back = (ImageView) findViewById(R.id.setting_offer_back);
        viewWaiting = findViewById(R.id.view_setting_offer_waiting);
        viewErrorInfo = findViewById(R.id.view_setting_offer_error_info);
    }

    @Override
    public void setListener() {
        offerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                // Rtime is a random value from 0 up to, but not including, 87364252, drawn again
                // on each tap.
                String rtime = String.valueOf(new Random().nextInt(87364252));
                // NetState is "0" when networkIsEnable is false, "1" when checkNetworkConnection
                // also passes, and "2" when it does not.
                String netState = "0";
                if (URLHelper.networkIsEnable(SettingAppOfferActivity.this)) {
                    if (URLHelper.checkNetworkConnection(SettingAppOfferActivity.this)) {
                        netState = "1";
                    } else {
                        netState = "2";
                    }
                }
                String urlAppend = "&APIVersion="
                        + URLHelper.API_VERSION
                        + "&Client-Agent="
                        + URLHelper.ClIENT_AGENT
                        + "&Client-Type="
                        + URLHelper.CLIENT_TYPE
                        + "&Client-Version-Type="
                        + "aphone"
                        + "&NetState="
                        + netState
                        + "&Rtime="
                        + rtime
                        + "&user_id="
                        + URLHelper.USER_ID
                        + "&copyRightId="
                        + URLHelper.COPYRIGHT_ID;
                // The row position indexes mOffers.offerList directly, which works because the
                // adapter is built from the same OfferApps; the parameters are appended to
                // appstoreURL exactly as built above.
                String url = mOffers.offerList.get(postion).appstoreURL + urlAppend;
                Intent intent = new Intent(SettingAppOfferActivity.this, WebViewActivity.class);
                intent.putExtra("intent_url", url);
                startActivity(intent);
            }
        });
        back.setOnClickListener(this);
        viewErrorInfo.setOnClickListener(new ErrorInfoListener());
    }

    @Override
    public void init() {
        // A new adapter is created each time data arrives, replacing any earlier one.
        mAdapter = new AppOfferAdapter(this, mOffers);
        offerList.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        stopLoadingChecker();
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }
        // Passing null removes every pending callback and message, so none reach the views after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_offer_back:
                // 返回
                finish();
                break;

            default:
                break;
        }
    }

    /** 创建虚假数据，用做测试用 */
    public void createFakeDate() {
        mOffers = new OfferApps();
        OfferApp mApp = new OfferApp();
        for (int i = 0; i < 10; i++) {
            mApp.name = "App";
            mApp.description = "This is a App.";
            mOffers.offerList.add(mApp);
        }
        init();
    }

    protected void showErrorInfo() {
        handler.sendEmptyMessage(40);
    }

    protected void hideErrorInfo() {
        handler.sendEmptyMessage(41);
    }

    /**
     * Created during construction on the main thread, so its cases run where views may be changed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj must be an OfferApps, or the cast throws.
                case 11:
                    mOffers = ((OfferApps) msg.obj);
                    init();
                    viewErrorInfo.setVisibility(View.GONE);
                    stopLoading();
                    break;

                /************************ 加载相关 ***********************/
                case 1:
                    viewErrorInfo.setVisibility(View.GONE);
                    viewWaiting.setVisibility(View.VISIBLE);
                    // 20000 ms gives the loader 20 seconds before the error view is shown.
                    startLoadingChecker(20000L);
                    break;
                case 2:
                    stopLoadingChecker();
                    viewWaiting.setVisibility(View.GONE);
                    break;
                case 12:
                    stopLoadingChecker();
                    viewWaiting.setVisibility(View.GONE);
                    viewErrorInfo.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /** 开始加载 */
    protected void startLoading() {
        handler.sendEmptyMessage(1);
    }

    /** 加载完毕 */
    protected void stopLoading() {
        handler.sendEmptyMessage(2);
    }

    /**
     * Sleeps for time ms on its own thread. An interrupt ends it with only message 2; a full sleep
     * sends 2 and then 12. A new thread starts only if none is alive, so repeated starts keep the
     * first deadline.
     */
    private void startLoadingChecker(final long time) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                    // 20秒后，如果仍处于加载中的状态，结束加载动画
                    stopLoading();
                    Message msg = new Message();
                    msg.what = 12;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    stopLoading();
                }

            }
        };

        if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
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
     * Loads again and hides the error view at once; message 1 then shows the waiting view.
     */
    class ErrorInfoListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 重新加载数据
            getDate();
            v.setVisibility(View.GONE);
        }
    }
}
