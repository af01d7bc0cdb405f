/*
 * Reads the user's total score through GetUserScoreRunnable before and after an answer and again
 * after the interaction reaches its result step. The score stays the same while the answer is
 * pending and rises only when step 4 is reached.
 */
package com.ralrebex.hdty.action;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.runnable.GetUserScoreRunnable;
import com.ralrebex.hdty.util.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.ActionApi;
import stubserver.StubServer;

/** The user's total score grows by the points of an answered result. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
	private StubServer server;
	private Activity activity;
	private final List<Message> messages = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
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
	 * Clears earlier replies, runs the runnable on its own thread and waits for message 208, whose
	 * obj is the score as a decimal string.
	 */
	private int score() throws Exception {
		messages.clear();
		new Thread(new GetUserScoreRunnable(activity, handler, "u1", false)).start();
		Wait.until("the score", 10000, () -> !messages.isEmpty());
		assertEquals(208, messages.get(0).what);
		return Integer.parseInt((String) messages.get(0).obj);
	}

	@Test
	public void anAnsweredResultAddsItsPoints() throws Exception {
		ActionApi api = ActionApi.of(server);
		api.interaction("501").goTo(2, 0);
		int before = score();
		new HttpClient().httpGet(URLHelper.HOST_ACTIVITY,
				"Action=activity&cmd=getUState&id=501&link_id=9001&option_id=1&act=7&risk=1&user_id=u1");
		// Answering alone must not change the total.
		assertEquals(before, score());
		api.interaction("501").goTo(4, 0);
		assertEquals(before + 20, score());
	}
}
