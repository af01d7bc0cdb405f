/*
 * Builds TabActivity and pushes its application's Waiter into the idle state through reflection:
 * lastUsed is set 61 s in the past, and forceInterrupt wakes the Waiter so its next pass sees the
 * gap. The test then waits in real time for screenMode to become "1", idles the main looper so the
 * dimming runs, and checks the slower intervals and the lowered brightness. onUserInteraction must
 * put all of them back. A second test stores an account through PreferenceUtil and calls onCreate
 * again to check what the application loads.
 */
package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stubserver.RealTabHost;
import stubserver.StubServer;

/** After the idle period the Waiter dims the screen and slows the polls; a touch restores both. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.ParentOfTabs.class,
		RealTabHost.NoSandbox.class })
public class IdleDimTest {
	private StubServer server;
	// Kept so tearDown can finish the activity. It stays null in the test that builds none.
	private ActivityController<TabActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
	}

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
		server.stop();
		// USER_ID is static, and the second test sets it through onCreate, so it is cleared for
		// the tests that follow.
		com.ralrebex.hdty.util.URLHelper.USER_ID = "";
	}

	@Test
	public void idleDimsAndTouchRestores() throws Exception {
		controller = Robolectric.buildActivity(TabActivity.class).setup();
		TabActivity tab = controller.get();
		// 5000 ms is the active polling interval that the dimmed mode must replace and a touch
		// must restore.
		assertEquals(5000L, tab.application.sysMsgIntervalTime);

		// The last touch was 61 s ago; wake the Waiter so its next pass sees it.
		Field field = tab.application.getClass().getDeclaredField("waiter");
		field.setAccessible(true);
		Object waiter = field.get(tab.application);
		Field lastUsed = waiter.getClass().getDeclaredField("lastUsed");
		lastUsed.setAccessible(true);
		// 61 s back lies past the idle period, so the Waiter's next check treats the app as idle.
		lastUsed.setLong(waiter, System.currentTimeMillis() - 61000L);
		Method interrupt = waiter.getClass().getDeclaredMethod("forceInterrupt");
		interrupt.setAccessible(true);
		interrupt.invoke(waiter);

		// The Waiter works off the main thread, so the test sleeps in 100 ms steps, up to 100 of
		// them (about 10 s), until screenMode turns "1".
		for (int i = 0; i < 100 && !"1".equals(tab.application.screenMode); i++) Thread.sleep(100);
		// The Waiter posts the dimming right after switching the mode.
		Thread.sleep(200);
		// Runs the dimming the Waiter posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", tab.application.screenMode);
		assertEquals(60000L, tab.application.sysMsgIntervalTime);
		assertEquals(60000L, tab.application.liveStreamIntervalTime);
		// The page shown (Home) asked; the tab screen's window is the one on screen.
		assertEquals(0.039f, tab.getWindow().getAttributes().screenBrightness, 0.001f);

		// A touch on the tab screen must restore mode "0", the 5000 ms interval and the default
		// brightness.
		tab.onUserInteraction();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", tab.application.screenMode);
		assertEquals(5000L, tab.application.sysMsgIntervalTime);
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
				tab.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void processStartLoadsTheSavedAccountAndNamesTheClient() {
		com.ralrebex.hdty.RalreBexApplication app =
				(com.ralrebex.hdty.RalreBexApplication) org.robolectric.RuntimeEnvironment.getApplication();
		com.ralrebex.hdty.util.PreferenceUtil prefs = com.ralrebex.hdty.util.PreferenceUtil.getInstance(app);
		// The keys are written as the app stores them; onCreate must then read them back into
		// URLHelper and the account.
		prefs.putString("key_uid", "100007");
		prefs.putString("key_nickname", "老王");
		prefs.putBoolean("key_is_sweibo_check", true);
		prefs.putString("key_msg_latest", "9002");
		// As at the next start of the process.
		app.onCreate();
		assertEquals("100007", com.ralrebex.hdty.util.URLHelper.USER_ID);
		assertEquals("老王", app.account.nickName);
		assertEquals(true, app.account.isSweiboCheck);
		assertEquals("9002", app.account.noticeId);
		String agent = com.ralrebex.hdty.util.URLHelper.ClIENT_AGENT;
		// The regex checks only the agent's shape: some text, then /Android/, more text, a
		// width*height pair of digits, then 2.1.1 and 498801, all separated by slashes.
		assertEquals(true, agent.matches(".+/Android/.+/\\d+\\*\\d+/2\\.1\\.1/498801"));
	}
}
