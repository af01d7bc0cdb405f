/*
 * Runs the about screen: a version label, a back button, an update check and a button that follows
 * a Weibo account once one is bound. The update check runs UpgradeTask off the main thread while a
 * delayed timeout message and a loading-dialog watchdog race it, and the shared isClosed flag
 * decides whether a late result is still shown. A usable response opens a confirm dialog, which
 * then shows the managed DIALOG_UPGRADE progress dialog; preparing that dialog starts a download
 * thread. All UI changes go through the single handler: the loading dialog, download progress,
 * opening the finished file, and a retry dialog on failure.
 */
package com.ralrebex.hdty.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.runnable.FollowWeiboRunnable;
import com.ralrebex.hdty.service.ClientService;
import com.ralrebex.hdty.util.FileUtil;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.URLHelper;
import com.ralrebex.hdty.widget.RalrebexToast;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAboutActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "RalrebexSettingAboutActivity";

    /**
     * Handler code for the update-check timeout; it sits well apart from the small codes in the
     * handler switch so the two cannot clash.
     */
    private static final int MSG_UPDATE_TIME_OUT = 1024;
    /**
     * Delay in milliseconds before the timeout message fires, so a check that takes more than five
     * seconds is abandoned.
     */
    private static final int UPDATE_TIME_OUT_LIMIT = 5000;
    
    public static final int RESULT_VERSION = -10;
    // 绑定微博类型
    private static final int TYPE_SINA = 0;
    /**
     * Only read by isBind's switch.
     */
    private static final int TYPE_QQ = 1;

    private TextView btnUpdate, textViewVersion;
    private TextView btnSina;
    private ImageView imgBack;
    private ProgressDialog progressDialog;
    private ProgressDialog progressDialogUpgrade;
    private Thread loadingCheckerThread;
    private Thread upgradeDownloadThread;
    /**
     * Last response with result-code "0"; the upgrade dialogs and UpgradeDownloadRunnable read its
     * updateMessage and updateURL, so it must be set before DIALOG_UPGRADE is shown.
     */
    private Response responseItem;
    private Account mAccount;
    /**
     * Reset to false on each update tap and set to true by the timeout, by an expired watchdog, or
     * when no update exists; onPostExecute ignores results that arrive while it is true.
     */
    private boolean isClosed;
    /**
     * Only set to true, when the upgrade dialog is first created; onResume uses it to clear a
     * leftover loading dialog.
     */
    private boolean isBeginDownload = false;
    /**
     * Parsed fields of the inner "Response" object returned by the client verify call.
     */
    public static class Response {

        public static final String UPDATE_YES = "1";

        public static final int TYPE_MUST_YES = 1;

        public static final int TYPE_MUST_NO = 0;

        public String newVersion;

        public String appstoreURL;

        public String updateVersion;

        public String updateURL;

        public String updateMessage;

        public int mustUpdate;


        /**
         * Example:
         * {"newVersion":"1","updateVersion":"x","updateURL":"u","updateMessage":"m","mustUpdate":"0","appstoreURL":"a"}
         * gives mustUpdate 0, which is TYPE_MUST_NO. For any other newVersion the update fields
         * stay null and mustUpdate stays 0. A missing key makes getString throw JSONException.
         */
        public static Response json2Response(JSONObject jo) throws JSONException {

            Response item = new Response();
            item.newVersion = jo.getString("newVersion");
            if (UPDATE_YES.equals(item.newVersion)) {
                item.updateVersion = jo.getString("updateVersion");
                item.updateURL = jo.getString("updateURL");
                item.updateMessage = jo.getString("updateMessage");
                // mustUpdate arrives as a string and is parsed to an int here.
                item.mustUpdate = Integer.valueOf(jo.getString("mustUpdate"));
            }
            // appstoreURL is read whatever newVersion says, so it must be present in every
            // response.
            item.appstoreURL = jo.getString("appstoreURL");
            return item;

        }
    }

    private RalrebexToast toast;
    
    private Thread mThread;

    private static final int DIALOG_UPGRADE = 0;
    @Override
    public void onCreate(Bundle savedIfnstanceState) 
    {
        // findView must run before init and setListener, because both use the views it looks up.
        super.onCreate(savedIfnstanceState);
        setContentView(R.layout.setting_about);
        toast = new RalrebexToast(this);
        findView();
        init();
        setListener();
    }

    @Override
    protected void onResume() 
    {
        // Once a download has begun, returning to the screen while the progress dialog is gone
        // also dismisses the loading dialog, which would otherwise stay on screen.
        if(isBeginDownload && (progressDialogUpgrade == null || !progressDialogUpgrade.isShowing()))
        {
            stopLoading();
        }
        super.onResume();
    }

    @Override
    public void findView() 
    {
        textViewVersion = (TextView) findViewById(R.id.setting_about_tips2);
        imgBack = (ImageView) findViewById(R.id.setting_about_back);
        btnUpdate = (TextView) findViewById(R.id.setting_about_update);
        btnSina = (TextView) findViewById(R.id.setting_about_sina);
    }

    @Override
    public void setListener() 
    {
        imgBack.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        btnSina.setOnClickListener(this);
    }

    @Override
    public void init() 
    {
        mAccount = ((RalreBexApplication) getApplication()).account;
        // The displayed version matches the "2.1.1" written into the client agent string in
        // onClick.
        textViewVersion.setText("v2.1.1");
    }

    @Override
    protected Dialog onCreateDialog(int id) 
    {
        // showDialog calls this only the first time for an id and reuses the returned dialog
        // afterwards, so this setup runs once. setCancelable(false) stops the back key from
        // closing the dialog mid-download.
        ProgressDialog dialog = null;
        if (id == DIALOG_UPGRADE)
        {
            isBeginDownload = true;
            progressDialogUpgrade = new ProgressDialog(SettingAboutActivity.this);
            progressDialogUpgrade.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialogUpgrade.setMessage("正在下载 请稍后...");
            progressDialogUpgrade.setCancelable(false);
            progressDialogUpgrade.show();
            dialog = progressDialogUpgrade;
        }
        return dialog;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) 
    {
        if (id == DIALOG_UPGRADE) 
        {
            // onPrepareDialog runs on every showDialog call, so each confirm or retry starts a new
            // download thread.
            upgradeDownloadThread = new Thread(new UpgradeDownloadRunnable());
            upgradeDownloadThread.start();
        }
    }

    @Override
    public void onClick(View v) 
    {
        switch (v.getId()) {
            case R.id.setting_about_back:
                finish();
                break;
            case R.id.setting_about_update:
                
                // The flag is reset and the timeout queued before the task starts, so a slow
                // response can still be cut off at five seconds.
                isClosed = false;
                Message msg = Message.obtain();
                msg.what = MSG_UPDATE_TIME_OUT;
                handler.sendMessageDelayed(msg, UPDATE_TIME_OUT_LIMIT);
                LogRecord.getInstance(SettingAboutActivity.this).setLogData(SettingAboutActivity.this, "48", "", "", "", "", "", "", "", "");
                WindowManager wm = (WindowManager) this.getWindowManager();

                // Builds model/Android/release/width*height/2.1.1/498801, for example
                // "Nexus/Android/4.4/720*1280/2.1.1/498801", and stores it in the static
                // URLHelper.ClIENT_AGENT before the background request runs.
                StringBuilder sb = new StringBuilder();
                Display display = wm.getDefaultDisplay();
                sb.append(Build.MODEL).append("/")
                .append("Android").append("/")
                .append(Build.VERSION.RELEASE).append("/")
                .append(display.getWidth()+ "*" + display.getHeight()).append("/")
                .append("2.1.1").append("/")
                .append("498801");
                URLHelper.ClIENT_AGENT = sb.toString();
                UpgradeTask upgradeTask = new UpgradeTask();
                upgradeTask.execute();

                break;
            case R.id.setting_about_sina:
                LogRecord.getInstance(SettingAboutActivity.this).setLogData(SettingAboutActivity.this, "49", "", "", "", "", "", "", "", "");
                /** 新浪微博 */
                if (isBind(TYPE_SINA)) 
                {
                    // The follow request runs on its own thread, given the user id from the
                    // application account and "1".
                    mThread = new Thread(new FollowWeiboRunnable(this, mAccount.userId, "1"));
                    mThread.start();
                }  
                else 
                {
                    toast.showToast(getString(R.string.bind_weibo_first));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts code 1 instead of building the dialog here, so the dialog is always created on the
     * handler's thread; case 1 reads back these two bundle keys.
     */
    private void startLoading(String title, String content) 
    {
        Message msg = new Message();
        msg.what = 1;
        Bundle data = new Bundle();
        data.putString("bundle_loading_tile", title);
        data.putString("bundle_loading_content", content);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Watchdog: after time milliseconds it sets isClosed and hides the loading dialog. If
     * interrupted first, it hides the dialog only when isClosed is already true. While a checker
     * is alive a second call does nothing, so the earlier deadline stays in force.
     */
    private void startLoadingChecker(final long time) 
    {
        Runnable runnable = new Runnable() 
        {
            @Override
            public void run() 
            {
                try 
                {
                    Thread.sleep(time);
                    isClosed = true;
                    stopLoading();
                } 
                catch (InterruptedException e) 
                {
                    if (isClosed) 
                    {
                        stopLoading();
                    }
                }
            }
        };
        if (loadingCheckerThread == null || (loadingCheckerThread != null && !loadingCheckerThread.isAlive())) {
            loadingCheckerThread = new Thread(runnable);
            loadingCheckerThread.start();
        }
    }

    /**
     * Interrupting sends the checker into its catch block, where isClosed decides whether the
     * loading dialog is also hidden.
     */
    private void stopLoadingChecker() 
    {
        if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
            loadingCheckerThread.interrupt();
        }
    }

    /**
     * Posts code 2 so background threads and dialog callbacks can request a dismissal that the
     * handler then carries out on its own thread.
     */
    private void stopLoading() 
    {
        Message msg = new Message();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    @Override
    public void onBackPressed() 
    {
        // 加载diaglog存在的时候，不要退出应用
        if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) 
        {
            // Back works only when no loading dialog is showing; case 2 nulls progressDialog so
            // back works again.
            super.onBackPressed();
        }

    }

    /**
     * Created in a field initializer during construction, so it is bound to the looper of the
     * thread that builds the activity. The handler is public and is passed to
     * FileUtil.downloadInstall, so codes such as 36 to 39 arrive from outside this class.
     */
    public Handler handler = new Handler() 
    {

        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            switch (msg.what) 
            {
                case 1:
                    // Shows the loading dialog, whitens its text, and then arms a ten-second
                    // watchdog in case nothing else ever dismisses it.
                    progressDialog = ProgressDialog.show(getActivity(), (String) msg.getData().getString("bundle_loading_tile"),
                            (String) msg.getData().getString("bundle_loading_content"));
                    progressDialog.getWindow().setGravity(Gravity.CENTER);
                    setDialogText(progressDialog.getWindow().getDecorView());
                    startLoadingChecker(10000L);
                    break;
                case 2:
                    // The watchdog is stopped first so it cannot post a second dismissal after
                    // this one.
                    stopLoadingChecker();
                    if (progressDialog != null && progressDialog.isShowing()) 
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    break;
                case 323:
                	toast.showToast(getString(R.string.info_attention_success));
                	break;
                case 324:
                	toast.showToast(getString(R.string.info_attention_failed));
                	break;
                case 56:

                    Intent intent = new Intent(getActivity(), WebViewLoginActivity.class);
                    String url = null;
                    if (msg.obj.equals("1")) 
                    {
                        url = URLHelper.HOST_TV_API + "loginSina?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID;
                        intent.putExtra("intent_url_weibo_bind", url);
                        startActivity(intent);
                    } 
                    else if (msg.obj.equals("2")) 
                    {

                        url = URLHelper.HOST_TV_API + "loginQ?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID;
                        intent.putExtra("intent_url_weibo_bind", url);
                        startActivity(intent);
                    }
                    break;
                case 38:
                    // arg1 carries the download size for code 38 and the bytes so far for code 36.
                    progressDialogUpgrade.setMax(msg.arg1);
                    break;
                case 36:
                    progressDialogUpgrade.setProgress(msg.arg1);
                    break;
                case 39:
                    // The progress bar is filled to its max before the dialog is closed. The file
                    // path is saved in preferences under the same key the bundle used, and then
                    // the file is opened.
                    File file = (File) msg.getData().getSerializable("intent_name_download_file");
                    if (progressDialogUpgrade != null && progressDialogUpgrade.isShowing()) 
                    {
                        progressDialogUpgrade.setProgress(progressDialogUpgrade.getMax());
                        dismissDialog(DIALOG_UPGRADE);
                    }
                    PreferenceUtil.getInstance(getActivity()).putString("intent_name_download_file", file.getAbsolutePath());
                    FileUtil.openFile(file, getActivity());
                    break;
                case 37:
                    // Code 37 marks a failed download: the dialog is closed, any live download
                    // thread is interrupted, and a retry is offered only while responseItem still
                    // holds a response.
                    if (progressDialogUpgrade != null && progressDialogUpgrade.isShowing()) {
                        dismissDialog(DIALOG_UPGRADE);
                    }
                    if (upgradeDownloadThread != null && upgradeDownloadThread.isAlive()) 
                    {
                        upgradeDownloadThread.interrupt();
                        upgradeDownloadThread = null;
                    }
                    if (responseItem != null) 
                    {
                        showReDownloadDialog();
                    }
                    break;
                case MSG_UPDATE_TIME_OUT:
                    // Setting isClosed makes onPostExecute ignore a result that arrives after the
                    // timeout; code 2 then hides the loading dialog.
                    isClosed = true;
                    toast.showToast("网络不给力\n请点击按钮重试");
                    SettingAboutActivity.this.handler.sendEmptyMessage(2);
                    break;
                default:
                    break;
            }
        }
    };

    private class UpgradeTask extends AsyncTask<Void, Void, Response> 
    {

        @Override
        protected void onPostExecute(Response result) {
            Console.d(TAG, result + "");
            Console.d(TAG, isClosed + "");
            // A null result, or one that arrives after the timeout, shows nothing. Otherwise the
            // pending timeout is removed so it cannot fire after a good result. mustUpdate 0 opens
            // the optional dialog, and any other value opens the forced one.
            if(result == null || isClosed){
                
            }else{
                handler.removeMessages(MSG_UPDATE_TIME_OUT);
                responseItem = result;

                if (Response.UPDATE_YES.equals(responseItem.newVersion)) 
                {
                    // 判断是否强制更新
                    if (responseItem.mustUpdate == Response.TYPE_MUST_NO) {
                        showConfirmDialog();
                    } else {
                        showMustprogressDialogUpgrade();
                    }
                } else {
                    isClosed = true;
                    new RalrebexToast(SettingAboutActivity.this.getActivity()).showToast("暂无更新哦~");
                }
            }
            // When no update exists, isClosed is true and the interrupted watchdog hides the
            // loading dialog. When an update exists, isClosed is still false, so the loading
            // dialog stays up until a dialog button calls stopLoading.
            stopLoadingChecker();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the loading dialog request is
            // queued before the check starts.
            startLoading("", "努力加载数据中...");
        }

        @Override
        protected Response doInBackground(Void... params) 
        {
            // Expects {"Response":{"result-code":"0",...}}. Any other result-code, a null reply or
            // bad JSON returns null. On a JSON error the timeout is removed and the loading dialog
            // is hidden here, because onPostExecute does nothing for null.
            String ret = ClientService.getService().clientVerify(SettingAboutActivity.this);
            Response item = null;
            if (ret != null) 
            {

                try {
                    JSONObject jo = new JSONObject(ret);
                    JSONObject res =jo.getJSONObject("Response");  
                	if(res!=null){
                        String returnCode = res.getString("result-code");
                        if (returnCode != null && "0".equals(returnCode)) {
                            item = Response.json2Response(res);
                        }
                	}
                } catch (JSONException e) {
                    Console.d(TAG, e.toString());
                    handler.removeMessages(MSG_UPDATE_TIME_OUT);
                    stopLoading();
                }
            }
            return item;
        }
    }

    private class UpgradeDownloadRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Any exception from the download, including a null responseItem, is reported as
                // code 37, which closes the progress dialog and offers a retry.
                String updateURL = responseItem.updateURL;
                FileUtil.downloadInstall(updateURL, handler);
            } catch (Exception e) 
            {
                Message msg = new Message();
                msg.what = 37;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Optional update: the confirm button starts the download, and cancel or back closes both this
     * dialog and the loading dialog.
     */
    private void showConfirmDialog() {

        int btnYes = R.string.ok;
        int btnNO = R.string.cancel;
        String title = "升级提示";
        String message = responseItem.updateMessage;

        new AlertDialog.Builder(SettingAboutActivity.this).setTitle(title).setMessage(message)
                .setPositiveButton(getResources().getString(btnYes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showDialog(DIALOG_UPGRADE);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(btnNO), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        stopLoading();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        stopLoading();
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Forced update: the cancel listener is empty and touches outside are ignored. The negative
     * button only asks to hide the loading dialog.
     */
    private void showMustprogressDialogUpgrade() 
    {

        int btnYes = R.string.ok;
        int btnNO = R.string.cancel;
        String title = "升级提示";
        String message = responseItem.updateMessage;

        new AlertDialog.Builder(SettingAboutActivity.this).setTitle(title).setMessage(message)
                .setPositiveButton(getResources().getString(btnYes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showDialog(DIALOG_UPGRADE);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(btnNO), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        stopLoading();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {}
                }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Retry first interrupts any download still running, then calls showDialog, whose
     * onPrepareDialog starts a fresh thread.
     */
    private void showReDownloadDialog() {

        String tryBtn = "重试";
        int btnNO = R.string.cancel;
        String title = "升级失败";
        String message = "请检查SD卡和网络设置";

        new AlertDialog.Builder(SettingAboutActivity.this).setTitle(title).setMessage(message)
                .setPositiveButton(tryBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (upgradeDownloadThread != null && upgradeDownloadThread.isAlive()) {
                            upgradeDownloadThread.interrupt();
                            upgradeDownloadThread = null;
                        }
                        showDialog(DIALOG_UPGRADE);
                    }
                }).setNegativeButton(getString(btnNO), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        stopLoading();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {}
                }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Walks the view tree depth first and sets every TextView leaf to white, so the loading
     * dialog's title and message use the same color.
     */
    private void setDialogText(View root) 
    {
        if (root instanceof ViewGroup) 
        {
            ViewGroup parent = (ViewGroup) root;
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) 
            {
                View child = parent.getChildAt(i);
                setDialogText(child);
            }
        } 
        else if (root instanceof TextView) 
        {
            ((TextView) root).setTextColor(Color.WHITE);
        }
    }

    /**
     * 判断是否绑定微博 0-新浪 1-腾讯，其他类型视为已绑定
     */
    private boolean isBind(int type) 
    {
        // Reads the bind flags from the application's account at call time, not from mAccount.
        boolean flag = true;
        RalreBexApplication mApplication = (RalreBexApplication) this.getApplication();
        switch (type) 
        {
            case TYPE_SINA:// 是否绑定新浪
                flag = mApplication.account.isSweiboCheck;
                break;
            case TYPE_QQ:// 是否绑定腾讯
                flag = mApplication.account.isQweibocheck;
                break;
            default:
                break;
        }
        return flag;
    }
}
