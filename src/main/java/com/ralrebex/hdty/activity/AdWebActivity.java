package com.ralrebex.hdty.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.AdvMessage;
import com.ralrebex.hdty.model.Advertising;
import com.ralrebex.hdty.model.EPGIdentify;
import com.ralrebex.hdty.model.EPGTV;

/**
 * The page of an ad. "intent_name_identify" holds an Advertising when "intent_name_adv_flag" is 1
 * (stream, favourites, identify history), otherwise the EPGIdentify of an identification that came
 * with an ad. Leaving an identify ad goes on to the main screen with the ad as a goods tag of the
 * identified column's stream; leaving any other ad just closes the page.
 */
public class AdWebActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "AdWebActivity";
	private WebView webView;
	private ImageButton buttonClose;
	private int flag;
	private Advertising adv;
	private EPGIdentify identify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adweb);
		findView();
		init();
		setListener();
	}

	@Override
	public void findView() {
		webView = (WebView) findViewById(R.id.webview_ad);
		buttonClose = (ImageButton) findViewById(R.id.imagebutton_adweb_close);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void init() {
		Intent intent = getIntent();
		flag = intent.getIntExtra("intent_name_adv_flag", 0);
		if (flag == 1) {
			adv = (Advertising) intent.getSerializableExtra("intent_name_identify");
		} else {
			identify = (EPGIdentify) intent.getSerializableExtra("intent_name_identify");
			adv = identify == null ? null : identify.adv;
		}
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		if (adv != null && adv.isValid()) {
			Console.d(TAG, "ad page " + adv.advLink);
			webView.loadUrl(adv.advLink);
		}
	}

	@Override
	public void setListener() {
		buttonClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imagebutton_adweb_close) {
			leave();
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			leave();
		}
	}

	/** An identify ad goes on to the identified column (type 2) or to the stream on show (type 1). */
	private void leave() {
		if (identify != null) {
			AdvMessage message = new AdvMessage();
			message.tagGoods = Advertising.changeAdvertisingToTVColumnInfoTag(adv);
			EPGTV tv = identify.list.isEmpty() ? null : identify.list.get(0);
			if (tv != null && tv.columns != null && !tv.columns.columns.isEmpty()) {
				message.type = AdvMessage.TYPE_COLUMN_ADV;
				message.columnId = tv.columns.columns.get(0).id;
			} else {
				message.type = AdvMessage.TYPE_ADV;
			}
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("intent_name_adv", message);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}
}
