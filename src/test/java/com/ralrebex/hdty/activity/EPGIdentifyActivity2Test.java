/*
 * Runs the identify bottom sheet with the microphone helper turned on and checks what it does with
 * the channels the server reports on air. With several matches it shows a list whose rows open
 * their column. With one match that has an interaction, it opens MainActivity directly, which then
 * starts the interaction for a result. The controller field keeps the activity so that tearDown
 * can pause, stop and destroy it before the audio source is cleared and the server stops.
 */
package com.ralrebex.hdty.activity;

import static com.ralrebex.hdty.activity.GuideTestSupport.microphone;
import static com.ralrebex.hdty.activity.GuideTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import stubserver.StubServer;

/** The identify bottom sheet lists the channels matched; a single match with an interaction opens it. */
@RunWith(RobolectricTestRunner.class)
public class EPGIdentifyActivity2Test {
	private StubServer server;
	private ActivityController<EPGIdentifyActivity2> controller;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
		microphone(true);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		// The audio source is cleared after destroy so that the next test starts without this
		// test's source.
		ShadowAudioRecord.clearSource();
		server.stop();
	}

	@Test
	public void soundListsTheChannelsOnAirAndARowOpensItsColumn() throws Exception {
		controller = Robolectric.buildActivity(EPGIdentifyActivity2.class).setup();
		final EPGIdentifyActivity2 activity = controller.get();
		final View success = activity.findViewById(R.id.ll_identify_success);
		// The success layout becomes visible once the identify reply has been handled.
		waitFor(() -> success.getVisibility() == View.VISIBLE);

		ListView list = (ListView) activity.findViewById(R.id.lv_epg);
		assertEquals(3, list.getAdapter().getCount());
		// Row 2 is built with getView and also passed as the clicked view; it opens MainActivity
		// for channel 7 and column 203.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("五星体育", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("中超 集锦", ((TextView) row.findViewById(R.id.tv_column)).getText().toString());

		list.performItemClick(row, 2, 2);
		Intent column = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), column.getComponent().getClassName());
		assertEquals("7", column.getStringExtra("tvId"));
		assertEquals("203", column.getStringExtra("columnId"));
	}

	@Test
	public void aSingleMatchWithAnInteractionOpensTheInteraction() throws Exception {
		// Only CCTV-5 is on air: the other channels' current programmes start later.
		JSONArray schedule = server.store.seed.getJSONObject("F").getJSONArray("schedule");
		for (int i = 0; i < schedule.length(); i++) {
			JSONObject c = schedule.getJSONObject(i);
			// Offset 600 is set on columns 201 and 203 before the activity is built, because
			// identification reads the schedule when it runs.
			if ("201".equals(c.getString("id")) || "203".equals(c.getString("id"))) c.put("offset", 600);
		}
		controller = Robolectric.buildActivity(EPGIdentifyActivity2.class).setup();
		final EPGIdentifyActivity2 activity = controller.get();
		// No list is waited on here: the single match starts MainActivity itself, so the wait is
		// for a started intent.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent column = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), column.getComponent().getClassName());
		assertEquals("102", column.getStringExtra("columnId"));
		assertEquals("7001", column.getStringExtra("active_id"));
		assertEquals("1", column.getStringExtra("activity_type"));
		assertTrue(column.getBooleanExtra("is_auto_active", false));

		// The column page then opens the interaction by itself.
		org.robolectric.android.controller.ActivityController<MainActivity> page = Robolectric.buildActivity(MainActivity.class, column).setup();
		// During setup, MainActivity starts ActionActivity for a result, with request code 1010
		// and the action id 7001 from the extras.
		org.robolectric.shadows.ShadowActivity.IntentForResult action = shadowOf(page.get()).getNextStartedActivityForResult();
		assertEquals(ActionActivity.class.getName(), action.intent.getComponent().getClassName());
		assertEquals(1010, action.requestCode);
		assertEquals("7001", ((com.ralrebex.hdty.model.ActionNeededData) action.intent.getSerializableExtra("data_sent_by_intent")).mActionId);
		page.pause().stop().destroy();
	}
}
