/*
 * Drives the login screen and WebViewLoginActivity under Robolectric against a server started by
 * StubServer.startProxy before each test and stopped after it. Each test then checks that the
 * app's account object, URLHelper.USER_ID, stored preferences and AccountApi's record for the user
 * all agree. A web login is played out in four steps: read the URL the WebView was told to load,
 * post its form with signInOnPage, pass the returned redirect URL to the WebView client's
 * onPageFinished, and wait for the activity to finish. Result code 3001 marks a successful sign-in
 * in every test.
 */
package com.ralrebex.hdty.account;

import static com.ralrebex.hdty.account.ETestSupport.app;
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
import com.ralrebex.hdty.activity.LoginActivity;
import com.ralrebex.hdty.activity.WebViewLoginActivity;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.URLHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.AccountApi;
import stubserver.StubServer;

/** Sign-in by Sina SSO and by the QQ web login page, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Set in setUp and stopped in tearDown, so each test gets its own server.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
	}

	@After
	public void tearDown() {
		server.stop();
		// USER_ID is a static field, so it is reset here; otherwise a later test could start with
		// this test's user id.
		URLHelper.USER_ID = "";
	}

	@Test
	public void sinaSsoSignsInAndReturns3001() throws Exception {
		// setup() runs create, start and resume, so the login buttons exist and can be clicked.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		login.findViewById(R.id.login_sina).performClick();
		// The reply arrives in the background, so waitUntil keeps idling the main looper until the
		// activity finishes itself.
		waitUntil(login::isFinishing);

		assertEquals(3001, shadowOf(login).getResultCode());
		// The user id is whatever the server gave out, so the expected nick name is read back from
		// the server's record for that id.
		String uid = app().account.userId;
		JSONObject account = AccountApi.account(uid);
		assertEquals(account.getString("nick_name"), app().account.nickName);
		assertTrue(app().account.isSweiboCheck);
		// The server keeps the flag as the string "1", while the app keeps a boolean.
		assertEquals("1", account.getString("is_sweibo_check"));
		assertEquals(uid, URLHelper.USER_ID);
		assertEquals(uid, PreferenceUtil.getInstance(login).getString("key_uid", ""));
	}

	@Test
	public void qqWebLoginHandsBackTheUser() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_qq).performClick();
		// The QQ button starts the web login for a result. The intent it started is reused to
		// build the web activity and later to deliver the result back.
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(WebViewLoginActivity.class.getName(), started.intent.getComponent().getClassName());

		WebViewLoginActivity web = Robolectric.buildActivity(WebViewLoginActivity.class, started.intent).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.webview_login);
		String page = shadowOf(webView).getLastLoadedUrl();
		assertEquals(URLHelper.HOST_TV_API + "loginQ?copyRightId=29", page);
		// Robolectric's WebView fetches nothing, so the redirect target is handed to
		// onPageFinished as if the page had navigated there.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, signInOnPage(page, "老王"));
		waitUntil(web::isFinishing);

		assertEquals(3001, shadowOf(web).getResultCode());
		assertEquals("老王", app().account.nickName);
		assertTrue(app().account.isQweibocheck);
		// A QQ login must leave the Sina flag unset.
		assertFalse(app().account.isSweiboCheck);
		assertEquals("老王", AccountApi.account(app().account.userId).getString("nick_name"));
		// The login screen hears 3001 and closes as logged in.
		shadowOf(login).receiveResult(started.intent, 3001, null);
		// receiveResult calls onActivityResult at once, so the login screen is already finishing
		// here and passes on the same 3001.
		assertTrue(login.isFinishing());
		assertEquals(3001, shadowOf(login).getResultCode());
	}

	@Test
	public void refusedWebLoginKeepsTheGuest() throws Exception {
		// Opens the web login directly through the intent_url_weibo_bind extra, this time on the
		// loginQQ page.
		Intent intent = new Intent().putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQQ?copyRightId=29");
		WebViewLoginActivity web = Robolectric.buildActivity(WebViewLoginActivity.class, intent).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.webview_login);

		// An empty name makes the page refuse the login.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, signInOnPage(shadowOf(webView).getLastLoadedUrl(), ""));
		waitUntil(web::isFinishing);

		assertEquals("登录失败", toast());
		// A refused login leaves the user id as the empty string, not null.
		assertEquals("", app().account.userId);
		assertFalse(app().account.isWeiboBind());
	}

	@Test
	public void sameQqAccountLogsIntoTheSameUser() throws Exception {
		// Logs in twice with the same name and clears the signed-in id in between; the server must
		// hand back the same user id both times.
		String first = loginOnPage("loginQQ", "小李");
		app().account.userId = "";
		URLHelper.USER_ID = "";
		assertEquals(first, loginOnPage("loginQQ", "小李"));
		// A loginQQ sign-in sets isQZonecheck, while the loginQ page test above checks
		// isQweibocheck.
		assertTrue(app().account.isQZonecheck);
	}

	private String loginOnPage(String page, String name) throws Exception {
		Intent intent = new Intent().putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + page + "?copyRightId=29");
		WebViewLoginActivity web = Robolectric.buildActivity(WebViewLoginActivity.class, intent).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.webview_login);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, signInOnPage(shadowOf(webView).getLastLoadedUrl(), name));
		waitUntil(web::isFinishing);
		assertEquals(3001, shadowOf(web).getResultCode());
		return app().account.userId;
	}
}
