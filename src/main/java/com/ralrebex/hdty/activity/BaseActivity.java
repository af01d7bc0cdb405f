/*
 * Base for the app's activities. onCreate stores the application object and keeps the screen on,
 * and onResume registers the activity with the application. The handler forwards every message to
 * runInUI on the UI thread, where messages 51 and 52 dim or restore brightness. When screenMode is
 * "1", user interaction restores brightness and calls the wakeUp hook; every interaction then
 * touches the application.
 */
package com.ralrebex.hdty.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.debug.Console;

public abstract class BaseActivity extends Activity {
    private static final String TAG = BaseActivity.class.getName();
    /**
     * Milliseconds (20 s); BaseNetActivity uses it as the loading timeout.
     */
    public static final int WAITING_TIME = 20000;

    public RalreBexApplication application;

    /**
     * The handler is created with the activity, on the main thread, so worker threads can post to
     * it and runInUI still runs on the UI thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            runInUI(msg);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        application.setActivity(this);
    }

    public abstract void findView();

    public abstract void init();

    public abstract void setListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (RalreBexApplication) getApplication();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void runInUI(Message msg) {
        switch (msg.what) {
        // 51 dims and 52 restores; subclasses call super first so both still work.
        case 51:
            setBrightness(0);
            break;
        case 52:
            setBrightness(1);
            break;
        default:
            break;
        }
    }

    public void setScreen(String state) {
        // Only "1" dims; any other value, including null, restores.
        if ("1".equals(state)) {
            Console.d(TAG, "变暗");
            handler.sendEmptyMessage(51);
        } else {
            Console.d(TAG, "亮");
            handler.sendEmptyMessage(52);
        }
    }

    public void setBrightness(int level) {
        // Restoring hands the brightness back to the user's setting.
        float f = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        if (level == 0) {
            // Level 0 picks a fixed low brightness; any other level restores the user setting.
            f = 0.039215688F;
        }
        // A tab's page has no window of its own on screen: the tab screen's window is the one to set.
        Activity top = this;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        WindowManager.LayoutParams lp = top.getWindow().getAttributes();
        lp.screenBrightness = f;
        top.getWindow().setAttributes(lp);
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // The screen is woken only when screenMode is "1"; touch() runs on every interaction.
        if ("1".equals(application.screenMode)) {
            setScreen("0");
            wakeUp();
        }
        application.touch();
        Console.d(TAG, "User interaction to " + toString());
    }

    public void wakeUp() {

    }
}
