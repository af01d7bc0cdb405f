/*
 * Shows the settings screen and acts on its taps. The notify, sound and order boxes are saved to
 * preferences, and the notify and order boxes are also sent as a string such as "1_1" or "2_0" to
 * a runnable on its own thread. Work on other threads (syncing settings, sending feedback,
 * clearing the cache) reports back through the public handler, whose message codes choose which
 * views change on the main thread. onCreate must call findView before init and setListener,
 * because both read the view fields that findView fills. Account state lives in
 * application.account; logging out blanks it, writes the blanks to preferences and closes the
 * screen.
 */
package com.ralrebex.hdty.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.model.UserSettingItem;
import com.ralrebex.hdty.model.UserSettings;
import com.ralrebex.hdty.runnable.GetNotificationAndOrderRunnable;
import com.ralrebex.hdty.runnable.SendFeedRunnable;
import com.ralrebex.hdty.runnable.UpdateNotificationAndOrderRunnable;
import com.ralrebex.hdty.util.FileUtil;
import com.ralrebex.hdty.util.InputMethodUtils;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.URLHelper;
import com.ralrebex.hdty.widget.RalrebexToast;
import com.ralrebex.hdty.widget.ShareDialog;

import java.io.File;

/**
 * 设置页面,用于账号绑定,账号解绑定
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
        TabActivity.OnTabActivityResultListener {
    /**
     * Log tag used by deleteFile when it logs each path it removes.
     */
    private static final String TAG = SettingActivity.class.getName();
    private Button buttonLogout;
    private CheckBox checkBoxNotify, checkBoxSound, checkBoxOrder;
    private TextView tvAbout, tvRecommend, tvFeedback, tvPrivacy, mTxtAccountInfo, mTxtMyFavorite;
    private TextView mClearCache, mClearDatabase;
    private ImageView mTvBack;
    /**
     * Last setting string built for the update runnable, in the form "<act>_<state>". Act 1 is
     * notify and act 2 is order; state is 1 for checked and 0 for unchecked, so checking the order
     * box gives "2_1".
     */
    private String mContent;
    /**
     * Created on the first share tap and reused after that; onActivityResult passes results to it
     * while it is showing.
     */
    private ShareDialog mShareDialog;
    /**
     * Replaced each time createDialog runs, so only the newest feedback dialog can be reached
     * through this field.
     */
    private Dialog dialog;
    /**
     * Shared toast, created at the end of init, used for the feedback outcome and for the cache
     * and database clear messages.
     */
    private RalrebexToast mToast;
    /**
     * 等待视图
     */
    protected View mViewWaiting;

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the main looper, and messages posted from worker threads run where views may be touched.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 48 and 49 cancel the feedback dialog if it is still open, and tell the outcome.
                case 48:
                case 49: {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    mToast.showToast(msg.what == 48 ? "发送成功！" : "发送失败");
                }
                    break;
                // Expects msg.obj to be UserSettings and applies each item whose status is
                // non-empty. Act "1" sets the notify box and act "2" sets the order box; status
                // "1" means checked and anything else means unchecked. The box state is then
                // written to preferences, so the next init starts from it. For example, act "2"
                // with status "0" unchecks order and stores false under key_order_check. Items
                // with any other act are ignored.
                case 16: {
                    UserSettings userSettings = (UserSettings) msg.obj;
                    // A null object or a null list leaves both boxes and the preferences
                    // unchanged.
                    if (userSettings != null && userSettings.historyList != null) {
                        int size = userSettings.historyList.size();
                        for (int i = 0; i < size; i++) {
                            UserSettingItem usItem = userSettings.historyList.get(i);
                            if (usItem != null && !TextUtils.isEmpty(usItem.status)) {
                                boolean isChecked = usItem.status.equals("1") ? true : false;
                                if (usItem.act.equals("1")) {
                                    checkBoxNotify.setChecked(isChecked);
                                    PreferenceUtil.getInstance(SettingActivity.this).putBoolean(
                                            "key_notify_check", checkBoxNotify.isChecked());
                                } else if (usItem.act.equals("2")) {
                                    checkBoxOrder.setChecked(isChecked);
                                    PreferenceUtil.getInstance(SettingActivity.this).putBoolean(
                                            "key_order_check", checkBoxOrder.isChecked());
                                }
                            }
                        }
                    }
                }
                    break;
                // Uses a fresh toast rather than mToast to show the failure tip.
                case 15: {
                    new RalrebexToast(SettingActivity.this)
                            .showToast(getString(R.string.setting_failed_tip));
                }
                    break;
                // Sent by the clearCache worker after all four deletions return; it hides the
                // waiting view that clearCache showed.
                case 236:
                    // 清除缓存成功
                    mViewWaiting.setVisibility(View.GONE);
                    mToast.showToast(getString(R.string.clear_cache_success));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        findView();
        init();
        setListener();
    }

    @Override
    public void findView() {
        checkBoxNotify = (CheckBox) this.findViewById(R.id.checkbox_setting_notify);
        checkBoxSound = (CheckBox) this.findViewById(R.id.checkbox_setting_sound);
        checkBoxOrder = (CheckBox) this.findViewById(R.id.checkbox_setting_order);
        tvAbout = (TextView) this.findViewById(R.id.setting_about);
        tvRecommend = (TextView) this.findViewById(R.id.setting_share);
        tvFeedback = (TextView) this.findViewById(R.id.setting_feedback);
        tvPrivacy = (TextView) this.findViewById(R.id.setting_privacy);
        mTvBack = (ImageView) this.findViewById(R.id.setting_back);
        mTxtAccountInfo = (TextView) findViewById(R.id.account_info);
        mTxtMyFavorite = (TextView) findViewById(R.id.my_favorite);
        buttonLogout = (Button) findViewById(R.id.button_logout);
        mClearCache = (TextView) findViewById(R.id.clear_cache);
        mClearDatabase = (TextView) findViewById(R.id.clear_database);
        mViewWaiting = findViewById(R.id.view_main_waiting);
    }

    @Override
    public void setListener() {
        checkBoxNotify.setOnClickListener(this);
        checkBoxSound.setOnClickListener(this);
        checkBoxOrder.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        tvRecommend.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
        mTxtAccountInfo.setOnClickListener(this);
        mTxtMyFavorite.setOnClickListener(this);
        buttonLogout.setOnClickListener(this);
        mClearCache.setOnClickListener(this);
        mClearDatabase.setOnClickListener(this);
        findViewById(R.id.setting_offer).setOnClickListener(this);
    }

    @Override
    public void init() {
        // Notify defaults to on when no preference is stored. The current state is pushed to the
        // server before the server state is fetched, one after the other on one thread.
        checkBoxNotify
                .setChecked(PreferenceUtil.getInstance(this).getBoolean("key_notify_check", true));
        // With notify checked this builds "1_1"; with it unchecked it builds "1_0".
        mContent = "1_" + (checkBoxNotify.isChecked() ? "1" : "0");
        final Runnable push = new UpdateNotificationAndOrderRunnable(getApplicationContext(), handler, mContent);
        checkBoxSound
                .setChecked(PreferenceUtil.getInstance(this).getBoolean("key_sound_check", true));
        final Runnable fetch = new GetNotificationAndOrderRunnable(getApplicationContext(), handler);
        // The fetch runs after the push has been answered, so it reads the state just pushed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                push.run();
                fetch.run();
            }
        }).start();
        // The logout button appears only when an account is bound; onActivityResult repeats this
        // check after the login or profile screen returns.
        buttonLogout.setVisibility(application.account.isWeiboBind() ? View.VISIBLE : View.GONE);
        mToast = new RalrebexToast(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_info:
                // Bound users open their profile; everyone else is sent to login first. My
                // favorite below follows the same rule.
                if (application.account.isWeiboBind()) {
                    LogRecord.getInstance(this).setLogData(this, "61", "",
                            "", "", "", "", "", "", "");
                    startActivityForResult(new Intent(SettingActivity.this,
                            PersonalInformationActivity.class), 1007);
                } else {
                    startActivityForResult(new Intent(SettingActivity.this, LoginActivity.class),
                            1001);
                }
                break;
            case R.id.setting_back:
                finish();
                break;
            case R.id.my_favorite:
                if (application.account.isWeiboBind()) {
                    startActivity(new Intent(SettingActivity.this, MyFavoriteActivity.class));
                } else {
                    startActivityForResult(new Intent(SettingActivity.this, LoginActivity.class),
                            1001);
                }
                break;
            // Saves the new state, logs it as "1" or "0", then sends "1_" plus that state on a new
            // thread, passing the handler along with it.
            case R.id.checkbox_setting_notify:
                PreferenceUtil.getInstance(this).putBoolean("key_notify_check",
                        ((CheckBox) v).isChecked());
                LogRecord.getInstance(this).setLogData(this, "44",
                        "", "", "", "", "", "", "", ((CheckBox) v).isChecked() ? "1" : "0");
                mContent = "1_" + (checkBoxNotify.isChecked() ? "1" : "0");
                new Thread(new UpdateNotificationAndOrderRunnable(getApplicationContext(), handler, mContent)).start();
                break;
            // Sound is only stored locally and logged; nothing is sent out.
            case R.id.checkbox_setting_sound:
                PreferenceUtil.getInstance(this).putBoolean("key_sound_check",
                        ((CheckBox) v).isChecked());
                LogRecord.getInstance(this).setLogData(this, "45",
                        "", "", "", "", "", "", "", ((CheckBox) v).isChecked() ? "1" : "0");
                break;
            // Order is saved and sent as "2_1" or "2_0" on a new thread; unlike notify, it writes
            // no log entry.
            case R.id.checkbox_setting_order:
                PreferenceUtil.getInstance(this).putBoolean("key_order_check",
                        ((CheckBox) v).isChecked());
                mContent = "2_" + (checkBoxOrder.isChecked() ? "1" : "0");
                new Thread(new UpdateNotificationAndOrderRunnable(getApplicationContext(), handler, mContent)).start();
                break;
            case R.id.setting_about: {
                LogRecord.getInstance(this).setLogData(this, "47",
                        "", "", "", "", "", "", "", "");
                Intent intent = new Intent(SettingActivity.this, SettingAboutActivity.class);
                startActivity(intent);
            }
                break;
            case R.id.setting_share:
                LogRecord.getInstance(this).setLogData(this,
                        "51", "", "", "", "", "", "", "", "");
                if (mShareDialog == null) {
                    mShareDialog = new ShareDialog(this);
                }
                // The title and content are set after show on every tap, so a reused dialog is
                // refreshed each time.
                mShareDialog.show();
                mShareDialog.setTitle(getResources().getString(R.string.ralrebex_setting_tuijian));
                mShareDialog.refreshDialog(getString(R.string.share_content));
                break;
            case R.id.setting_feedback:
                LogRecord.getInstance(this).setLogData(this,
                        "56", "", "", "", "", "", "", "", "");
                // A new dialog is built on every tap; showInputMethod then toggles the keyboard
                // 500 ms later.
                createDialog().show(); // 新创建对话框
                showInputMethod(); // 显示输入法
                break;
            case R.id.setting_offer:
                startActivity(new Intent(SettingActivity.this, SettingAppOfferActivity.class));
                break;
            case R.id.setting_privacy: {
                LogRecord.getInstance(this).setLogData(this,
                        "57", "", "", "", "", "", "", "", "");
                Intent intent = new Intent(SettingActivity.this,
                        SettingPrivacyagreementActivity.class);
                startActivity(intent);
            }
                break;
            case R.id.clear_cache:
                // 清除缓存
                clearCache();
                break;
            case R.id.clear_database:
                // 清除数据库
                clearDatabase();
                break;
            case R.id.button_logout: {
                LogRecord.getInstance(this).setLogData(this, "65",
                        "", "", "", "", "", "", "", "");
                // Only the positive button logs the event and clears the account; the negative
                // button only closes the dialog.
                new AlertDialog.Builder(this).setMessage(R.string.ralrebex_setting_logout_message)
                        .setTitle(R.string.ralrebex_title)
                        .setPositiveButton(R.string.ralrebex_setting_account_zhuxiao,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LogRecord.getInstance(SettingActivity.this).setLogData(
                                                SettingActivity.this,
                                                "66", "",
                                                "", "", "", "", "", "", "");
                                        clearAccount();
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
                break;

            default:
                break;
        }
    }

    /** 清除缓存 */
    private void clearCache() {
        mViewWaiting.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                // 获取缓存路径和存储路径
                File cacheFile = getCacheDir();
                File tempFile = getFilesDir();
                // 删除app内部的缓存和存储
                deleteFile(cacheFile);
                deleteFile(tempFile);
                // 获取SDCard的缓存和存储
                File sdcardCacheFile = FileUtil.getCachePath();
                File sdcardTempFile = FileUtil.getSavePath();
                deleteFile(sdcardCacheFile);
                deleteFile(sdcardTempFile);
                SettingActivity.this.handler
                        .sendEmptyMessage(236);
            };
        }.start();
    }

    /** 清除数据 */
    private void clearDatabase() {
        deleteFile(new File(getApplicationInfo().dataDir, "databases"));
        mToast.showToast(getString(R.string.clear_cache_success));
    }

    /**
     * Deletes depth first, children before their parent, because File.delete does not remove a
     * directory that still has contents. If listFiles returns null, the children are skipped and
     * the directory delete is still tried. The logged size is length divided by 1024 in whole
     * units, so a 3000-byte file logs 2. File.delete signals failure by returning false, so the
     * catch only sees runtime exceptions.
     */
    private void deleteFile(File cacheFile) {
        if (cacheFile == null) {
            return;
        }
        if (cacheFile.isDirectory()) {
            // 如果是文件夹，遍历文件夹的子文件
            File[] listFiles = cacheFile.listFiles();
            if (listFiles != null) {
                for (File childFile : listFiles) {
                    deleteFile(childFile);
                }
            }
        }
        Console.d(TAG, "cacheFile path = " + cacheFile.getAbsolutePath() + ",size = "
                + cacheFile.length() / 1024);
        // 文件夹遍历完成，可以删除本身了，或者本身就是文件，删除文件
        try {
            cacheFile.delete();
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
    }

    /**
     * Static helper that opens the system chooser for an ACTION_SEND intent. Tag is used as the
     * MIME type, for example "text/plain", and the title and content go into the standard subject
     * and text extras.
     */
    public static void sendOther(Context context, String shareContent, String tag, String shareTitle) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType(tag);
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);
        share.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);
        share.setType(tag);
        context.startActivity(Intent.createChooser(share, context.getText(R.string.ralrebex_share_title)));
    }

    /**
     * Resets the in-memory account and URLHelper.USER_ID to empty, writes the same blank strings
     * and false flags to preferences, clears is_advance_check, and then closes the screen. Both
     * memory and preferences are updated, so later reads from either one see the logged-out state.
     */
    private void clearAccount() {
        Account account = application.account;
        account.userId = "";
        account.nickName = "";

        // 绑定账号是否成功
        account.isSweiboCheck = false;
        account.isQweibocheck = false;
        account.isQZonecheck = false;

        // 更新user_id
        URLHelper.USER_ID = account.userId;
        PreferenceUtil.getInstance(getActivity()).putString("key_uid", account.userId);
        PreferenceUtil.getInstance(getActivity()).putString("key_nickname", account.nickName);

        // 绑定账号是否成功
        PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_sweibo_check",
                account.isSweiboCheck);
        PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qweibo_check",
                account.isQweibocheck);
        PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qzweibo_check",
                account.isQZonecheck);

        PreferenceUtil.getInstance(getActivity()).putBoolean("is_advance_check", false);
        finish();
    }

    /**
     * Builds a fresh feedback dialog, stores it in the dialog field and returns it without showing
     * it. Both buttons share one listener, which tells them apart by id.
     */
    private Dialog createDialog() {
        dialog = new Dialog(this, R.style.comment_send_dialog);// 创建自定义样式dialog
        dialog.setContentView(R.layout.dialog_feedback);
        Button btnCannel = (Button) dialog.findViewById(R.id.feedback_btnleft);
        final Button btnOk = (Button) dialog.findViewById(R.id.feedback_btnright);
        final EditText editText = (EditText) dialog.findViewById(R.id.feedback_edittext);
        editText.setHint("    " + getText(R.string.ralrebex_setting_dialog_hint));
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button turns the dialog_send colour once any text is present and goes
                // back to white when the field is empty.
                if (editText.getText().toString().length() > 0) {
                    btnOk.setTextColor(getResources().getColor(R.color.dialog_send));
                } else {
                    btnOk.setTextColor(getResources().getColor(android.R.color.white));
                }
            }
        });
        FeeedbackSubmitDialogOnClickListener fListener = new FeeedbackSubmitDialogOnClickListener(
                dialog, editText);
        btnCannel.setOnClickListener(fListener);
        btnOk.setOnClickListener(fListener);

        return dialog;
    }

    /**
     * On cancel it hides the keyboard and closes the dialog. On send it rejects empty input with a
     * toast; otherwise it starts SendFeedRunnable on a new thread and closes the dialog right
     * away, without waiting for the result.
     */
    class FeeedbackSubmitDialogOnClickListener implements View.OnClickListener {

        Dialog dialog;
        EditText edittext;

        public FeeedbackSubmitDialogOnClickListener(Dialog dialog, EditText edittext) {
            this.dialog = dialog;
            this.edittext = edittext;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.feedback_btnleft:
                    hideImm();
                    dialog.cancel();
                    break;
                case R.id.feedback_btnright:
                    String content = edittext.getText().toString();
                    RalrebexToast toast = new RalrebexToast(getActivity());
                    // Trimming makes whitespace-only text count as empty: "   " shows the
                    // none-input toast and keeps the dialog open.
                    if ("".equals(content.trim())) {
                        toast.showToast(getText(R.string.ralrebex_input_none).toString());
                        InputMethodUtils.showImm(toast);
                    } else {
                        // The outcome is told by messages 48 and 49.
                        Thread mThread = new Thread(new SendFeedRunnable(SettingActivity.this,
                                content));
                        mThread.start();
                        if (dialog != null && dialog.isShowing()) {
                            hideImm();
                            dialog.cancel();
                        }
                    }
                    break;
            }
        }

        /**
         * Hiding needs the edit text's window token, so it is skipped when edittext is null.
         */
        private void hideImm() {
            // 隐藏输入法
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (edittext != null) {
                imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0); // 强制隐藏键盘
            }
        }
    }

    /**
     * toggleSoftInput flips the keyboard state rather than forcing it open, so after the 500 ms
     * delay it shows the keyboard only if it was hidden at that moment.
     */
    private void showInputMethod() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.authResult(requestCode, resultCode, data);
        }
        buttonLogout.setVisibility(application.account.isWeiboBind() ? View.VISIBLE : View.GONE);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        Console.e("jxj:", "onActivityResult");
        onActivityResult(requestCode, resultCode, data);
    }

}
