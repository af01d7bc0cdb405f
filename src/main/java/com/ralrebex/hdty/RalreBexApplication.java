/*
 * Keeps app-wide state for the other screens: the signed-in account loaded from preferences, a
 * client-agent string and device identifier stored in URLHelper, refresh intervals and a light or
 * dark screen mode. onCreate runs init, which fills these fields and starts two threads: one
 * clears the image cache once, and the Waiter switches the app to dark mode after a minute without
 * use. Activities report use through touch(), which restores light mode and the short intervals.
 * They register themselves through setActivity so the Waiter can dim them. onTerminate stops both
 * threads.
 */
package com.ralrebex.hdty;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ralrebex.hdty.activity.BaseActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.URLHelper;

import java.util.HashMap;
import java.util.Map;

public class RalreBexApplication extends Application {

    public static final String SCREEN_DARK = "1";
    public static final String SCREEN_LIGHT = "0";

    private static final String TAG = "RalreBexApplication";
    /**
     * Refresh intervals in milliseconds: 5000 and 10000 in light mode, both raised to 60000 while
     * the screen is dark.
     */
    public long sysMsgIntervalTime;
    public long liveStreamIntervalTime;

    public String screenMode = SCREEN_LIGHT;

    private CleanCacheThread clean;

    public int listViewIndexStart;
    public int listViewIndexEnd;
    public String systemTime;
    private Waiter waiter;
    public Account account = new Account();
    public Map<String, String> savedMsgs = new HashMap<String, String>();
    /**
     * The activity the Waiter may dim; it is only acted on when it is a BaseActivity.
     */
    private Activity activity;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    private void init(){
        DisplayMetrics dm = new DisplayMetrics();
        dm= getResources().getDisplayMetrics();

        StringBuilder clientAgent = new StringBuilder();
        // Joins the parts with slashes, for example a 1080x1920 screen gives
        // model/Android/release/1080*1920/2.1.1/498801; the last two parts are fixed text.
        clientAgent.append(android.os.Build.MODEL).append("/").append("Android").append("/").append(android.os.Build.VERSION.RELEASE).append("/").append(dm.widthPixels + "*" + dm.heightPixels).append("/").append("2.1.1").append("/").append("498801");
        URLHelper.ClIENT_AGENT = clientAgent.toString();
        Console.d(TAG, "client agnent " + URLHelper.ClIENT_AGENT);

        sysMsgIntervalTime = 5000;
        liveStreamIntervalTime = 10000;
        account.userId = PreferenceUtil.getInstance(this).getString("key_uid", "");
        account.nickName = PreferenceUtil.getInstance(this).getString("key_nickname", "");
        account.isSweiboCheck = PreferenceUtil.getInstance(this).getBoolean("key_is_sweibo_check", false);
        account.isQweibocheck = PreferenceUtil.getInstance(this).getBoolean("key_is_qweibo_check", false);
        account.isQZonecheck = PreferenceUtil.getInstance(this).getBoolean("key_is_qzweibo_check", false);
        account.noticeId = PreferenceUtil.getInstance(this).getString("key_msg_latest", "");

        URLHelper.USER_ID = account.userId;
        String imei = getIMEI();
        String macAddr = getLocalMacAddress();

        // Joins whichever identifiers are present: both give "imei|mac", only one gives that value
        // alone, and neither gives an empty string.
        if (imei == null || imei.length() == 0) {
            if(macAddr == null || macAddr.length() == 0)
                URLHelper.IMEI_MAC = "";
            else {
                URLHelper.IMEI_MAC = macAddr;
            }
        } else {
            if (macAddr == null || macAddr.length() == 0) {
                URLHelper.IMEI_MAC = imei;
            } else {
                URLHelper.IMEI_MAC = imei + "|" + macAddr;
            }
        }

        // One minute of idle time before dimming; the thread starts after the account and
        // URLHelper fields are set.
        waiter = new Waiter(60000L);
        waiter.start();
        clean = new CleanCacheThread();
        clean.start();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Sets the stop flag before interrupting, so the Waiter's loop leaves at its next check
        // instead of sleeping again.
        waiter.destroy();
        stopCleaningCache();
    }

    public void stopCleaningCache() {
        if (clean != null && clean.isAlive())
            clean.interrupt();
    }

    private class CleanCacheThread extends Thread {
        @Override
        public void run() {
            ImageUtil.clearImageCache(getApplicationContext());
        }
    }

    /**
     * Background idle watcher: it wakes every five seconds and dims the current BaseActivity once
     * idle time passes the period. touch() resets the clock and interrupts the sleep. destroy()
     * ends the loop.
     */
    private class Waiter extends Thread {

        private static final String TAG = "Waiter";
        private long lastUsed;
        private long period;
        private boolean stop;

        public Waiter(long period) {
            this.period = period;
            this.stop = false;
            // The idle clock starts now, so the screen does not dim right after launch.
            this.lastUsed = System.currentTimeMillis();
        }

        public void run(){
            long idleTime;

            while (true) {
                idleTime = System.currentTimeMillis() - lastUsed;
                Console.d(TAG, "Application is idle for " + idleTime + " ms");

                try {
                    Thread.sleep(5000L);
                    // Holds the Waiter's lock, as touch() does, so a touch cannot interleave with
                    // the idle check and the switch to dark mode.
                    synchronized (this) {
                        idleTime = System.currentTimeMillis() - lastUsed;
                        if (null != activity && activity instanceof BaseActivity) {
                            // Strictly greater: with the clock reset at 0, an idle time of exactly
                            // 60000 ms waits for the next five-second tick, so dimming happens
                            // between 60 and 65 seconds.
                            if ((idleTime > period) && (screenMode == SCREEN_LIGHT)) {
                                screenMode = SCREEN_DARK;

                                sysMsgIntervalTime = 60000L;
                                liveStreamIntervalTime = 60000L;

                                ((BaseActivity)activity).setScreen(SCREEN_DARK);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt from touch() only cuts the sleep short; the loop goes on unless
                    // destroy() has set stop.
                    Console.d(TAG, "interrupt screen light/dark listener");
                }
                if (stop)
                    break;
            }
        }

        public synchronized void touch() {
            screenMode = SCREEN_LIGHT;

            lastUsed = System.currentTimeMillis();

            sysMsgIntervalTime = 5000L;
            liveStreamIntervalTime = 10000L;

            // Wakes the sleeping thread at once, so the next check measures from the new lastUsed
            // time.
            forceInterrupt();
        }

        public synchronized void forceInterrupt() {
            interrupt();
        }

        public void destroy() {
            stop = true;
            interrupt();
        }
    }

    /**
     * Activities call this on user interaction; it must not be called before onCreate has created
     * the Waiter.
     */
    public void touch() {
        waiter.touch();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    private String getIMEI(){
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            // From Android 10 the device id is refused to apps; the MAC address stands alone then.
            Console.d(TAG, "no device id: " + e.getMessage());
        }
        return imei;
    }
}
