/*
 * Gives network-loading activities shared waiting, error and no-data views, driven by handler
 * messages. startLoading and stopLoading post messages 1 and 2, so worker threads may call them.
 * Message 1 shows the spinner and starts a checker thread that posts 12 after WAITING_TIME; 12
 * shows the error view. Message 11 hides all three views and hands the message to doSucceed.
 * Tapping the error or no-data view calls refreshData. findView must run before setListener, and
 * before messages 2, 11 or 12 are handled, because those use the views without null checks.
 */
package com.ralrebex.hdty.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralrebex.hdty.R;

public abstract class BaseNetActivity extends BaseActivity implements View.OnClickListener {

    protected View mViewWaiting;
    protected View mViewErrorInfo;
    protected View mViewNoData;
    /**
     * At most one checker is started at a time; stopLoadingChecker clears this field.
     */
    protected Thread loadingCheckerThread;

    @Override
    public void runInUI(Message msg) {
        super.runInUI(msg);
        switch (msg.what) {

        case 1:
            // The waiting, error and no-data views are checked. Layouts without them get neither
            // the spinner nor the timeout.
            if (mViewWaiting != null && mViewErrorInfo != null && mViewNoData != null) {
                setWaitingViewVisible();
                startLoadingChecker(WAITING_TIME);
            }
            break;
        case 2:
            // Hides the spinner and cancels the timeout; this needs mViewWaiting to have been
            // found.
            stopLoadingChecker();
            mViewWaiting.setVisibility(View.GONE);
            break;
        case 11:
            // stopLoading only queues message 2, but hiddenAllExceptionView hides the views at
            // once, before doSucceed runs.
            stopLoading();
            hiddenAllExceptionView();
            doSucceed(msg);
            break;
        case 12:
            // Reached from the checker's timeout or from a subclass's failure message.
            stopLoading();
            setErrorInfoViewVisible();
            break;
        }
    }

    @Override
    public void findView() {
        mViewWaiting = findViewById(R.id.view_main_waiting);
        mViewErrorInfo = findViewById(R.id.view_main_error_info);
        mViewNoData = findViewById(R.id.view_main_no_data_info);
    }

    @Override
    public void setListener() {
        mViewErrorInfo.setOnClickListener(this);
        mViewNoData.setOnClickListener(this);
        mViewWaiting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_main_error_info:
            refreshData();
            break;
        case R.id.view_main_no_data_info:
            refreshData();
            break;
        }
    }

    public void setNoDataInfo(String info) {
        ((TextView) mViewNoData).setText(info);
    }

    public void setNoDataViewVisible() {
        mViewNoData.setVisibility(View.VISIBLE);
        mViewErrorInfo.setVisibility(View.GONE);
        mViewWaiting.setVisibility(View.GONE);
    }

    public void setErrorInfoViewVisible() {
        mViewNoData.setVisibility(View.GONE);
        mViewErrorInfo.setVisibility(View.VISIBLE);
        mViewWaiting.setVisibility(View.GONE);
    }

    public void setWaitingViewVisible() {
        mViewNoData.setVisibility(View.GONE);
        mViewErrorInfo.setVisibility(View.GONE);
        mViewWaiting.setVisibility(View.VISIBLE);
    }

    public void hiddenAllExceptionView() {
        mViewNoData.setVisibility(View.GONE);
        mViewErrorInfo.setVisibility(View.GONE);
        mViewWaiting.setVisibility(View.GONE);
    }

    protected void startLoading() {
        // Posting instead of changing the views lets code off the UI thread call this.
        handler.sendEmptyMessage(1);
    }

    protected void stopLoading() {
        handler.sendEmptyMessage(2);
    }

    /**
     * Example: message 1 at t=0 starts a checker; if no message 2 arrives within 20000 ms, message
     * 12 is posted and the error view shows.
     */
    private void startLoadingChecker(final long time) {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                    Message msg = new Message();
                    msg.what = 12;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early. Message 2 is queued again only if this
                    // checker is still the current one.
                    if (Thread.currentThread() == loadingCheckerThread) {
                        stopLoading();
                    }
                }

            }
        };
        // While a checker is alive, another message 1 starts none, so the timeout keeps counting
        // from the first start.
        if (null == loadingCheckerThread || !loadingCheckerThread.isAlive()) {
            loadingCheckerThread = new Thread(r);
            loadingCheckerThread.start();
        }
    }

    private void stopLoadingChecker() {
        // Cleared before the interrupt, so the interrupted checker sees it is no longer current.
        Thread checker = loadingCheckerThread;
        loadingCheckerThread = null;
        if (null != checker && checker.isAlive()) {
            checker.interrupt();
        }
    }

    protected abstract void refreshData();

    protected abstract void doSucceed(Message msg);

}
