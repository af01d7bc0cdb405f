/*
 * Tests the notice poll end to end. RalreBexReceiver schedules an alarm on boot unless the
 * "key_notify_check" preference is off, and AlarmService asks the server for a notice, posts it
 * and schedules the next poll. The server's reply depends on the static URLHelper.USER_ID, so each
 * poll test sets it and tearDown clears it. A fresh proxy server is started before and stopped
 * after each test.
 */
package com.ralrebex.hdty.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralrebex.hdty.activity.TabActivity;
import com.ralrebex.hdty.activity.WebViewActivity;
import com.ralrebex.hdty.model.SysMessage;
import com.ralrebex.hdty.receiver.RalreBexReceiver;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

/** The boot receiver arms the notice poll; the poll posts the notice that opens the tabs and re-arms. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
	private StubServer server;
	private Application app;
	private AlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
		app = RuntimeEnvironment.getApplication();
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	@After
	public void tearDown() {
		server.stop();
		// USER_ID is static and outlives the test; clearing it keeps one test's user out of the
		// next.
		URLHelper.USER_ID = "";
	}

	@Test
	public void bootArmsThePollUnlessNoticesAreOff() {
		long now = System.currentTimeMillis();
		new RalreBexReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		long at = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
		// The boot alarm is expected about 15 s (15000 ms) after the broadcast, and the 5 s of
		// slack covers the time the receiver takes.
		assertTrue(Math.abs(at - (now + 15000L)) < 5000);

		// Clears the first alarm so the second check sees only what the second broadcast
		// schedules.
		shadowOf(alarms).getScheduledAlarms().clear();
		PreferenceUtil.getInstance(app).putBoolean("key_notify_check", false);
		new RalreBexReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	/**
	 * Starts the service and waits for it to re-arm, taking the next scheduled alarm as the sign
	 * that the poll is done. It runs up to 200 rounds of 50 ms looper time plus 20 ms of real
	 * sleep, about 4 s of wall time, and then demands exactly one notification.
	 */
	private Notification poll() throws Exception {
		Robolectric.buildService(AlarmService.class).create();
		for (int i = 0; i < 200 && shadowOf(alarms).peekNextScheduledAlarm() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		return shadowOf(nm).getAllNotifications().get(0);
	}

	@Test
	public void mallNoticeOpensTheScorePage() throws Exception {
		// User 100002 gets the mall notice from the server; user 100001 gets the match notice in
		// the next test.
		URLHelper.USER_ID = "100002";
		PreferenceUtil.getInstance(app).putString("user_score_path", "http://tvapi.vendor.example/mall/score.html");
		Notification notice = poll();
		assertEquals("积分商城上新了", shadowOf(notice).getContentText().toString());
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getStringExtra("intent_url").startsWith("http://tvapi.vendor.example/mall/score.html?"));
		assertTrue(open.getStringExtra("intent_url").contains("user_id=100002"));
		assertEquals(4, open.getIntExtra("url_from_type", 0));
	}

	@Test
	public void pollPostsTheNoticeAndRearms() throws Exception {
		URLHelper.USER_ID = "100001";
		long now = System.currentTimeMillis();
		Notification notice = poll();
		assertEquals("英超 曼联-切尔西 即将开始", shadowOf(notice).getContentText().toString());
		assertEquals("notices", notice.getChannelId());
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(TabActivity.class.getName(), open.getComponent().getClassName());
		SysMessage msg = (SysMessage) open.getSerializableExtra("key");
		assertEquals(1, msg.actionType);
		assertEquals("104", msg.actionId);

		// Next poll after the server's noticeTime (600 s).
		long at = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
		// now is read before the poll, so the 600000 ms gap plus the seconds the poll takes must
		// fit within the 5 s slack.
		assertTrue(Math.abs(at - (now + 600000L)) < 5000);
	}
}
