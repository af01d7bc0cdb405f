/*
 * Opens EPGSingleActivity with the current time as its system-time extra and waits until the
 * channel list has loaded. It then taps the second page of the first channel's row and reads what
 * the activity hands back. The result carries code 3008, the picked TVColumn and the IntentEPG
 * guide state, which holds all three channels.
 */
package com.ralrebex.hdty.activity;

import static com.ralrebex.hdty.activity.GuideTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.EPGTV;
import com.ralrebex.hdty.model.IntentEPG;
import com.ralrebex.hdty.model.TVColumn;
import com.ralrebex.hdty.widget.PagedView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServer;

/** The single-channel guide, opened by MainActivity for a result, returns the column picked. */
@RunWith(RobolectricTestRunner.class)
public class EPGSingleActivityTest {
	/**
	 * Each test gets its own StubServer, stopped in tearDown.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aProgrammePageGoesBackToMainActivityWithTheGuideState() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EPGSingleActivity.class);
		// The extra carries the current time as text in yyyy-MM-dd HH:mm:ss form.
		intent.putExtra("intent_name_system_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		EPGSingleActivity activity = Robolectric.buildActivity(EPGSingleActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview_epg_single);
		// The adapter's count includes footer views, so more than one entry means at least one
		// channel has arrived besides the footer.
		waitFor(() -> list.getAdapter().getCount() > 1);

		// One row per channel (the footer is not a channel).
		assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("体育频道", ((EPGTV) list.getAdapter().getItem(1)).name);

		// The second page of the first channel's row: its next programme.
		View row = list.getAdapter().getView(0, null, list);
		PagedView pages = (PagedView) row.findViewById(R.id.pageView_epg_single_item);
		// Child 1 of the PagedView is the second page. Nothing is awaited after the click, so the
		// result must already be set when the click returns.
		pages.getChildAt(1).performClick();

		assertEquals(3008, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		TVColumn column = (TVColumn) result.getSerializableExtra("intent_name_column_info_column");
		// The second page of channel 5 is column 104.
		assertEquals("5", column.tvId);
		assertEquals("104", column.id);
		IntentEPG state = (IntentEPG) result.getSerializableExtra("intent_name_epg");
		// The returned state holds the same three channels the list showed.
		assertEquals(3, state.epgTVs.tvList.size());
	}
}
