/*
 * Runs the full-screen identify activity and checks three outcomes: with sound it starts
 * EPGResultsActivity, with silence it shows the failure layout, and with the server stopped it
 * shows the network failure. GuideApi.identifyLogs collects logs whose result field the first two
 * tests read through logged(), expecting "1" and "0".
 */
package com.ralrebex.hdty.activity;

import static com.ralrebex.hdty.activity.GuideTestSupport.microphone;
import static com.ralrebex.hdty.activity.GuideTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.EPGIdentify;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import stubserver.GuideApi;
import stubserver.StubServer;

/** Full-screen audio identification; sound finds what is on air, silence fails and retries. */
@RunWith(RobolectricTestRunner.class)
public class EPGIdentifyActivityTest {
	private StubServer server;
	private ActivityController<EPGIdentifyActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
		// The log list is static, so it is cleared before each test; otherwise an entry from an
		// earlier test could satisfy logged().
		GuideApi.identifyLogs.clear();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		ShadowAudioRecord.clearSource();
		// The network test stops the server and sets the field to null, so the server is not
		// stopped twice.
		if (server != null) server.stop();
	}

	/**
	 * Iterates while holding the list's monitor and returns true at the first log whose result
	 * equals the argument.
	 */
	private static boolean logged(String result) {
		synchronized (GuideApi.identifyLogs) {
			for (JSONObject log : GuideApi.identifyLogs) {
				if (result.equals(log.optString("result"))) return true;
			}
		}
		return false;
	}

	@Test
	public void soundOpensTheResultsOfTheProgrammesOnAir() throws Exception {
		microphone(true);
		controller = Robolectric.buildActivity(EPGIdentifyActivity.class).setup();
		final EPGIdentifyActivity activity = controller.get();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent results = shadowOf(activity).getNextStartedActivity();
		assertEquals(EPGResultsActivity.class.getName(), results.getComponent().getClassName());
		EPGIdentify identify = (EPGIdentify) results.getSerializableExtra("intent_name_identify");
		// The identify result holds one entry per matched channel, and the first channel's first
		// column is 102.
		assertEquals(3, identify.list.size());
		assertEquals("102", identify.list.get(0).columns.columns.get(0).id);
		waitFor(() -> logged("1"));
	}

	@Test
	public void silenceShowsTheFailureAndTryAgainListensAgain() throws Exception {
		microphone(false);
		controller = Robolectric.buildActivity(EPGIdentifyActivity.class).setup();
		final EPGIdentifyActivity activity = controller.get();
		final View failure = activity.findViewById(R.id.layout_identify_failure);
		waitFor(() -> failure.getVisibility() == View.VISIBLE);

		assertEquals(activity.getString(R.string.identify_failure_content),
				((TextView) activity.findViewById(R.id.tv_failure_reason)).getText().toString());
		waitFor(() -> logged("0"));

		activity.findViewById(R.id.button_try_again).performClick();
		// Try again switches back to the identifying layout at once, without idling the looper.
		assertEquals(View.GONE, failure.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_identifying).getVisibility());
	}

	@Test
	public void withoutNetworkTheNetworkFailureShows() throws Exception {
		server.stop();
		// Starting the activity with no server makes its request fail, and the screen reports this
		// as a network failure rather than as no match.
		server = null;
		microphone(true);
		controller = Robolectric.buildActivity(EPGIdentifyActivity.class).setup();
		final EPGIdentifyActivity activity = controller.get();
		waitFor(() -> activity.findViewById(R.id.layout_identify_failure).getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.identify_failure_network),
				((TextView) activity.findViewById(R.id.tv_failure_reason)).getText().toString());
	}
}
