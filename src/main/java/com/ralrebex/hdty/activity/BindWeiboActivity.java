/*
 * Shows a web authorization page in a WebView and records the resulting account binding. init
 * clears cookies, configures the WebView and loads the URL from the intent; without a URL it shows
 * a toast and finishes. When a finished page's URL contains "ralrebex:", the WebView is hidden and
 * BindWeiboTask parses the result code, type and tokens off the UI thread, calls
 * UserService.bindWeibo and checks the JSON reply. On success onPostExecute sets the matching
 * Account flag, saves it in preferences and finishes with result 3006. On failure it shows a toast
 * and finishes.
 */
package com.ralrebex.hdty.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.service.UserService;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.widget.RalrebexToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定微博Activity
 * 
 */
public class BindWeiboActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BindWeiboActivity";

    private ImageButton imageButtonBack;// 返回按钮
    private ImageButton imageButtonNext;// 下一步
    private ImageButton imageButtonRefresh;// 刷新
    private ImageButton imageButtonClose;// 关闭
    private ProgressBar progressBar;// 进度条
    private WebView webView;// webview
    private RalrebexToast toast;// 提示
    /**
     * linearLayout and relativeLayout are alternative button bars, and the "intent_name_from"
     * extra picks which one shows. btnBack and btnClose on the second bar act like the first bar's
     * back and close.
     */
    private LinearLayout linearLayout;
    private RelativeLayout relativeLayout;
    private ImageButton btnBack;
    private ImageButton btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bind_weibo);

        findView();
        setListener();
        init();
    }

    @Override
    public void findView() {
        imageButtonBack = (ImageButton) findViewById(R.id.imagebutton_bind_weibo_back);
        imageButtonNext = (ImageButton) findViewById(R.id.imagebutton_bind_weibo_next);
        imageButtonRefresh = (ImageButton) findViewById(R.id.imagebutton_bind_weibo_refresh);
        imageButtonClose = (ImageButton) findViewById(R.id.imagebutton_bind_weibo_close);
        progressBar = (ProgressBar) findViewById(R.id.progresspar_bind_weibo);
        webView = (WebView) findViewById(R.id.webview_bind_weibo);
        linearLayout = (LinearLayout) findViewById(R.id.linearlayout_bind_weibo);
        relativeLayout = (RelativeLayout) findViewById(R.id.relative_webview);
        btnBack = (ImageButton) findViewById(R.id.imagebutton_back);
        btnClose = (ImageButton) findViewById(R.id.imagebutton_close);

        // At this point the WebView has no history, so back and next start disabled;
        // onPageFinished refreshes them after each page.
        setButtonSate();
    }

    @Override
    public void setListener() {
        imageButtonBack.setOnClickListener(this);
        imageButtonNext.setOnClickListener(this);
        imageButtonRefresh.setOnClickListener(this);
        imageButtonClose.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    /**
     * Sets each button's enabled flag and drawable look from the WebView's back and forward
     * history.
     */
    public void setButtonSate() {
        if (webView.canGoBack()) {
            imageButtonBack.setEnabled(true);
            ImageUtil.makeMeEnable(imageButtonBack.getDrawable());
        } else {
            imageButtonBack.setEnabled(false);
            ImageUtil.makeMeDisable(imageButtonBack.getDrawable());
        }
        if (webView.canGoForward()) {
            imageButtonNext.setEnabled(true);
            ImageUtil.makeMeEnable(imageButtonNext.getDrawable());
        } else {
            imageButtonNext.setEnabled(false);
            ImageUtil.makeMeDisable(imageButtonNext.getDrawable());
        }
    }

    @Override
    public void init() {
        toast = new RalrebexToast(this);

        // WebView后退 前进 按钮状态
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // the callback URL carries the weibo tokens, so it is not logged
                Console.d(TAG, "onPageFinished url "
                        + (null != url && url.contains("ralrebex:") ? "ralrebex:" : url));
                setButtonSate();
                // A URL containing "ralrebex:" ends the authorization. The WebView is hidden and the
                // parameters are parsed off the UI thread.
                if (null != url && url.contains("ralrebex:")) {
                    webView.setVisibility(View.GONE);
                    BindWeiboTask bindWeiboTask = new BindWeiboTask();
                    bindWeiboTask.execute(url);
                }
            }
        };
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // All cookies are removed before the page loads, so the authorization page starts without
        // earlier session cookies.
        cookieManager.removeAllCookie();
        webView.setWebViewClient(webViewClient);
        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        // The WebView keeps neither passwords nor form data entered on the authorization page.
        set.setSavePassword(false);
        set.setSaveFormData(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The progress bar is hidden once loading reaches 100.
                if (progress == 100) {// 加载完成，进度条消失
                    if (null != progressBar && progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        String from = getIntent().getStringExtra("intent_name_from");
        // Only the extra's presence matters; its value is not read.
        if (null != from) {
            linearLayout.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);
        }
        String url = getIntent().getStringExtra("intent_url_weibo_bind");
        // A null or empty URL shows a toast and finishes.
        if (null != url && !"".equals(url)) {
            webView.requestFocus();
            webView.loadUrl(url);
        } else {
            toast.showToast("授权链接错误, 授权失败");
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity's own teardown.
        webView.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imagebutton_bind_weibo_close:
            finish();
            break;
        case R.id.imagebutton_bind_weibo_back:
            webView.goBack();
            break;
        case R.id.imagebutton_bind_weibo_next:
            webView.goForward();
            break;
        case R.id.imagebutton_bind_weibo_refresh:
            webView.reload();
            break;
        case R.id.imagebutton_close:
            finish();
            break;
        case R.id.imagebutton_back:
            webView.goBack();
            break;
        }
    }

    class BindWeiboTask extends AsyncTask<String, Void, Integer> {
        /**
         * Holds the parsed type: 1, 2 or 5 on success, and -1 for failure, which onPostExecute
         * checks.
         */
        int typeInt = -1;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... params) {
            String url = params[0];
            // Only the single character after the last "resultcode=" is read:
            // "...resultcode=0&type=1" gives "0". A non-digit or a missing code is reported as a
            // failure.
            int resultcodeInt;
            try {
                String resultcode = url.substring(url.lastIndexOf("resultcode=") + 11).charAt(0) + "";
                resultcodeInt = Integer.valueOf(resultcode).intValue();
            } catch (NumberFormatException e) {
                return -1;
            } catch (IndexOutOfBoundsException e) {
                return -1;
            }
            // A nonzero result code skips the binding call and returns the initial -1, so it
            // counts as a failure.
            if (resultcodeInt == 0) {
                // One character after the last "type=" is read. Types other than 1, 2 and 5 make
                // no call, leaving bindWeiboRet null and typeInt -1.
                String type = url.substring(url.lastIndexOf("type=") + 5).charAt(0) + "";
                String bindWeiboRet = null;
                typeInt = Integer.valueOf(type).intValue();
                if (typeInt == 1) {
                    // Type 1 sends everything after the last "weibo_token=" as the token.
                    bindWeiboRet = UserService.getService().bindWeibo(BindWeiboActivity.this,
                            type,
                            url.substring(url.lastIndexOf("weibo_token=") + 12), null, null);
                } else if (typeInt == 2) {
                    // Type 2 sends everything after the last "oauth_id=" as the id.
                    bindWeiboRet = UserService.getService().bindWeibo(BindWeiboActivity.this,
                            type, null,
                            null, url.substring(url.lastIndexOf("oauth_id=") + 9));
                } else if (typeInt == 5) {
                    // Type 5 splits the URL: "...weibo_token=abc&weibo_tokenSecret=xyz" gives
                    // token "abc" and secret "xyz".
                    bindWeiboRet = UserService.getService().bindWeibo(BindWeiboActivity.this, type,
                            url.substring(url.lastIndexOf("weibo_token=") + 12,
                                    url.lastIndexOf("&weibo_tokenSecret=")),
                            url.substring(url.lastIndexOf("weibo_tokenSecret=") + 18), null);
                }
                if (bindWeiboRet != null) {
                    Console.d("jxj:", "bind weibo ret" + bindWeiboRet);
                    try {
                        // Success needs a "Response" object whose "result-code" is exactly "0". A
                        // missing key makes org.json throw JSONException, which is also counted as
                        // a failure.
                        JSONObject jsonObject = new JSONObject(bindWeiboRet);
                        JSONObject responseObject = jsonObject.getJSONObject("Response");
                        if (responseObject != null) {
                            String code = responseObject.getString("result-code");
                            if (code == null || !"0".equals(code)) {
                                typeInt = -1;
                            }
                        } else {
                            typeInt = -1;
                        }
                    } catch (JSONException e) {
                        typeInt = -1;
                    }
                } else {
                    typeInt = -1;
                }
            }
            // Returns 1, 2 or 5 only when the server accepted the binding, and -1 otherwise.
            return typeInt;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Console.d("jxj:", "绑定 result " + result);
            // The failure path finishes without setting a result code.
            if (result == -1) {
                toast.showToast("绑定失败");
                finish();
            } else {
                RalreBexApplication application = (RalreBexApplication) getApplication();
                Account account = application.account;
                // Each type sets its own Account flag and saves it under its own preference key,
                // so other bindings stay untouched.
                if (result == 1) {// 更新新浪微博的绑定状态
                    account.isSweiboCheck = true;
                    PreferenceUtil.getInstance(getActivity()).putBoolean(
                            "key_is_sweibo_check", account.isSweiboCheck);
                } else if (result == 2) {// 更新腾讯微博的绑定状态
                    account.isQweibocheck = true;
                    PreferenceUtil.getInstance(getActivity()).putBoolean(
                            "key_is_qweibo_check", account.isQweibocheck);
                } else if (result == 5) {// 更新腾讯空间的绑定状态
                    account.isQZonecheck = true;
                    PreferenceUtil.getInstance(getActivity()).putBoolean(
                            "key_is_qzweibo_check", account.isQZonecheck);
                }
                // 3006 is set only on this success path, so the calling activity can tell success
                // apart from failure.
                setResult(3006);
                finish();
            }
        }
    }
}
