/*
 * Checks the TV guide screen against the F seed: three paged lists for now, next and later, a
 * category filter chosen from a popup, a retry after a network failure, and the identify button.
 * Each test starts its own server and stops it afterwards; the retry test replaces it partway
 * through.
 */
package com.ralrebex.hdty.activity;

import static com.ralrebex.hdty.activity.GuideTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.EPGColumn;
import com.ralrebex.hdty.widget.PagedView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The TV guide's now/next/later pages, its categories, a row and the identify button. */
@RunWith(RobolectricTestRunner.class)
public class EPGActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Each page of the PagedView is a layout that holds one listview_epg_item list.
	 */
	private static ListView page(PagedView pages, int i) {
		return (ListView) pages.getChildAt(i).findViewById(R.id.listview_epg_item);
	}

	@Test
	public void pagesShowEveryChannelNowNextLaterAndARowOpensTheColumn() throws Exception {
		EPGActivity activity = Robolectric.buildActivity(EPGActivity.class).setup().get();
		final PagedView pages = (PagedView) activity.findViewById(R.id.pageView_epg);
		// The guide loads in the background, so the test waits until the first page has rows.
		waitFor(() -> page(pages, 0).getAdapter().getCount() > 0);

		ListView now = page(pages, 0);
		assertEquals(3, now.getAdapter().getCount());
		assertEquals("NBA 湖人-火箭", ((EPGColumn) now.getAdapter().getItem(0)).name);
		assertEquals("体育新闻", ((EPGColumn) now.getAdapter().getItem(1)).name);
		assertEquals("英超 曼联-切尔西", ((EPGColumn) page(pages, 1).getAdapter().getItem(0)).name);
		assertEquals("德甲 拜仁-多特", ((EPGColumn) page(pages, 2).getAdapter().getItem(0)).name);

		// Row 0 of the now page opens MainActivity for channel 5 and column 102.
		now.performItemClick(null, 0, 0);
		Intent column = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), column.getComponent().getClassName());
		assertEquals("5", column.getStringExtra("tvId"));
		assertEquals("102", column.getStringExtra("columnId"));
	}

	@Test
	public void aCategoryReloadsTheGuideWithItsProgrammesOnly() throws Exception {
		EPGActivity activity = Robolectric.buildActivity(EPGActivity.class).setup().get();
		final PagedView pages = (PagedView) activity.findViewById(R.id.pageView_epg);
		waitFor(() -> page(pages, 0).getAdapter().getCount() == 3);

		TextView title = (TextView) activity.findViewById(R.id.textview_epg_title);
		title.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView categories = (ListView) popup.getContentView().findViewById(R.id.listview_epg_category);
		// Row 0 is the header; row 3 is the third category, 篮球.
		categories.performItemClick(null, 3, 3);

		// The title changes at once, while the lists reload in the background and have to be
		// waited on.
		assertEquals("篮球", title.getText().toString());
		waitFor(() -> page(pages, 0).getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			// Wrapping the id in commas matches it as a whole entry of the comma-separated type
			// list, so ",12," would not pass as category 2.
			assertTrue(((EPGColumn) page(pages, 0).getAdapter().getItem(i)).type.contains(",2,"));
		}
	}

	@Test
	public void withoutNetworkTheErrorShowsAndATapLoadsAgain() throws Exception {
		// Stopping the server before the activity starts makes its first load fail and show the
		// error view.
		server.stop();
		EPGActivity activity = Robolectric.buildActivity(EPGActivity.class).setup().get();
		final View error = activity.findViewById(R.id.view_epg_error_info);
		waitFor(() -> error.getVisibility() == View.VISIBLE);

		// The new server is stored in the field so that tearDown stops it; tapping the error view
		// loads again and hides the view.
		server = StubServer.startProxy();
		error.performClick();
		final PagedView pages = (PagedView) activity.findViewById(R.id.pageView_epg);
		waitFor(() -> page(pages, 0).getAdapter().getCount() == 3);
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void theIdentifyButtonOpensIdentificationFromTheGuide() throws Exception {
		EPGActivity activity = Robolectric.buildActivity(EPGActivity.class).setup().get();
		// The button starts EPGIdentifyActivity before performClick returns, so the intent is read
		// straight after the click.
		activity.findViewById(R.id.imagebutton_epg_media).performClick();
		Intent identify = shadowOf(activity).getNextStartedActivity();
		assertEquals(EPGIdentifyActivity.class.getName(), identify.getComponent().getClassName());
		assertTrue(identify.getBooleanExtra("intent_from_epg", false));
	}
}
