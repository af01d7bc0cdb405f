/*
 * Drives the five-tab shell through Robolectric against a StubServer proxy that each test starts
 * first. The tests cover the tabs' pages, the rank list, the play tab's quiz and chat pages, the
 * prompt on leaving a running question, the unread badge, a notice passed in the launch Intent,
 * and the double-back exit. Every activity built through start is recorded so tearDown can take it
 * down before the server stops. Pages inside tabs are found by reflection into TabActivity's
 * LocalActivityManager, keyed by the tab label strings.
 */
package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.model.ActionNeededData;
import com.ralrebex.hdty.model.Rank2;
import com.ralrebex.hdty.model.SysMessage;
import com.ralrebex.hdty.runnable.GetUnReadMessageCountRunnable;
import com.ralrebex.hdty.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.RealTabHost;
import stubserver.StubServer;

/** The tab shell; a tapped notice opens its interaction. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.ParentOfTabs.class,
		RealTabHost.NoSandbox.class })
public class TabActivityTest {
	private StubServer server;
	// Controllers of every TabActivity a test built, in build order; tearDown walks this list, so
	// an activity built without start would be left running.
	private final List<ActivityController<TabActivity>> started = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
	}

	@After
	public void tearDown() {
		// Ends the tabs' polls and threads; the exit message of a double back is dropped first.
		for (ActivityController<TabActivity> c : started) {
			c.get().eventHandler.removeMessages(1000000);
			// Runs the lifecycle in the framework's order, pause then stop then destroy, for each
			// recorded activity.
			c.pause().stop().destroy();
		}
		// Stopped only after every recorded activity is destroyed.
		server.stop();
	}

	private TabActivity start(Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the tab host and its
		// first page exist on return.
		ActivityController<TabActivity> c = Robolectric.buildActivity(TabActivity.class, intent).setup();
		started.add(c);
		return c.get();
	}

	interface Condition {
		boolean holds();
	}

	// Polls up to 200 times. Each round advances the main looper by 50 ms of virtual time to run
	// posted callbacks, then sleeps 20 ms of real time so background threads can deliver replies.
	// That allows about 10 s of looper time and 4 s of real sleep before it fails.
	private static void waitFor(Condition condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.holds()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	// Reads TabActivity's private mActivityManager field. getActivity on it takes a tab's tag,
	// here the label string, and returns the activity hosted in that tab, or null if none is
	// there.
	private static LocalActivityManager tabs(TabActivity tab) throws Exception {
		Field field = TabActivity.class.getDeclaredField("mActivityManager");
		field.setAccessible(true);
		return (LocalActivityManager) field.get(tab);
	}

	@Test
	public void fiveTabsAndTheRankTabShowsItsList() throws Exception {
		TabActivity tab = start(null);
		TabHost host = (TabHost) tab.findViewById(android.R.id.tabhost);
		assertEquals(5, host.getTabWidget().getTabCount());
		// Home is the page shown when the host starts, so it is found without switching tabs.
		assertTrue(tabs(tab).getActivity(tab.getString(R.string.home)) instanceof HomeActivity);

		// Index 3 is the rank tab; switching to it hosts Rank2Activity before getActivity looks it
		// up.
		host.setCurrentTab(3);
		Rank2Activity rank = (Rank2Activity) tabs(tab).getActivity(tab.getString(R.string.rank));
		ListView list = (ListView) rank.findViewById(R.id.lv_rank);
		// The list fills from a background reply; four rows are expected from the server's seed.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// This week's champions, most answers first.
		assertEquals("老王", ((Rank2) list.getAdapter().getItem(0)).nikename);
		assertEquals(20, ((Rank2) list.getAdapter().getItem(0)).week);

		// The active ranking of the daily quiz.
		rank.findViewById(R.id.rb_active).performClick();
		// Four rows also held before the switch, so the wait also needs the week column hidden,
		// which shows the active ranking has replaced the weekly one.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4
				&& rank.findViewById(R.id.tv_week_rank).getVisibility() == View.GONE);
	}

	@Test
	public void playTabHoldsTheQuizAndTheChats() throws Exception {
		TabActivity tab = start(null);
		((TabHost) tab.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Tab 1 is the play tab, whose PlayAndChatActivity opens on the quiz page.
		PlayAndChatActivity play = (PlayAndChatActivity) tabs(tab).getActivity(tab.getString(R.string.play_everyday));
		assertTrue(play.getCurrentPage() instanceof PlayEverydayActivity);

		// A web login's result reaches the tab screen and is handed on to the page shown, whose
		// login panel takes it.
		tab.onActivityResult(1004, 3001, null);
		boolean binded = false;
		// The login result is seen only as an app-wide broadcast with action action.user.binded;
		// any one such broadcast passes.
		for (Intent sent : shadowOf(tab.getApplication()).getBroadcastIntents()) {
			binded |= "action.user.binded".equals(sent.getAction());
		}
		assertTrue(binded);

		play.findViewById(R.id.tv_chats_everyday_tab).performClick();
		// idle() runs the posted page switch before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(play.getCurrentPage() instanceof ChatsEverydayActivity);
	}

	@Test
	public void leavingTheQuizDuringAQuestionAsksFirst() throws Exception {
		((RalreBexApplication) org.robolectric.RuntimeEnvironment.getApplication()).account.isSweiboCheck = true;
		TabActivity tab = start(null);
		TabHost host = (TabHost) tab.findViewById(android.R.id.tabhost);
		host.setCurrentTab(1);
		PlayAndChatActivity play = (PlayAndChatActivity) tabs(tab).getActivity(tab.getString(R.string.play_everyday));
		PlayEverydayActivity quiz = (PlayEverydayActivity) play.getCurrentPage();
		// The page tells the app a question has begun.
		Object bridge = shadowOf((android.webkit.WebView) quiz.findViewById(R.id.wv_play)).getJavascriptInterface("AndroidSportsGo");
		// answerBegin is called by reflection on the object registered under AndroidSportsGo, the
		// way page script would call it.
		bridge.getClass().getMethod("answerBegin").invoke(bridge);

		host.setCurrentTab(3);
		// With a question running, the switch to tab 3 is held back and the host stays on tab 1
		// while the prompt shows.
		assertEquals(1, host.getCurrentTab());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(tab.getString(R.string.play_exit_alert), ((TextView) ask.findViewById(R.id.tools_content)).getText().toString());
		ask.findViewById(R.id.tool_confirm).performClick();
		// Confirming the prompt completes the held switch without a second setCurrentTab.
		assertEquals(3, host.getCurrentTab());
	}

	@Test
	public void unreadNoticesShowTheBadgeAndLetvTypesAreKept() throws Exception {
		TabActivity tab = start(null);
		// The fifth tab's indicator carries the unread badge, hidden until a count arrives.
		View badge = ((TabHost) tab.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(4)
				.findViewById(R.id.iv_system_msg_count);
		assertEquals(View.GONE, badge.getVisibility());

		// The poll's request, as its thread makes it every 30 s.
		new GetUnReadMessageCountRunnable(tab, tab.eventHandler).loadServer();
		// loadServer runs the request on the test thread; the badge turns visible once the reply
		// is handled on the main looper, and systemTime is checked after that.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertNotNull(tab.application.systemTime);

		// The expected value is read from the seed's A section, so the check follows whatever the
		// seed holds rather than a fixed string.
		String matchTypes = server.store.seed.getJSONObject("A").getJSONObject("letv").getString("match_type");
		// The preference is written asynchronously, so it is waited for as well.
		waitFor(() -> matchTypes.equals(PreferenceUtil.getInstance(tab).getString("match_type", "")));
	}

	@Test
	public void tappedNoticeOpensItsInteraction() throws Exception {
		SysMessage notice = new SysMessage();
		notice.noticeId = "9002";
		notice.actionType = 2;
		notice.actionId = "7001";
		// Action type 2 with action id 7001 asks for an interaction screen; noticeId 9002 is what
		// the shell records as the latest notice.
		notice.activity_type = "1";
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("key", notice);
		// The notice travels as the serializable extra key, and the component is named explicitly
		// by package and class.
		intent.setClassName("com.ralrebex.hdty", TabActivity.class.getName());
		TabActivity tab = start(intent);

		// The interaction is started for a result, so it shows up in
		// getNextStartedActivityForResult, not in the plain started-activity queue.
		ShadowActivity.IntentForResult started = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(ActionActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1010, started.requestCode);
		// The action id reaches ActionActivity wrapped in an ActionNeededData under
		// data_sent_by_intent.
		assertEquals("7001", ((ActionNeededData) started.intent.getSerializableExtra("data_sent_by_intent")).mActionId);
		// Opening the notice also stores its id under key_msg_latest.
		assertEquals("9002", PreferenceUtil.getInstance(tab).getString("key_msg_latest", ""));
	}

	@Test
	public void backTwiceArmsTheNoticesAndLeaves() throws Exception {
		TabActivity tab = start(null);
		AlarmManager alarms = (AlarmManager) tab.getSystemService(Context.ALARM_SERVICE);

		// A single back, sent as a key-up event, only arms the exit; the activity keeps running.
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(!tab.isFinishing());
		// Taken between the two presses so the alarm time can be measured from it.
		long now = System.currentTimeMillis();
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// (The exit message is left unhandled: it would end the JVM.)
		assertTrue(tab.isFinishing());
		long at = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
		// The second back schedules an alarm 600000 ms, ten minutes, after the press: a press at
		// time t gives an alarm near t + 600000, and the 5000 ms margin absorbs the gap between
		// reading now and scheduling.
		assertTrue(Math.abs(at - (now + 600000L)) < 5000);
	}
}
