/*
 * Drives LoadingActivity under Robolectric against a StubServer proxy that each test starts and
 * stops. Before the activity is built, a test edits the server's seeded client JSON to choose the
 * launch path: an update dialog, a forced download, the first-run tour or the no-network prompt.
 * The helpers advance the main looper in steps and sleep briefly between steps, so work the
 * activity does off the main thread can post back. They then poll for a showing dialog or a
 * started activity. Assertions check the started intent, stored preferences, scheduled alarms or
 * dialog text.
 */
package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

/** The launch path, from the splash's checks to the tab screen. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
	/**
	 * Backend the activity's requests reach; tests read its store.seed JSON for expected values
	 * and edit it to steer the launch.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// A new proxy for every test, paired with stop in tearDown.
		server = StubServer.startProxy();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Advances the main looper's clock by millis, running every task due in that span, then sleeps
	 * 20 ms of real time so background threads can post results before the next poll.
	 */
	private static void idle(long millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Thread.sleep(20);
	}

	/**
	 * Polls up to 1000 times at 50 ms of looper time each, returning the latest AlertDialog once
	 * one is showing; no dialog, or a dismissed one, keeps it polling.
	 */
	private static AlertDialog waitForDialog() throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			idle(50);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) return dialog;
		}
		throw new AssertionError("no dialog");
	}

	/**
	 * Polls the same way for the next activity LoadingActivity started; getNextStartedActivity
	 * removes the intent it returns, so a later call sees only later starts.
	 */
	private static Intent waitForStart(LoadingActivity activity) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			idle(50);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) return next;
		}
		throw new AssertionError("nothing started");
	}

	@Test
	public void optionalUpdateDeclinedOpensTabs() throws Exception {
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();

		AlertDialog dialog = waitForDialog();
		assertEquals(server.store.seed.getJSONObject("client").getString("updateMessage"),
				shadowOf(dialog).getMessage().toString());
		// Declining the update lets the launch go on to TabActivity, and by then the seed's
		// score_path has been stored under user_score_path.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		assertEquals(TabActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
		assertEquals(server.store.seed.getJSONObject("client").getString("score_path"),
				PreferenceUtil.getInstance(activity).getString("user_score_path", ""));
	}

	@Test
	public void forcedUpdateDownloadsAndInstalls() throws Exception {
		// Raising minVersion to 2.2.0 makes the positive button download the package and start an
		// ACTION_VIEW intent with the APK MIME type.
		server.store.seed.getJSONObject("client").put("minVersion", "2.2.0");
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();

		AlertDialog dialog = waitForDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Intent install = waitForStart(activity);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void failedDownloadOffersRetry() throws Exception {
		server.store.seed.getJSONObject("client").put("minVersion", "2.2.0");
		Robolectric.buildActivity(LoadingActivity.class).setup();
		AlertDialog offer = waitForDialog();
		// Stopping the server before accepting makes the download fail, so a second dialog should
		// appear whose positive button offers a retry.
		server.stop();
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		AlertDialog retry = null;
		// The offer stays the latest dialog until another replaces it, so the loop waits for a
		// different dialog that is showing.
		for (int i = 0; i < 1000 && (retry == null || retry == offer || !retry.isShowing()); i++) {
			idle(50);
			retry = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals("重试", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void firstRunTourLeadsToTabs() throws Exception {
		// With latestVersion set to 2.1.1 the launch shows the tour pager instead of an update
		// dialog, polled for up to 750 × 100 ms.
		server.store.seed.getJSONObject("client").put("latestVersion", "2.1.1");
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();

		ViewPager tour = (ViewPager) activity.findViewById(R.id.features);
		for (int i = 0; i < 750 && tour.getVisibility() != View.VISIBLE; i++) idle(100);
		assertEquals(View.VISIBLE, tour.getVisibility());
		assertEquals(4, tour.getAdapter().getCount());

		// Swipe through the four pages and on past the last one.
		for (int page = 0; page < 5; page++) {
			// Each swipe is a DOWN at x=300, MOVEs in 20-pixel steps down to x=20 and an UP at
			// x=0, all at y=100, with 600 ms of idling so the pager settles. Five swipes pass the
			// four pages and one more past the last, which sends the tour on to TabActivity and
			// sets user_start_epg_tips.
			long t = SystemClock.uptimeMillis();
			tour.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
			for (int x = 300; x > 0; x -= 20) {
				tour.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 100, 0));
			}
			tour.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 0, 100, 0));
			idle(600);
		}
		assertEquals(TabActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
		assertTrue(PreferenceUtil.getInstance(activity).getBoolean("user_start_epg_tips", false));
	}

	@Test
	public void backTwiceOnTheTourArmsTheNoticesAndLeaves() throws Exception {
		server.store.seed.getJSONObject("client").put("latestVersion", "2.1.1");
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		View tour = activity.findViewById(R.id.features);
		for (int i = 0; i < 750 && tour.getVisibility() != View.VISIBLE; i++) idle(100);
		assertEquals(View.VISIBLE, tour.getVisibility());

		// A single back press leaves the activity running; only the second finishes it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(!activity.isFinishing());
		// now is read between the presses, so the alarm can be checked against now + 600000 ms,
		// ten minutes, with 5 s of slack.
		long now = System.currentTimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertTrue(Math.abs(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - (now + 600000L)) < 5000);
		// The exit message is dropped: it would end the JVM.
		Field handler = LoadingActivity.class.getDeclaredField("handler");
		handler.setAccessible(true);
		((Handler) handler.get(activity)).removeMessages(1000000);
	}

	@Test
	public void noNetworkOffersSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connectivity check fail, and the prompt's positive
		// button opens the system settings screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();

		AlertDialog dialog = waitForDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("联上网络"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertEquals(Settings.ACTION_SETTINGS, waitForStart(activity).getAction());
	}

	@Test
	public void splashFetchedAtOneStartShowsAtTheNext() throws Exception {
		// The first start has no saved splash, so its background is not a NinePatchDrawable; it
		// fetches one and writes start_page.png into the files dir, polled for up to 500 × 50 ms.
		LoadingActivity first = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertTrue(!(first.findViewById(R.id.relativelayout_startpage).getBackground()
				instanceof android.graphics.drawable.NinePatchDrawable));
		java.io.File saved = new java.io.File(first.getFilesDir(), "start_page.png");
		for (int i = 0; i < 500 && !saved.isFile(); i++) idle(50);
		assertTrue(saved.isFile());

		// A second start in the same test finds the saved file; the test recognises it by the
		// NinePatchDrawable background.
		LoadingActivity next = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertTrue(next.findViewById(R.id.relativelayout_startpage).getBackground()
				instanceof android.graphics.drawable.NinePatchDrawable);
		// Both starts' version checks end here in their update offers, not in the next test.
		for (int i = 0; i < 500 && ShadowAlertDialog.getShownDialogs().size() < 2; i++) idle(50);
	}
}
