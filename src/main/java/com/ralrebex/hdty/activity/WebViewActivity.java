/*
 * Shows a web page from the launch intent's URL in a WebView with JavaScript and DOM storage on
 * and all cookies cleared, and logs each page load with action "20". The back and forward buttons
 * follow the WebView's history and are updated after every finished page. A page that finishes at
 * NOT_LOGIN_365 opens WebViewLoginActivity and ends this screen, and one that finishes at CLOSE
 * just ends it. The close button and the back key share one exit path: the goods entry logs action
 * "4" with the id, the mall entry reopens MainActivity, and then the page is blanked and the
 * activity finished. Downloads are handed to whatever app views the URL.
 */
package com.ralrebex.hdty.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.util.LogRecord;

import java.io.Serializable;

/** 
 * A miniature web browser.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener{
	private static String TAG = "WebViewActivity";
	/**返回的前一个界面*/
	public static final int URL_FROM_GOODS = 0x01;
	public static final int URL_FROM_MALL = 0x04;
	/**返回按钮*/
	private ImageButton imageButtonBack;
	/**下一页按钮*/
	private ImageButton imageButtonNext;
	/**刷新按钮*/
	private ImageButton imageButtonRefresh;
	/**关闭按钮*/
	private ImageButton imageButtonClose;
	/**进度条*/
	private ProgressBar progressBar;
	/**webView*/
	private WebView webView;
	/**目标URL*/
	private String url;
	/**从那个界面进入*/
	private int fromType = 0;
	/**商品ID*/
	private String id = "";
	/**是否需要标题*/
	private boolean needTitle;
	private LinearLayout mTitle;
	private static final String NOT_LOGIN_365 = "ralrebex://go365_authresult?resultcode=1";
	private static final String CLOSE = "ralrebex://close";
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		findView();
		init();
		setListener();
	}

	@Override
	public void findView() {
		imageButtonBack = (ImageButton) findViewById(R.id.imagebutton_webview_back);
		imageButtonNext = (ImageButton) findViewById(R.id.imagebutton_webview_next);
		imageButtonRefresh = (ImageButton) findViewById(R.id.imagebutton_webview_refresh);
		imageButtonClose = (ImageButton) findViewById(R.id.imagebutton_webview_close);
		progressBar = (ProgressBar) findViewById(R.id.progresspar_webview);
		webView = (WebView) findViewById(R.id.webview_webview);
		mTitle = (LinearLayout) findViewById(R.id.linearlayout_webview);
		// Runs before any page has loaded, so both history buttons start disabled and greyed out.
		setButtonSate();
	}

	@Override
	public void setListener() {
		imageButtonBack.setOnClickListener(this);
		imageButtonNext.setOnClickListener(this);
		imageButtonRefresh.setOnClickListener(this);
		imageButtonClose.setOnClickListener(this);
		
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		url = intent.getStringExtra("intent_url");
		fromType = intent.getIntExtra("url_from_type", 0);
		id = intent.getStringExtra("url_from_type_id");
		// A missing flag defaults to true and shows the title bar.
		needTitle = intent.getExtras().getBoolean("webview_need_title",true);
		if(needTitle){
			mTitle.setVisibility(View.VISIBLE);
		}else{
			mTitle.setVisibility(View.GONE);
		}
		// Settings and clients are set before the first load, so that page already gets JavaScript
		// and the progress and finish callbacks.
		webViewSetting(); 
		loadUrl();
	}
	
	public void setButtonSate(){
		if(webView.canGoBack()){
			imageButtonBack.setEnabled(true);
			ImageUtil.makeMeEnable(imageButtonBack.getDrawable());
		}else{
			imageButtonBack.setEnabled(false);
			ImageUtil.makeMeDisable(imageButtonBack.getDrawable());
		}
		if(webView.canGoForward()){
			imageButtonNext.setEnabled(true);
			ImageUtil.makeMeEnable(imageButtonNext.getDrawable());
		}else{
			imageButtonNext.setEnabled(false);
			ImageUtil.makeMeDisable(imageButtonNext.getDrawable());
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void webViewSetting(){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setDomStorageEnabled(true); 
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// CookieManager is shared across the process, so this clears every WebView cookie in the
		// app each time this screen opens.
		cookieManager.removeAllCookie();
		webView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				// The bar shows the progress below 100 and is hidden at 100.
				progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
			};

		});
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link followed inside the page is logged with action "20" and its URL, like
				// the first load in loadUrl.
				Console.d(TAG, "url " + url);
				LogRecord.getInstance(getActivity()).setLogData(getActivity(), "20", "", "", "", "", "", "", "", url);
				view.loadUrl(url);
				// The page is loaded just above, so the WebView must not load it a second time.
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Checked after the page finishes, against the whole URL.
				if(url!=null && NOT_LOGIN_365.equals(url))
				{
					Intent intent = new Intent(WebViewActivity.this, WebViewLoginActivity.class);
					startActivity(intent);
					finish();
				}
				if(CLOSE.equals(url)){
					finish();
				}
				// These still run after finish(), so the buttons are updated even on a closing
				// screen.
				super.onPageFinished(view, url);
				setButtonSate();
			}
			
		});
		webView.setDownloadListener(new MyWebViewDownLoadListener());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}
	
	private void loadUrl(){
		// A load that the app starts with loadUrl does not pass through shouldOverrideUrlLoading,
		// so the first URL is logged here, off the UI thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				LogRecord.getInstance(getActivity()).setLogData(getActivity(), "20", "", "", "", "", "", "", "", url);
			}
		}).start();
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imagebutton_webview_back:
			webView.goBack();
			break;
		case R.id.imagebutton_webview_close:
			switch(fromType){
			case URL_FROM_GOODS:
				// The goods exit logs action "4" with the item id only when the id is not empty.
				if(!"".equals(id)){
					LogRecord.getInstance(this).setLogData(this, "4", "", "", "", "", "", "2", "", id);
				}
				break;
			case URL_FROM_MALL:
				openMainActivity();
				break;
			}
			// The blank page replaces the current one before finishing, so its scripts and media
			// stop.
			webView.loadUrl("about:blank");
			finish();
			break;
		case R.id.imagebutton_webview_next:
			webView.goForward();
			break;
		case R.id.imagebutton_webview_refresh:
			webView.reload();
			
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		switch(fromType){
		case URL_FROM_GOODS:
			if(!"".equals(id)){
				LogRecord.getInstance(this).setLogData(this, "4", "", "", "", "", "", "2", "", id);
			}
			break;
		case URL_FROM_MALL:
			openMainActivity();
			break;
		}
		webView.loadUrl("about:blank");
		finish();
		super.onBackPressed();
	}
	/**
	 * 返回主页面
	 */
	private void openMainActivity() {
		// MainActivity is started with the same "key" extra this screen received, or null if it
		// had none, and this screen still finishes afterwards.
		Intent intent = getIntent();
		// AlarmService puts the notice (a SysMessage) under "key", and MainActivity reads it back
		// as a Serializable.
		Serializable key = intent.getSerializableExtra("key");
		Intent MainIntent = new Intent(this, MainActivity.class);
		MainIntent.putExtra("key", key);
		startActivity(MainIntent);
	}
	private class MyWebViewDownLoadListener implements DownloadListener {
		/**
		 * Logs the download details, then hands the URL to an app that handles ACTION_VIEW;
		 * nothing is downloaded in this WebView.
		 */
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype, long contentLength) {
			Console.i("tag", "url=" + url);
			Console.i("tag", "userAgent=" + userAgent);
			Console.i("tag", "contentDisposition=" + contentDisposition);
			Console.i("tag", "mimetype=" + mimetype);
			Console.i("tag", "contentLength=" + contentLength);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
