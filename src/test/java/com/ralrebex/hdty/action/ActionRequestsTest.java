/*
 * Runs GetColumnInfoRunnable and GetActionShareRunnable on their own threads against the stub
 * server and checks the one Message each posts to a main-looper Handler. The handler copies every
 * message into a list, and run() idles the looper until the first copy arrives. Success and
 * failure show as different what codes: 231 and 232 for the column info, 305 and 306 for the share
 * text.
 */
package com.ralrebex.hdty.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralrebex.hdty.model.ColumnNameTimeInfo;
import com.ralrebex.hdty.runnable.GetActionShareRunnable;
import com.ralrebex.hdty.runnable.GetColumnInfoRunnable;
import com.ralrebex.hdty.util.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.ActionApi;
import stubserver.StubServer;

/** The column name and time, and the share text of a question. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionRequestsTest {
	private StubServer server;
	private Activity activity;
	private final List<Message> messages = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copies the message, because the looper recycles the original after handleMessage
			// returns.
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
		URLHelper.USER_ID = "u1";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		URLHelper.USER_ID = "";
	}

	/**
	 * Returns the first message ever received; the list is never cleared, so each test calls this
	 * once.
	 */
	private Message run(Runnable r) throws Exception {
		new Thread(r).start();
		Wait.until("reply", 10000, () -> !messages.isEmpty());
		return messages.get(0);
	}

	@Test
	public void columnInfoNamesTheInteractionsProgramme() throws Exception {
		Message msg = run(new GetColumnInfoRunnable(activity, handler, "501"));
		assertEquals(231, msg.what);
		assertEquals("NBA常规赛 湖人vs勇士", ((ColumnNameTimeInfo) msg.obj).columnName);
		// Only the format yyyy-MM-dd HH:mm:ss is checked, since the time value itself comes from
		// the stub.
		assertTrue(((ColumnNameTimeInfo) msg.obj).startTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void columnInfoOfAnUnknownInteractionFails() throws Exception {
		// Interaction 999 is unknown to the stub, so the column runnable reports failure with 232.
		assertEquals(232, run(new GetColumnInfoRunnable(activity, handler, "999")).what);
	}

	@Test
	public void shareTextTellsTheUsersResult() throws Exception {
		ActionApi api = ActionApi.of(server);
		api.interaction("501").goTo(2, 0);
		// Answers option 1 of question 9001 and then moves to step 4, so the share text reports a
		// correct guess worth 10 points.
		new com.ralrebex.hdty.net.HttpClient().httpGet(URLHelper.HOST_ACTIVITY,
				"Action=activity&cmd=getUState&id=501&link_id=9001&option_id=1&act=7&user_id=u1");
		api.interaction("501").goTo(4, 0);
		Message msg = run(new GetActionShareRunnable(activity, handler, "9001"));
		assertEquals(305, msg.what);
		assertEquals("我在《湖人vs勇士 竞猜》里竞猜「第一节谁先得分？」，猜对了，获得10积分！一起来玩吧", msg.obj);
	}

	@Test
	public void shareOfAnUnknownQuestionFallsBackToTheDefaultText() throws Exception {
		// Question id "1" is unknown, so the runnable posts 306 instead of a share text.
		assertEquals(306, run(new GetActionShareRunnable(activity, handler, "1")).what);
	}
}
