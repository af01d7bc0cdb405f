/*
 * Shows a share dialog where the user types up to 180 characters and picks one of three targets
 * (Sina, Tencent or WeChat), then sends the text and an optional image to that target. Each target
 * is a Share record in a SparseArray keyed by its ID. resetIcon re-reads each target's bound state
 * from the application account and from WeChat availability, and sortShareActionView places the
 * targets in the row. Callers set an image through setBitmap, setUrl or convertViewToBitmap, then
 * call refreshDialog after onCreate has bound the views. Weibo shares run ShareRunnable on a new
 * thread that reports back through mHandler, while WeChat shares go straight through the WeChat
 * SDK.
 */
package com.ralrebex.hdty.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.BindWeiboActivity;
import com.ralrebex.hdty.activity.WebViewLoginActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.runnable.ShareRunnable;
import com.ralrebex.hdty.service.UserService;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.URLHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dialog is its own click listener for the three target rows and the two buttons, so onClick
 * tells the sources apart by comparing view references.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = ShareDialog.class.getName();

    /**
     * Caps the shared text: refreshDialog cuts incoming text to this length, installs a matching
     * LengthFilter, and the counter shows this value minus the current length.
     */
    private static final int MAX_INPUT = 180;

    private EditText etInput;
    private TextView tvNumber;
    private ImageView ivBitmap;
    private Button buttonCancel;
    private Button buttonShare;

    private RelativeLayout rlSina;
    private RelativeLayout rlTencent;
    private RelativeLayout rlWeixin;

    private ImageView ivSina;
    private ImageView ivTencent;
    private ImageView ivWeiXin;

    private ImageView ivSinaCh;
    private ImageView ivTencentCh;
    private ImageView ivWeiXinCh;

    private RalrebexToast ralrebexToast;

    private Activity activity;

    private Oauth2AccessToken accessToken;
    private Weibo weibo;
    private SsoHandler ssoHandler;
    /**
     * Guards shareAction against re-entry. It is cleared when a share starts and set back before
     * the dialog closes, when no target is selected, and on every mHandler message.
     */
    private boolean canSendRequest = true;
    /**
     * Records which target schemeAuth last started, so authResult knows whether to pass the
     * activity result to the Sina SSO handler or only refresh the icons.
     */
    private int snsType;

    //微信
    private IWXAPI api;
    private String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";
    /**
     * Minimum value from getWXAppSupportAPI for WeChat to count as usable in isWXSupportAPI.
     */
    private static final int API_LEVEL = 553779201;
    public static final int SHARE_SINA = 1;
    public static final int SHARE_TENCENT = 2;
    public static final int SHARE_WEIXIN = 10;
    /**
     * The bitmap and the image URL are the two image sources; an empty wxImageUrl means no URL.
     * With neither set, WeChat sends plain text and refreshDialog hides the preview.
     */
    private Bitmap wxBitmap = null;
    private String wxImageUrl = "";
    private String wxWebUrl = "";
    /**
     * Edge in pixels of the square WeChat thumbnail. It is used both for scaling and for the w and
     * h values of the thumbnail download request.
     */
    private int thumbSize = 60;
    
    /**
     * Per-target state. isLogined means the target is bound (for WeChat, installed and new
     * enough), and isSelected marks the target to share to; updateSelectedStatus keeps at most one
     * selected.
     */
    class Share {
        public int mShareID;
        public boolean isLogined;
        public ImageView mIcon;
        public ImageView mIconCh;
        public RelativeLayout mShareLayout;
        public boolean isSelected;
        
        public Share(int shareId, ImageView icon, ImageView iconCh, RelativeLayout shareLayout, boolean isLogined, boolean isSelected) {
            mShareID = shareId;
            this.isLogined = isLogined;
            mIcon = icon;
            mIconCh = iconCh;
            mShareLayout = shareLayout;
            this.isSelected = isSelected;
        }
    }

    private LinearLayout shareLayout;
    private TextView mTitle;
    private SparseArray<Share> mShares;

    /**
     * The activity is kept for resources, inflation, starting activities, broadcasts and access to
     * the application's account.
     */
    public ShareDialog(Activity context) {
        super(context, R.style.comment_send_dialog);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog);
        Console.d(TAG, "onCreate");
        init();
    }

    /**
     * Binds the dialog's views and builds the three target rows. Each row inflates the same
     * share_stub layout and finds btn_action and btn_ch inside it, but is not attached here;
     * sortShareActionView attaches the rows later.
     */
    private void init() {

        // Weibo client that schemeAuth passes to SsoHandler for Sina authorization.
        weibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://api.example/tv_api/loginSina");
        ralrebexToast = new RalrebexToast(activity);
        
        mTitle = (TextView) findViewById(R.id.tv_title);
        shareLayout = (LinearLayout)findViewById(R.id.linearlayout_share_mainlayout);
        
        rlSina = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.share_stub, null);
        ivSina = (ImageView)rlSina.findViewById(R.id.btn_action);
        ivSinaCh = (ImageView) rlSina.findViewById(R.id.btn_ch);
        
        rlTencent = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.share_stub, null);
        ivTencent = (ImageView) rlTencent.findViewById(R.id.btn_action);
        ivTencentCh = (ImageView) rlTencent.findViewById(R.id.btn_ch);
        
        rlWeixin = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.share_stub, null);
        ivWeiXin = (ImageView) rlWeixin.findViewById(R.id.btn_action);
        ivWeiXinCh = (ImageView) rlWeixin.findViewById(R.id.btn_ch);
        
        buttonCancel = (Button)findViewById(R.id.button_cancel);
        buttonShare = (Button)findViewById(R.id.button_share);
        etInput = (EditText) findViewById(R.id.edit_input);
        tvNumber = (TextView) findViewById(R.id.text_mark);
        ivBitmap = (ImageView) findViewById(R.id.imageview_bitmap);

        rlSina.setOnClickListener(this);
        rlTencent.setOnClickListener(this);
        rlWeixin.setOnClickListener(this);

        buttonCancel.setOnClickListener(this);
        buttonShare.setOnClickListener(this);
        
        // Only the share button's text color reacts here: the send color for any text, white for
        // an empty field.
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etInput.getText().toString().length() > 0) {
                    buttonShare.setTextColor(activity.getResources().getColor(R.color.dialog_send));
                } else {
                    buttonShare.setTextColor(activity.getResources().getColor(android.R.color.white));
                }
            }
        });
        
        initShares();
        resetIcon();
    }
    
    /**
     * Builds the targets only once. Insertion order does not matter, because SparseArray keeps
     * keys sorted, so valueAt walks Sina (1), Tencent (2), then WeChat (10).
     */
    private void initShares() {
        if (mShares == null) {
            Console.d(TAG, "init Shares");
            mShares = new SparseArray<Share>(4);
            Share sina = new Share(SHARE_SINA, ivSina, ivSinaCh, rlSina, getApplication().account.isSweiboCheck, false);
            Share tencent = new Share(SHARE_TENCENT, ivTencent, ivTencentCh, rlTencent, getApplication().account.isQweibocheck, false);
            Share weixin = new Share(SHARE_WEIXIN, ivWeiXin, ivWeiXinCh, rlWeixin, isWXExist() && isWXSupportAPI(), false);
            
            mShares.put(SHARE_WEIXIN, weixin);
            mShares.put(SHARE_SINA, sina);
            mShares.put(SHARE_TENCENT, tencent);
        }
    }
    
    /**
     * Redraws each row's check mark from isSelected, then re-reads the bound state from the
     * account flags or the WeChat checks. Changes made by the login and bind tasks or by
     * authResult therefore appear without rebuilding the targets.
     */
    private void resetIcon() {
        if (mShares != null) {
            for (int k = 0; k < mShares.size(); k++) {
                Share share = mShares.valueAt(k);
                share.mIconCh.setBackgroundResource(share.isSelected ? R.drawable.share_ch_ok : R.drawable.share_ch);
                switch (share.mShareID) {
                    case SHARE_SINA:
                        share.isLogined = getApplication().account.isSweiboCheck;
                        share.mIcon.setBackgroundResource(share.isLogined ? R.drawable.sina_binded : R.drawable.sina_unbind);
                        break;
                
                    case SHARE_TENCENT:
                        share.isLogined = getApplication().account.isQweibocheck;
                        share.mIcon.setBackgroundResource(share.isLogined ? R.drawable.tencent_binded : R.drawable.tencent_unbind);
                        break;
                        
                    case SHARE_WEIXIN:
                        share.isLogined = isWXExist() && isWXSupportAPI();
                        ivWeiXin.setBackgroundResource(share.isLogined ? R.drawable.weixin_binded : R.drawable.weixin_unbind);
                        break;
                }
            }
        }
    }
    
    /**
     * Keeps selection single: when the given share has just become selected, every other share is
     * deselected; deselecting changes nothing else. Example: with Sina selected, a tap on a bound
     * Tencent sets Tencent true and Sina false.
     */
    private void updateSelectedStatus(Share share) {
        if (share.isSelected) {
            for (int k = 0; k < mShares.size(); k++) {
                Share curShare = mShares.valueAt(k);
                if (!curShare.equals(share)) {
                    curShare.isSelected = false;
                }
            }
        }
    }
    
    private void clearSelectedStatus() {
        if (mShares != null) {
            for (int i = 0; i < mShares.size(); i++) {
                mShares.valueAt(i).isSelected = false;
            }
        }
    }

    /**
     * Fills the field before showing. Example: 200 characters are cut to the first 180 and the
     * counter shows the share_text label followed by 0; null passes straight to setText.
     */
    public void refreshDialog(String text) {
        if (text != null && text.length() > MAX_INPUT) {
            etInput.setText(text.substring(0, MAX_INPUT));
        } else {
            etInput.setText(text);
        }
        etInput.requestFocus();
        // Puts the cursor after the prefilled text so the user can keep typing at the end.
        etInput.setSelection(etInput.getText().length());
        // The filter is set after setText, so it also guards later edits, not just the text
        // trimmed above.
        etInput.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(MAX_INPUT)
        });
		// Keeps the remaining-character counter in step with each edit.
		etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvNumber.setText(activity.getString(R.string.share_text) + (MAX_INPUT - etInput.getText().length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvNumber.setText(activity.getString(R.string.share_text) + (MAX_INPUT - etInput.getText().length()));
        
        // Selections are cleared on each refresh, so a target chosen the last time is not reused
        // silently.
        clearSelectedStatus();
        resetIcon();
        // This only toggles the preview's visibility; no image is put into ivBitmap here.
        if (wxBitmap == null && wxImageUrl.equals("")){
            ivBitmap.setVisibility(View.INVISIBLE);
        } else {
            ivBitmap.setVisibility(View.VISIBLE);
        }
        
        sortShareActionView();
    }
    
    public void setTitle(String text) {
        mTitle.setText(text);
    }
    
    /**
     * Rebuilds the row with WeChat first, then bound targets, then the rest. removeAllViews
     * detaches every row, so the getParent checks add each row exactly once. Example: Tencent
     * bound and Sina not gives WeChat, Tencent, Sina.
     */
    private void sortShareActionView() {
        shareLayout.removeAllViews();
        int width = 0;
        int height = activity.getResources().getDimensionPixelSize(R.dimen.share_sub_heigh);
        // A zero width with weight 1 splits the row width evenly among the attached targets.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, height);
        
        p.weight = 1.0f;
        p.gravity=Gravity.TOP;
        p.setMargins(0, 10, 0, 0);
        
        // 将已授权的点在左侧
        // 先添加微信图标
        Share curShare = mShares.get(SHARE_WEIXIN);
        if (curShare.mShareLayout.getParent() == null) {
            shareLayout.addView(curShare.mShareLayout, p);
        }
        
        // 添加已授权的图标
        for (int k = 0; k < mShares.size(); k++) {
            Share share = mShares.valueAt(k);
            if (share.isLogined && share.mShareLayout.getParent() == null) {
                shareLayout.addView(share.mShareLayout, p);
            }
        }
        
        // 添加未授权的图标
        for (int i = 0; i < mShares.size(); i++) {
            Share share = mShares.valueAt(i);
            if (share.mShareLayout.getParent() == null) {
                shareLayout.addView(share.mShareLayout, p);
            }
        }
    }
    
    /**
     * @param b 分享用的Bitmap
     */
    public void setBitmap(Bitmap b) {
        wxBitmap = b;
    }
    
    /**
     * 输入图片的Url地址，分享时将图片下载分享出去
     */
    public void setUrl(String imageUrl){
        wxImageUrl = imageUrl;
        Console.d(TAG, "share wxImageUrl = " + wxImageUrl);
    }
    
    /**
     * 通过微信分享图片时设置对应的WebUrl
     */
    public void setWebUrl(String webUrl){
        wxWebUrl = webUrl;
    }

    /**
     * Starts authorization for an unbound target. The intent is chosen by login state (an empty
     * nickName means no user is logged in), but only the Tencent branch uses it; Sina goes through
     * SSO and AuthDialogListener.
     */
    private void schemeAuth(int type) {
        snsType = type;
        Intent intent = null;
        if (getApplication().account.nickName.equals("")) {
            // 未登录
            intent = new Intent(activity, WebViewLoginActivity.class);
        } else {
            // 已登录
            intent = new Intent(activity, BindWeiboActivity.class);
        }
        switch (type) {
            case SHARE_SINA:
                // 首先获取token
            	 ssoHandler = new SsoHandler(activity, weibo);
            	 ssoHandler.authorize(new AuthDialogListener());
                break;
            
            case SHARE_TENCENT:
                intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API
                        + "loginQ?" + URLHelper.KEY_COPYRIGHT_ID + "="
                        + URLHelper.COPYRIGHT_ID);
                // The result returns to the host activity with request code 1004. The host is
                // expected to pass it to authResult, which then refreshes the icons.
                activity.startActivityForResult(intent,
                        1004);
                break;

            default:
                break;
        }
    }

    // 用户绑定后，发送广播
    public void sendUserBindBroadcast(){
        Intent intent = new Intent();
        intent.setAction("action.user.binded");
        activity.sendBroadcast(intent);
    }
    
    // sina
    public void authResult(int requestCode, int resultCode, Intent data){
        if (snsType == SHARE_SINA) {
            if (null != ssoHandler) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } else {
            // 腾讯微博
            resetIcon();
        }
    }

    @Override
    public void onClick(View v) {
        Console.d(TAG, "onClick");
        if (v == rlSina) {
            commonClick(SHARE_SINA);
        } else if (v == rlTencent) {
            commonClick(SHARE_TENCENT);
        } else if (v == rlWeixin) {
            // Writes a usage log entry before a WeChat tap is handled.
            LogRecord.getInstance(getContext()).setLogData(getContext(), "52", "", "", "", "", "", "", "", "");
            commonClick(SHARE_WEIXIN);
        } else if (v == buttonShare) {
            shareAction();
        } else if (v == buttonCancel) {
            // Cancelling drops a pending URL image; wxBitmap and wxWebUrl are left as they are.
            wxImageUrl = "";
            // 关闭键盘
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (etInput != null) {
                imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
            }
            cancel();
        }
    }
    
    /**
     * WeChat cannot be authorized from here, so an unusable WeChat only shows an alert. Other
     * unbound targets start authorization, and a bound target toggles its selection and redraws.
     */
    private void commonClick(int type) {
        Share share = mShares.get(type);
        if ((SHARE_WEIXIN == type) && !share.isLogined) {
            ralrebexToast.showToast(activity.getString(R.string.weixin_alert));
        } else {
            if (!share.isLogined) {
                schemeAuth(type);
            } else {
                share.isSelected = !share.isSelected;
                updateSelectedStatus(share);
                resetIcon();
            }
        }
    }

    /**
     * Shares to the first selected target in key order. updateSelectedStatus keeps at most one
     * selected, so that is the only one. The method then hides the keyboard, closes the dialog and
     * returns. Empty text only shows a toast.
     */
    private void shareAction() {
        String text = etInput.getText().toString();
        if ("".equals(text)) {
            // 输入为空时提示输入内容
            ralrebexToast.showToast(activity.getString(R.string.ralrebex_input_none));
        } else {
            // 若该条微博正在发送则不执行
            if (canSendRequest) {
                canSendRequest = false;
                for (int k = 0; k < mShares.size(); k++) {
                    Share share = mShares.valueAt(k);
                    if (share.isSelected) {
                        // 判断是否为微信分享
                        if (share.mShareID == SHARE_WEIXIN) {
                            weixinShareAction();
                        } else {
                            // ShareRunnable takes a list of target IDs, but here it always gets
                            // exactly one.
                            ArrayList<Integer> list = new ArrayList<Integer>();
                            list.add(share.mShareID);
                            // hasImg is "1" only when a bitmap is set; a URL-only image still
                            // sends "0" while passing wxImageUrl.
                            String hasImg = "0";
                            if (wxBitmap != null) {
                                hasImg = "1";
                            }
                            new Thread(new ShareRunnable(activity, text, list, wxImageUrl, wxBitmap, hasImg, mHandler)).start();
                            // 分享之后清空图片数据
                            wxImageUrl = "";
                            wxBitmap = null;
                        }
                        
                        // Reset at once rather than when the thread finishes; mHandler resets it
                        // again when the result arrives.
                        canSendRequest = true;
                        // 关闭键盘
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (etInput != null) {
                            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                        }
                        cancel();
                        return;
                    }
                }
                
                // Reached only when no target is selected.
                ralrebexToast.showToast(activity.getString(R.string.share_nochoice));
                canSendRequest = true;
            }
        }
    }
    
    /**
     * 若分享时需要图片，调用该方法生成Bitmap
     * @param v 需要转化成图片的View
     */
    public void convertViewToBitmap(View v) {
        if (v != null) {
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();
            wxBitmap = v.getDrawingCache();
        }
    }

    /**
     * Receives ShareRunnable's results on the thread that created the dialog. 11 shows success; 12
     * names the failed target from msg.obj; 9999 offers to reauthorize the target in msg.obj.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    canSendRequest = true;
                    ralrebexToast
                            .showToast(activity.getString(R.string.share_sucsess));
                    break;
                case 12:
                    canSendRequest = true;
                    // msg.obj is parsed from its string form. Example: "2" gives the Tencent name
                    // followed by the share error text.
                    int share = Integer.parseInt(msg.obj.toString());
                    int res = 0;
                    switch (share) {
                        case SHARE_SINA:
                            res = R.string.weibo_sina;
                            break;
                        case SHARE_TENCENT:
                            res = R.string.weibo_tencent;
                            break;
                    }
                    ralrebexToast.showToast(activity.getString(res)
                            + activity.getString(R.string.share_error));
                    break;
                case 9999:
                    canSendRequest = true;
                    // The prompt's positive button calls schemeAuth for the same target. The
                    // dialog is shown only for Sina and Tencent.
                    final int type = Integer.parseInt(msg.obj.toString());
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getContext());
                    builder.setTitle("授权过期");
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("授权", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    schemeAuth(type);

                                }
                            });
                    switch (type) {
                        case SHARE_SINA:
                            builder.setMessage(R.string.sinaweibo_timeout);
                            builder.show();
                            break;
                        case SHARE_TENCENT:
                            builder.setMessage(R.string.tencentweibo_timeout);
                            builder.show();
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Casts the host's Application to reach the shared account object that resetIcon and the tasks
     * read and write.
     */
    private RalreBexApplication getApplication() {
        return (RalreBexApplication) activity.getApplication();
    }

    /**
     * Fields parsed from a successful login reply, copied into the account by
     * LoginWeiboTask.onPostExecute.
     */
    class LoginResponse {
        public String nickName;
        public String userId;
        public boolean isSweiboCheck;
        public boolean isQweibocheck;
        public boolean isQZonecheck;

    }

    /**
     * Used when no user is logged in and Sina authorization succeeds. It trades the Sina token for
     * an app login on a background thread and updates the account on the UI thread.
     */
    class LoginWeiboTask extends AsyncTask<String, Void, LoginResponse> {
        private static final String TAG = "LoginWeiboTask";

        @Override
        protected void onPreExecute() {

        }
        
        @Override
        protected LoginResponse doInBackground(String... params) {
            String token = params[0];
            LoginResponse lr = null;
            Console.d(TAG, "response token received");
            String ret = UserService.getService().loginWeibo(activity, "1",
                    token, null, null);
            if (ret != null) {
                Console.d(TAG, "login weibo ret" + ret);
                try {
                    // result-code "0" means success. Any flag value other than "0" counts as true.
                    // If a later getString throws, lr is dropped, so a cut-short reply is a failure.
                    JSONObject response = new JSONObject(ret).getJSONObject("Response");
                    if (response != null) {
                        String returnCode = response.getString("result-code");
                        if (returnCode != null && "0".equals(returnCode) /* 成功 */) {
                            lr = new LoginResponse();
                            lr.nickName = response.getString("nick_name");
                            lr.userId = response.getString("user_id");
                            String sw = response.getString("is_sweibo_check");
                            String qw = response.getString("is_qweibo_check");
                            String qz = response.getString("is_qzweibo_check");
                            if ("0".equals(sw)) {
                                lr.isSweiboCheck = false;
                            } else {
                                lr.isSweiboCheck = true;
                            }

                            if ("0".equals(qw)) {
                                lr.isQweibocheck = false;
                            } else {
                                lr.isQweibocheck = true;
                            }

                            if ("0".equals(qz)) {
                                lr.isQZonecheck = false;
                            } else {
                                lr.isQZonecheck = true;
                            }

                        }
                    }
                } catch (JSONException e) {
                	Console.printStackTrace(e);
                	lr = null;
                }

            }
            return lr;
        }

        @Override
        protected void onPostExecute(LoginResponse result) {
            // A non-null userId is needed to count as a login. On success the in-memory account,
            // URLHelper.USER_ID and stored preferences are updated before the icons are redrawn
            // and the broadcast is sent.
            if (result != null && result.userId != null) {
                Console.d(TAG, "user id " + result.userId);
                Account user = getApplication().account;
                user.userId = result.userId;
                user.nickName = result.nickName;
                user.isSweiboCheck = result.isSweiboCheck;
                user.isQweibocheck = result.isQweibocheck;
                user.isQZonecheck = result.isQZonecheck;
                URLHelper.USER_ID = user.userId;
                PreferenceUtil.getInstance(activity).putString("key_uid", user.userId);
                PreferenceUtil.getInstance(activity).putString("key_nickname", user.nickName);
                PreferenceUtil.getInstance(activity).putBoolean("key_is_sweibo_check", user.isSweiboCheck);
                PreferenceUtil.getInstance(activity).putBoolean("key_is_qweibo_check", user.isQweibocheck);
                PreferenceUtil.getInstance(activity).putBoolean("key_is_qzweibo_check", user.isQZonecheck);
                resetIcon();
                
                sendUserBindBroadcast();
            } else {
            	ralrebexToast.showToast("登录失败");
            }
        }
    }

    /**
     * Used when a user is already logged in. It returns the reply's result-code, or "" when there
     * is no reply or parsing fails, and both of those count as failure.
     */
    class BindWeiboTask extends AsyncTask<String, Void, String> {
        private static final String TAG = "BindWeiboTask";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String token = params[0];
            String lr = "";
            Console.d(TAG, "response token received");
            String ret = UserService.getService().bindWeibo(activity, "1",
                    token, null, null);
            if (ret != null) {
                Console.d(TAG, "bind weibo ret" + ret);
                try {
                    JSONObject response = new JSONObject(ret).getJSONObject("Response");
                    if (response != null) {
                        lr = response.getString("result-code");
                    }
                } catch (JSONException e) {
                	Console.printStackTrace(e);
                }

            }
            return lr;
        }

        @Override
        protected void onPostExecute(String result) {
            // Success only marks Sina bound, in the account, in preferences and in the Sina share;
            // no broadcast is sent here.
            if (result != null && "0".equals(result) /* 成功 */) {

                Account user = getApplication().account;
                user.isSweiboCheck = true;
                PreferenceUtil.getInstance(activity).putBoolean("key_is_sweibo_check", user.isSweiboCheck);
                Share sina = mShares.get(SHARE_SINA);
                sina.isLogined = user.isSweiboCheck;
                resetIcon();

            } else {
            	ralrebexToast.showToast("绑定新浪微博失败");
            }
        }
    }

    /**
     * Handles the result of the Sina SSO authorization. Only onComplete acts; error, cancel and
     * exception callbacks do nothing, so a failed attempt leaves the icons unchanged.
     */
    private class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            accessToken = new Oauth2AccessToken(token, expires_in);
            // Only a valid session proceeds. The empty-nickname check then picks login for a new
            // user or binding for an existing one.
            if (accessToken.isSessionValid()) {
                if (getApplication().account.nickName.equals("")) {
                    // 未登录
                    LoginWeiboTask task = new LoginWeiboTask();
                    task.execute(token);
                } else {
                    // 已登录
                    BindWeiboTask task = new BindWeiboTask();
                    task.execute(token);
                }

            }
        }

        @Override
        public void onError(WeiboDialogError e) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWeiboException(WeiboException e) {

        }

    }

    // 微信分享内容
    private void weixinShareAction() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(activity, WEIXIN_APPID);
            api.registerApp(WEIXIN_APPID);
        }

        final String text = etInput.getText().toString();

        if (wxBitmap == null && wxImageUrl.equals("")) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = text;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } else if (wxBitmap != null) {
            Bitmap bmp = wxBitmap;
            WXWebpageObject object = new WXWebpageObject();
            // With a bitmap, the shared link is always the fixed share_webpage string, and the
            // bitmap is used only as the thumbnail.
            object.webpageUrl = getContext().getResources().getString(R.string.share_webpage);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = object;

            // Scales to thumbSize on both sides, so an image that is not square is stretched.
            // Example: 480x320 becomes 60x60.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            msg.description = text;
            msg.title = text;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

            api.sendReq(req);
            wxBitmap = null;
        } else if (!"".equals(wxImageUrl)) {
            final String imageUrl = wxImageUrl;
            final String webUrl = wxWebUrl;
            // The download runs on its own thread so the network call stays off the UI thread. It
            // works on final copies of the text and URLs, so clearing the fields afterwards does
            // not affect it.
            Thread sendWXThread = new Thread() {
                public void run() {
                    WXWebpageObject webObj = new WXWebpageObject();
                    // An empty or null web URL falls back to the image URL as the link target.
                    if (webUrl != null && !"".equals(webUrl)) {
                        webObj.webpageUrl = webUrl;
                    } else {
                        webObj.webpageUrl = imageUrl;
                    }
                    Console.d(TAG, "webpageUrl= " + webObj.webpageUrl + ",wxImageUrl = " + imageUrl);

                    WXMediaMessage msg = new WXMediaMessage(webObj);

                    // 下载缩略图
                    try {
                        // The image URL is URL-encoded into a request for a thumbSize square.
                        // Example: with thumbSize 60 the query ends in w=60&h=60.
                        String tempUrl = "http://img.example/imgp/imgp?u=" + URLEncoder.encode(imageUrl, "UTF-8") + "&q=80&w=" + thumbSize + "&h=" + thumbSize;
                        InputStream in = new URL(tempUrl).openStream();
                        Bitmap tempBmp;
                        try {
                            tempBmp = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                        // A failed decode, or any exception caught below, only leaves out
                        // thumbData; the message is still sent.
                        if (tempBmp != null) {
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(tempBmp, thumbSize, thumbSize, true);
                            // createScaledBitmap can return the source when it is already the
                            // target size, so the source is recycled only when a new bitmap was
                            // made.
                            if (thumbBmp != tempBmp) {
                                tempBmp.recycle();
                            }
                            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                        }
                        
                    } catch (Exception e) {
                    	Console.printStackTrace(e);
                    }

                    msg.description = text;
                    msg.title = text;

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    api.sendReq(req);
                }
            };
            sendWXThread.start();
            // Cleared on the calling thread once the worker holds its own copies.
            wxImageUrl = "";
            wxWebUrl = "";
        }
    }

    // 判断是否安装了微信
    private boolean isWXExist() {
        boolean ret = false;
        try {
            if (api == null) {
                api = WXAPIFactory.createWXAPI(activity, WEIXIN_APPID);
                api.registerApp(WEIXIN_APPID);
            }
            ret = api.isWXAppInstalled();

        } catch (Exception e) {
            Console.printStackTrace(e);
        }

        return ret;
    }

    // 判断微信版本是否支持API调用
    private boolean isWXSupportAPI() {
        boolean ret = false;
        try {
            if (api == null) {
                api = WXAPIFactory.createWXAPI(activity, WEIXIN_APPID);
                api.registerApp(WEIXIN_APPID);
            }
            int wxSdkVersion = api.getWXAppSupportAPI();
            if (wxSdkVersion >= API_LEVEL) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception e) {
        	Console.printStackTrace(e);
        }

        return ret;
    }
}
