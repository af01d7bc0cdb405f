/*
 * Drives ActionActivity against a local stub server. Each test first moves an interaction to a
 * step through ActionApi, then opens the screen with an intent carrying ActionNeededData. It then
 * polls with Wait.until until the views show the server's reply. Answers, form commits and scores
 * are checked on the server side through ActionApi, and ad events through the static
 * AMAgent.events list. Before each test, setUp clears the shared InteractionService and sets the
 * process-wide user id. Afterwards, tearDown ends the activity's lifecycle before stopping the
 * server, so one test's screen and service do not feed the next.
 */
package com.ralrebex.hdty.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miaozhen.appmonitor.sdk.AMAgent;
import com.ralrebex.hdty.R;
import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.activity.ActionActivity;
import com.ralrebex.hdty.activity.CurrentRankActivity;
import com.ralrebex.hdty.model.ActionNeededData;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.service.InteractionService;
import com.ralrebex.hdty.util.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.time.Duration;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.ActionApi;
import stubserver.StubServer;

/** The quiz screen, its form check, live steps, answering, comments, ranks and ad events. */
@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {
	/**
	 * A fresh stub per test, started in setUp and stopped in tearDown after the activity is
	 * destroyed.
	 */
	private StubServer server;
	private ActionApi api;
	/**
	 * Kept so tearDown can end the activity; a test that destroys the screen itself sets this to
	 * null so tearDown does not destroy it twice.
	 */
	private ActivityController<ActionActivity> controller;

	@Before
	public void setUp() throws Exception {
		// Started before any screen opens so that the screen's first requests reach it.
		server = StubServer.startProxy();
		api = ActionApi.of(server);
		// Clears the InteractionService singleton and the template cache, so this test's screen
		// gets a service bound to this test's application.
		Services.reset();
		// The user id is set both on URLHelper and on the application's account; the server-side
		// checks such as answerOf(..., "u1") depend on the requests carrying it.
		URLHelper.USER_ID = "u1";
		((RalreBexApplication) RuntimeEnvironment.getApplication()).account.userId = "u1";
		// AMAgent.events is static and would otherwise still hold the previous test's ad events.
		AMAgent.events.clear();
	}

	@After
	public void tearDown() {
		// Pause, stop and destroy are called in lifecycle order so the screen's own teardown code
		// runs before the server goes away.
		if (controller != null) controller.pause().stop().destroy();
		server.stop();
		// Resets the static user id so later test classes do not inherit it.
		URLHelper.USER_ID = "";
	}

	/**
	 * Builds the intent from an id and a fixed host URL; setup() takes the activity through
	 * create, start and resume before it is returned.
	 */
	private ActionActivity open(String id) {
		ActionNeededData data = new ActionNeededData();
		data.mActionId = id;
		data.mActionHostUrl = "http://act.vendor.example";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionActivity.class);
		intent.putExtra(ActionActivity.INTENT_ACTION_DATA, data);
		controller = Robolectric.buildActivity(ActionActivity.class, intent).setup();
		return controller.get();
	}

	/**
	 * Returns null rather than throwing when the view is absent, so a Wait condition can be polled
	 * before the layout holding that id exists; result_text, for instance, appears only at step 4.
	 */
	private static String text(View root, int id) {
		View v = root.findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	@Test
	public void answeringAQuestionThenSeeingItsResult() throws Exception {
		// Step 2 is the one that offers the options, as the checks on content_1 and score_3 below
		// show.
		api.interaction("501").goTo(2, 0);
		ActionActivity activity = open("501");

		Wait.until("the three options", 15000, () -> "湖人".equals(text(activity.getWindow().getDecorView(), R.id.content_1)));
		assertEquals("第一节谁先得分？", text(activity.getWindow().getDecorView(), R.id.link_tv_name));
		assertEquals("30积分", text(activity.getWindow().getDecorView(), R.id.score_3));

		// Tapping the first option records answer "1" for question 9001 on the server; the wait
		// covers the request's trip from a background thread.
		activity.findViewById(R.id.option_1).performClick();
		Wait.until("the answer kept", 15000, () -> "1".equals(api.answerOf("501", "9001", "u1")));
		assertEquals("湖人", text(activity.getWindow().getDecorView(), R.id.current_option));
		assertEquals("竞猜成功您将获得10积分", text(activity.getWindow().getDecorView(), R.id.option_score));
		// The card flip (2 x 350 ms) runs on the main looper's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// The open screen learns of step 4 without being reopened, so the wait spans the time
		// until the screen receives it.
		api.interaction("501").goTo(4, 0);
		Wait.until("the result", 15000, () -> "竞猜成功".equals(text(activity.getWindow().getDecorView(), R.id.result_text)));
		assertEquals("获得", text(activity.getWindow().getDecorView(), R.id.active_get));
		assertEquals("10", text(activity.getWindow().getDecorView(), R.id.score));
		// The total of 10 equals the 10 points of the only answered question in this test.
		assertEquals("总积分10", text(activity.getWindow().getDecorView(), R.id.total_score));
		// The replies since the answer carry a comment, which the ticker shows in place of the title.
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.flipper_comment_tv_name);
		assertEquals(View.VISIBLE, flipper.getVisibility());
		assertTrue(((TextView) flipper.getChildAt(0)).getText().toString().startsWith("已有4人参与"));
		// The template's pictures and the column name arrived, so the ad slot counted the user in.
		Wait.until("ad enter event", 15000, () -> AMAgent.events.toString().contains("互动广告位|用户进入"));
		// Each flip counts the ad as shown, and leaving the screen counts the user out.
		assertTrue(AMAgent.events.toString().contains("互动广告位|展示"));
		// The screen is destroyed inside the test so the leave event can be asserted; nulling the
		// controller stops tearDown from destroying it again.
		controller.pause().stop().destroy();
		controller = null;
		assertTrue(AMAgent.events.toString().contains("互动广告位|用户离开"));
	}

	@Test
	public void statisticsThenTheRankOfTheInteraction() throws Exception {
		// At step 5 the option cells show statistics: percentages in content_1 and content_2,
		// option names in score_1.
		api.interaction("501").goTo(5, 0);
		ActionActivity activity = open("501");

		Wait.until("statistics", 15000, () -> "66%".equals(text(activity.getWindow().getDecorView(), R.id.content_1)));
		assertEquals("湖人", text(activity.getWindow().getDecorView(), R.id.score_1));
		assertEquals("33%", text(activity.getWindow().getDecorView(), R.id.content_2));
		assertEquals("答对的用户占66%", text(activity.getWindow().getDecorView(), R.id.link_tv_name));

		// Step 6 brings up the rank layout; the longer timeout allows for the layout change after
		// the server reply.
		api.interaction("501").goTo(6, 1);
		Wait.until("rank", 20000, () -> activity.findViewById(R.id.rank_layout).getVisibility() == View.VISIBLE);
		ListView list = (ListView) activity.findViewById(R.id.listView_current_rank_action);
		// Header rows are subtracted so only the three ranked users are counted.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertEquals("本场积分：0", text(activity.getWindow().getDecorView(), R.id.score_thistime));

		activity.findViewById(R.id.activity_ib_rank).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.activity_ib_rank).performClick();
		// The started intent carries the same id and name extras that RuleAndRankTest gives
		// CurrentRankActivity directly.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CurrentRankActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("501", next.getStringExtra("id"));
		assertEquals("湖人vs勇士 竞猜", next.getStringExtra("name"));
	}

	@Test
	public void aFormComesBeforeTheQuizWhenTheInteractionAsksForOne() throws Exception {
		// Interaction 502 asks for a form, so the WebView must load the form page before any
		// option is shown.
		api.interaction("502").goTo(2, 0);
		ActionActivity activity = open("502");

		WebView form = (WebView) activity.findViewById(R.id.wv_action_form);
		Wait.until("the form", 15000, () -> shadowOf(form).getLastLoadedUrl() != null);
		// The form URL is HOST_WEB_FORM with the user and interaction ids appended as query
		// parameters.
		assertEquals(URLHelper.HOST_WEB_FORM + "?user_id=u1&activity_id=502", shadowOf(form).getLastLoadedUrl());

		// What the page does: post the form, then tell the app.
		HttpURLConnection post = (HttpURLConnection) new URL(URLHelper.HOST_WEB_FORM.replace("nbaform.html", "nbaform_submit")).openConnection();
		// POST with a form body; the stub must answer 200 and record the commit before the app is
		// told.
		post.setDoOutput(true);
		post.getOutputStream().write("user_id=u1&activity_id=502&name=Li&phone=1380000".getBytes(StandardCharsets.UTF_8));
		assertEquals(200, post.getResponseCode());
		assertTrue(api.formCommitted("502", "u1"));
		// The page would call formSubmitOk through the AndroidSportsGo bridge; setAccessible lets
		// the reflective call through even if the bridge class is not public.
		Object bridge = shadowOf(form).getJavascriptInterface("AndroidSportsGo");
		java.lang.reflect.Method submitOk = bridge.getClass().getMethod("formSubmitOk");
		submitOk.setAccessible(true);
		submitOk.invoke(bridge);

		// Once told, the screen hides the form and loads interaction 502's options, whose first
		// cell reads "1:0".
		Wait.until("the options after the form", 15000, () -> "1:0".equals(text(activity.getWindow().getDecorView(), R.id.content_1)));
		assertEquals(View.GONE, form.getVisibility());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_commit_success), text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
	}

	@Test
	public void backClosesTheScreenWith3012() throws Exception {
		// Step 1 shows the default screen, recognised by its textview_action_default_score text.
		api.interaction("501").goTo(1, -1);
		ActionActivity activity = open("501");
		Wait.until("default screen", 15000, () -> "竞猜即将开始".equals(text(activity.getWindow().getDecorView(), R.id.textview_action_default_score)));
		// The back button finishes the screen with result code 3012.
		activity.findViewById(R.id.activity_ib_back).performClick();
		assertEquals(3012, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theResultCanBeSharedWithTheServersText() throws Exception {
		api.interaction("501").goTo(2, 0);
		// Answers option 2 directly over HTTP before the screen opens; at step 4 this answer fails
		// and scores 0, whereas option 1 in the first test gains 10.
		new HttpClient().httpGet(URLHelper.HOST_ACTIVITY, "Action=activity&cmd=getUState&id=501&link_id=9001&option_id=2&act=7&user_id=u1");
		api.interaction("501").goTo(4, 0);
		((RalreBexApplication) RuntimeEnvironment.getApplication()).account.isSweiboCheck = true;
		// isSweiboCheck is set before opening, and with it set the share button is expected to be
		// visible at the result.
		ActionActivity activity = open("501");

		Wait.until("the result", 15000, () -> "竞猜失败".equals(text(activity.getWindow().getDecorView(), R.id.result_text)));
		assertEquals("0", text(activity.getWindow().getDecorView(), R.id.score));
		View share = activity.findViewById(R.id.activity_ib_share);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		Wait.until("the share dialog", 15000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's text comes from the server and names the interaction and the question.
		assertEquals("我在《湖人vs勇士 竞猜》里竞猜「第一节谁先得分？」，可惜没猜中。一起来玩吧",
				((EditText) dialog.findViewById(R.id.edit_input)).getText().toString());
		dialog.dismiss();
	}

	@Test
	public void aTimedGuessCountsDownThenKeepsItsResult() throws Exception {
		// Interaction 503 is a timed guess with a single option layout rather than three cells.
		api.interaction("503").goTo(2, 0);
		ActionActivity activity = open("503");
		View root = activity.getWindow().getDecorView();

		Wait.until("the single option", 15000, () -> "命中".equals(text(root, R.id.main_txt)));
		assertEquals("98  :  97", text(root, R.id.first_txt));
		assertEquals("洛杉矶湖人  VS  金州勇士", text(root, R.id.second_txt));
		assertEquals("可得40积分", text(root, R.id.win_score));
		assertEquals("您还有1次机会", text(root, R.id.limit_num));

		// Tapping the option records answer "21" for question 9201 and replaces the option with a
		// countdown.
		activity.findViewById(R.id.option_layout).performClick();
		Wait.until("the countdown", 15000, () -> root.findViewById(R.id.current_timer) != null
				&& text(root, R.id.current_timer).matches("\\d+"));
		assertEquals("21", api.answerOf("503", "9201", "u1"));
		assertEquals("竞猜成功您将获得40积分", text(root, R.id.option_timer_score));
		int before = Integer.parseInt(text(root, R.id.current_timer));
		// Three seconds of main-looper time must lower the countdown, which shows that it is
		// driven by that looper's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(Integer.parseInt(text(root, R.id.current_timer)) < before);

		api.interaction("503").goTo(4, 0);
		Wait.until("the result", 20000, () -> root.findViewById(R.id.result_text) != null
				&& "竞猜成功".equals(text(root, R.id.result_text)));
		assertEquals("40", text(root, R.id.score));
		// The statistics step of a timed guess keeps its result on screen.
		api.interaction("503").goTo(5, 0);
		// Step 5 changes nothing on screen for a timed guess, so the wait reads the stored step
		// instead of a view.
		Wait.until("the statistics step", 20000, () -> "5".equals(lastStep(activity)));
		assertEquals("竞猜成功", text(root, R.id.result_text));
		assertEquals(null, root.findViewById(R.id.current_timer));
	}

	/**
	 * Reads the private mAction field to get the step of the last Action the screen received; any
	 * reflection failure becomes an AssertionError so the test fails rather than erroring oddly.
	 */
	private static String lastStep(ActionActivity activity) {
		try {
			java.lang.reflect.Field f = ActionActivity.class.getDeclaredField("mAction");
			f.setAccessible(true);
			return ((com.ralrebex.hdty.model.Action) f.get(activity)).step;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aResultArrivingUnderTheRankScreenIsShownOnReturn() throws Exception {
		api.interaction("501").goTo(2, 0);
		ActionActivity activity = open("501");
		View root = activity.getWindow().getDecorView();
		Wait.until("the options", 15000, () -> "湖人".equals(text(root, R.id.content_1)));

		// The rank screen is in front while the result comes.
		activity.findViewById(R.id.activity_ib_rank).performClick();
		controller.pause();
		api.interaction("501").goTo(4, 0);
		// Waits on the stored step because the screen's views are checked only after resume.
		Wait.until("the result step", 20000, () -> "4".equals(lastStep(activity)));
		controller.resume();
		// After resume, the option area is visible, the last-statistics image is hidden and the
		// result view exists.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_option_and_bg).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.iv_activity_last_stat).getVisibility());
		assertTrue(root.findViewById(R.id.result_text) != null);
	}

	@Test
	public void beforeItsStartTheInteractionShowsItsRule() throws Exception {
		// Step 0 comes before the interaction starts: the rule is shown and the content layout is
		// hidden.
		api.interaction("501").goTo(0, -1);
		ActionActivity activity = open("501");
		Wait.until("the rule", 15000, () -> activity.findViewById(R.id.rule_scrollview).getVisibility() == View.VISIBLE);
		assertTrue(text(activity.getWindow().getDecorView(), R.id.rule_text).startsWith("每题选择一个答案"));
		assertEquals(View.GONE, activity.findViewById(R.id.activity_layout_content).getVisibility());
	}
}
