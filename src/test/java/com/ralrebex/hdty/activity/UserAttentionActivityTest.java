/*
 * Checks the followed-programmes screen for a seeded user. The server's reply becomes a
 * SportEventsAdapter grouped by day, a row shows a column's title and channel, and tapping a row
 * opens MainActivity on that column. URLHelper.USER_ID is a static the activity reads for its
 * requests, so the test sets it and tearDown clears it for the tests after.
 */
package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.SportEventsAdapter;
import com.ralrebex.hdty.model.HomeDataModel;
import com.ralrebex.hdty.util.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;

/** The followed programmes, by day. */
@RunWith(RobolectricTestRunner.class)
public class UserAttentionActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
	}

	@After
	public void tearDown() {
		server.stop();
		URLHelper.USER_ID = "";
	}

	@Test
	public void showsTheUsersFollowedProgrammes() throws Exception {
		URLHelper.USER_ID = "100001";
		UserAttentionActivity activity = Robolectric.buildActivity(UserAttentionActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListview_attention_columns);
		// Waits until the adapter is a SportEventsAdapter, the sign the reply was applied: up to
		// 200 rounds of 50 ms looper time and 20 ms sleep.
		for (int i = 0; i < 200 && !(list.getExpandableListAdapter() instanceof SportEventsAdapter); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		SportEventsAdapter adapter = (SportEventsAdapter) list.getExpandableListAdapter();
		StringBuilder names = new StringBuilder();
		// Names are joined with a semicolon after each, across all days in adapter order, so both
		// the set and the order are checked.
		for (HomeDataModel.SportEventsDataModel day : adapter.getData()) {
			for (HomeDataModel.SportEventDataModel e : day.epgList) names.append(e.columnName).append(';');
		}
		// The columns user 100001 follows on the column page (seed B), in time order.
		assertEquals("中超 北京-上海;NBA 湖人-火箭;", names.toString());

		// getChildView builds the first day's second row with no recycled view, just to read its
		// labels.
		View row = adapter.getChildView(0, 1, true, null, list);
		assertEquals("NBA 湖人-火箭", ((TextView) row.findViewById(R.id.attention_item_title)).getText().toString());
		assertEquals("CCTV-5", ((TextView) row.findViewById(R.id.attention_item_source)).getText().toString());

		// A tap on the row opens that column's page.
		list.expandGroup(0);
		// The group is expanded first so the child has a flat list position; performItemClick
		// takes that position.
		list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The ids passed on come from the same adapter child that was tapped.
		assertEquals(adapter.getChild(0, 1).columnId, main.getStringExtra(MainActivity.COLUMN_ID_KEY));
		assertEquals(adapter.getChild(0, 1).tvId, main.getStringExtra(MainActivity.TV_ID_KEY));
	}
}
