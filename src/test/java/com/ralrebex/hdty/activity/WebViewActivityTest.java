/*
 * Exercises the in-app browser and the ad page through the Intents their callers build, with
 * ShadowWebView recording loads. WebViewActivity is checked for loading links itself, for
 * finishing on its close scheme, and for handing a mall notice back to MainActivity. AdWebActivity
 * is checked for two cases. Opened from an identify result, it sends a column ad message to
 * MainActivity on back; opened from the stream, it closes with nothing started.
 */
package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.AdvMessage;
import com.ralrebex.hdty.model.Advertising;
import com.ralrebex.hdty.model.EPGColumn;
import com.ralrebex.hdty.model.EPGIdentify;
import com.ralrebex.hdty.model.EPGTV;
import com.ralrebex.hdty.model.SysMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser and the ad page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends ContentTestSupport {

	@Test
	public void linksLoadOnceAndCloseSchemeCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra("intent_url", "http://m.letv.vendor.example/vplay/1000.html");
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView web = activity.findViewById(R.id.webview_webview);
		ShadowWebView shadow = shadowOf(web);
		// The intent_url extra is loaded as the activity starts.
		assertEquals("http://m.letv.vendor.example/vplay/1000.html", shadow.getLastLoadedUrl());

		// A link the page follows is loaded by the activity itself, not a second time by the WebView.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://m.letv.vendor.example/vplay/1001.html"));
		assertEquals("http://m.letv.vendor.example/vplay/1001.html", shadow.getLastLoadedUrl());

		// A finished page on the close scheme is enough to finish the activity.
		shadow.getWebViewClient().onPageFinished(web, "ralrebex://close");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mallPageHandsItsNoticeBackToTheMainScreen() {
		SysMessage notice = new SysMessage();
		notice.noticeId = "9001";
		// As AlarmService's mall notification opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra("intent_url", "http://mall.vendor.example/score?user_id=1");
		intent.putExtra("url_from_type", 4);
		// url_from_type 4 together with a SysMessage under key marks the mall case, whose close
		// hands the notice on.
		intent.putExtra("key", notice);
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

		activity.findViewById(R.id.imagebutton_webview_close).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// MainActivity gets the same notice back under key, and the browser finishes.
		assertEquals("9001", ((SysMessage) started.getSerializableExtra("key")).noticeId);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void identifyAdLeadsToTheColumnWithTheAdInItsStream() {
		EPGIdentify identify = new EPGIdentify();
		identify.adv = new Advertising();
		identify.adv.name = "球衣特卖";
		identify.adv.advLink = "http://ad.vendor.example/jersey";
		EPGTV tv = new EPGTV();
		EPGColumn column = new EPGColumn();
		column.id = "101";
		tv.columns.columns.add(column);
		// One TV holding one column with id 101; the ad message takes its column id from this
		// entry.
		identify.list.add(tv);
		// As the identify screens open it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdWebActivity.class);
		intent.putExtra("intent_name_identify", identify);
		AdWebActivity activity = Robolectric.buildActivity(AdWebActivity.class, intent).setup().get();
		// The ad link itself loads first, not a column page.
		assertEquals("http://ad.vendor.example/jersey", shadowOf((WebView) activity.findViewById(R.id.webview_ad)).getLastLoadedUrl());

		// Back from an identify ad starts MainActivity with an AdvMessage under intent_name_adv
		// instead of just leaving.
		activity.onBackPressed();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		AdvMessage message = (AdvMessage) started.getSerializableExtra("intent_name_adv");
		assertEquals(AdvMessage.TYPE_COLUMN_ADV, message.type);
		assertEquals("101", message.columnId);
		assertEquals("球衣特卖", message.tagGoods.name);
		// The goods entry carries the ad's name and type 2.
		assertEquals(2, message.tagGoods.type);
	}

	@Test
	public void streamAdJustCloses() {
		Advertising adv = new Advertising();
		adv.advLink = "http://ad.vendor.example/shoes";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdWebActivity.class);
		intent.putExtra("intent_name_adv_flag", 1);
		// Flag 1 marks a stream ad, and the extra under intent_name_identify is then an
		// Advertising, not an EPGIdentify.
		intent.putExtra("intent_name_identify", adv);
		AdWebActivity activity = Robolectric.buildActivity(AdWebActivity.class, intent).setup().get();
		assertEquals("http://ad.vendor.example/shoes", shadowOf((WebView) activity.findViewById(R.id.webview_ad)).getLastLoadedUrl());

		activity.findViewById(R.id.imagebutton_adweb_close).performClick();
		// Closing starts nothing; the page only finishes.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}
}
