/*
 * Tests PlayEverydayActivity, the web page it loads and the JavaScript bridge it registers as
 * AndroidSportsGo, with a StubServer proxy per test and the account signed in as u1. Bridge
 * methods are invoked by reflection from a separate thread, as page script would call them. The
 * test then idles the main looper until the dialog the bridge posts appears. With isSweiboCheck
 * true the page loads at once; left unset, the activity shows a login first and builds the page
 * only after sign-in.
 */
package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.util.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Play every day, its page and bridge, and the login it asks for first. */
@RunWith(RobolectricTestRunner.class)
public class PlayEverydayTest {
	private StubServer server;
	private RalreBexApplication app;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
		app = (RalreBexApplication) RuntimeEnvironment.getApplication();
		// Both the account and the static URLHelper.USER_ID are set because the loaded URL carries
		// USER_ID as user_id; tearDown clears USER_ID so it does not leak into other tests.
		app.account.userId = "u1";
		URLHelper.USER_ID = "u1";
	}

	@After
	public void tearDown() {
		server.stop();
		URLHelper.USER_ID = "";
	}

	/**
	 * Runs pending main-looper tasks and sleeps 20 ms for up to 500 rounds, then fails naming the
	 * condition if it still does not hold.
	 */
	private static void waitFor(String what, java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		if (!done.getAsBoolean()) throw new AssertionError("timed out waiting for " + what);
	}

	@Test
	public void thePageAsksForTheRuleThroughTheBridge() throws Exception {
		app.account.isSweiboCheck = true;
		PlayEverydayActivity activity = Robolectric.buildActivity(PlayEverydayActivity.class).setup().get();
		WebView page = (WebView) activity.findViewById(R.id.wv_play);
		assertEquals(URLHelper.HOST_PLAY_EVERYDAY + "?user_id=u1&copyRightId=29", shadowOf(page).getLastLoadedUrl());

		// The page calls the bridge on its own thread.
		Object bridge = shadowOf(page).getJavascriptInterface("AndroidSportsGo");
		Thread js = new Thread(() -> {
			try {
				java.lang.reflect.Method rule = bridge.getClass().getMethod("showActivityRule", String.class);
				// getMethod finds only public methods, but invoke still needs setAccessible when
				// the bridge's class itself is not public.
				rule.setAccessible(true);
				rule.invoke(bridge, "{\"activityId\":\"601\"}");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		js.start();
		// join makes the bridge call finish first, so whatever it posted is already queued when
		// polling starts.
		js.join();
		waitFor("the rule dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("每天20道题，答对一题得1个饼，连续答对有额外奖励。", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		// Showing the rule pauses the page's timer through a javascript: URL; dismissing it
		// resumes the timer once the looper runs the dismiss handling.
		assertEquals("javascript:DailyAnswer.webApi.pauseTimer()", shadowOf(page).getLastLoadedUrl());
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:DailyAnswer.webApi.resumeTimer()", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void withoutABoundWeiboTheLoginComesFirstThenThePage() throws Exception {
		PlayEverydayActivity activity = Robolectric.buildActivity(PlayEverydayActivity.class).setup().get();
		// Without isSweiboCheck the layout has only the login button and no web view.
		assertNull(activity.findViewById(R.id.wv_play));
		assertNotNull(activity.findViewById(R.id.login_sina));

		// Sina sign-in (the SDK stand-in's local account, then the server's login) builds the page.
		activity.findViewById(R.id.login_sina).performClick();
		// Sign-in goes through the server, so the page appears only after polling, and its URL
		// uses whatever userId the login left on the account rather than u1.
		waitFor("the page after the login", () -> activity.findViewById(R.id.wv_play) != null);
		WebView page = (WebView) activity.findViewById(R.id.wv_play);
		assertEquals(URLHelper.HOST_PLAY_EVERYDAY + "?user_id=" + app.account.userId + "&copyRightId=29",
				shadowOf(page).getLastLoadedUrl());
		assertEquals(true, app.account.isWeiboBind());
		// Any one broadcast with action.user.binded is enough; the loop ORs the match over all
		// broadcasts sent.
		boolean announced = false;
		for (android.content.Intent i : shadowOf(app).getBroadcastIntents()) {
			announced |= "action.user.binded".equals(i.getAction());
		}
		assertEquals(true, announced);
	}

	@Test
	@org.robolectric.annotation.Config(shadows = { stubserver.RealTabHost.ParentOfTabs.class, stubserver.RealTabHost.NoSandbox.class })
	public void thePageSharesItsQuestionFromThePlayTab() throws Exception {
		app.account.isSweiboCheck = true;
		PlayAndChatActivity tab = Robolectric.buildActivity(PlayAndChatActivity.class).setup().get();
		// The play page sits inside the tab activity's current page; its bridge's shareToAsk opens
		// a dialog titled share_ask with the question's content in the input.
		WebView page = (WebView) tab.getCurrentPage().findViewById(R.id.wv_play);
		Object bridge = shadowOf(page).getJavascriptInterface("AndroidSportsGo");
		Thread js = new Thread(() -> {
			try {
				bridge.getClass().getMethod("shareToAsk", String.class).invoke(bridge,
						"{\"content\":\"这题怎么答？\",\"img\":\"\",\"link\":\"http://tvapi.vendor.example/q/1\"}");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		js.start();
		js.join();
		waitFor("the share dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.share_ask), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("这题怎么答？", ((TextView) dialog.findViewById(R.id.edit_input)).getText().toString());
		dialog.dismiss();
	}
}
