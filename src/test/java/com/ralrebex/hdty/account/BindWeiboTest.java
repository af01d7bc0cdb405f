/*
 * Robolectric tests of binding a web sign-in account to the signed-in user through
 * BindWeiboActivity, against StubServer's proxy. bindAs opens the bind page, calls onPageFinished
 * by hand with the URL that signInOnPage returns, and waits until the activity finishes. The first
 * test then checks the result code, the account flag in the app, the stored preference and the
 * server's record. The second test first signs the same name in through WebViewLoginActivity, so
 * that account already has an owner; a later bind by another user is refused with a toast and no
 * flag is set.
 */
package com.ralrebex.hdty.account;

import static com.ralrebex.hdty.account.ETestSupport.app;
import static com.ralrebex.hdty.account.ETestSupport.signIn;
import static com.ralrebex.hdty.account.ETestSupport.signInOnPage;
import static com.ralrebex.hdty.account.ETestSupport.toast;
import static com.ralrebex.hdty.account.ETestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.BindWeiboActivity;
import com.ralrebex.hdty.activity.WebViewLoginActivity;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountApi;
import stubserver.StubServer;

/** Binding a Tencent Weibo account to the signed-in user through the web page. */
@RunWith(RobolectricTestRunner.class)
public class BindWeiboTest {
	/**
	 * The same page and the same extra key serve both WebViewLoginActivity and BindWeiboActivity.
	 */
	private static final String PAGE = URLHelper.HOST_TV_API + "loginQ?copyRightId=29";
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
	}

	@After
	public void tearDown() {
		server.stop();
		URLHelper.USER_ID = "";
	}

	/** Opens the bind page as InviteActivity and MainActivity do and signs in on it as the given name. */
	private BindWeiboActivity bindAs(String name) throws Exception {
		Intent intent = new Intent().putExtra("intent_url_weibo_bind", PAGE);
		BindWeiboActivity bind = Robolectric.buildActivity(BindWeiboActivity.class, intent).setup().get();
		WebView webView = (WebView) bind.findViewById(R.id.webview_bind_weibo);
		// The activity loads the URL from the extra unchanged.
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		// Robolectric's WebView loads no pages, so the client's onPageFinished is called directly
		// with the URL of the signed-in page.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, signInOnPage(PAGE, name));
		// The bind ends by finishing the activity, so the test waits for that before reading any
		// result.
		waitUntil(bind::isFinishing);
		return bind;
	}

	@Test
	public void bindsTencentToTheUser() throws Exception {
		signIn("100001", "体育迷", true, false);
		BindWeiboActivity bind = bindAs("阿强");

		// The result code the activity returns after a successful bind.
		assertEquals(3006, shadowOf(bind).getResultCode());
		assertTrue(app().account.isQweibocheck);
		assertTrue(PreferenceUtil.getInstance(bind).getBoolean("key_is_qweibo_check", false));
		assertEquals("1", AccountApi.account("100001").getString("is_qweibo_check"));
	}

	@Test
	public void accountOfAnotherUserIsRefused() throws Exception {
		// 阿强 signs in with this QQ account first and so owns it.
		Intent login = new Intent().putExtra("intent_url_weibo_bind", PAGE);
		WebViewLoginActivity web = Robolectric.buildActivity(WebViewLoginActivity.class, login).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.webview_login);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, signInOnPage(PAGE, "阿强"));
		// Waiting for this sign-in to finish makes sure the account has an owner before the bind
		// is tried.
		waitUntil(web::isFinishing);

		signIn("100001", "体育迷", true, false);
		BindWeiboActivity bind = bindAs("阿强");

		assertEquals("绑定失败", toast());
		// A refused bind changes neither the flag in the app nor is_qweibo_check on the server.
		assertFalse(app().account.isQweibocheck);
		assertEquals("0", AccountApi.account("100001").getString("is_qweibo_check"));
	}
}
