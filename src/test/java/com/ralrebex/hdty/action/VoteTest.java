/*
 * Sends two votes for v301 from the same user with VoteRunnable and checks on the stub that only
 * the first one counts. Each runnable is joined before the server is asked, since it posts no
 * reply to wait for.
 */
package com.ralrebex.hdty.action;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ralrebex.hdty.runnable.VoteRunnable;
import com.ralrebex.hdty.util.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import stubserver.ActionApi;
import stubserver.StubServer;

/** Votes. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {
	private StubServer server;
	private Activity activity;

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

	@Test
	public void aVoteCountsOncePerUser() throws Exception {
		Thread first = new Thread(new VoteRunnable(activity, "v301", "2"));
		first.start();
		// join makes sure the request finished before the stored vote is read.
		first.join();
		assertEquals("2", ActionApi.of(server).voteOf("v301", "u1"));
		Thread again = new Thread(new VoteRunnable(activity, "v301", "1"));
		again.start();
		again.join();
		// The second vote, for option 1, leaves the stored "2" unchanged.
		assertEquals("2", ActionApi.of(server).voteOf("v301", "u1"));
	}
}
