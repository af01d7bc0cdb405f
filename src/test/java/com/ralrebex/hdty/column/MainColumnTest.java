/*
 * Opens MainActivity the ways callers do and checks the column page. It covers a named column's
 * name and channel, the error view and retry for an unknown id, and the recommended columns shown
 * as pages when no id is given. It also covers live tags arriving, older tags loading on demand,
 * notices, and a running interaction. The static helpers open, text and shown are shared with the
 * other column tests. Interval fields on the application are lowered before the activity is
 * opened.
 */
package com.ralrebex.hdty.column;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.activity.MainActivity;
import com.ralrebex.hdty.model.TVColumn;
import com.ralrebex.hdty.widget.PagedView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A column page, the recommended pages, its live stream and its notices. */
@RunWith(RobolectricTestRunner.class)
public class MainColumnTest extends ColumnTestSupport {

	static RalreBexApplication app() {
		// The tests change interval fields on the app's own application class, so the runtime
		// application is cast to it.
		return (RalreBexApplication) RuntimeEnvironment.getApplication();
	}

	/** As HomeActivity and the guide open a column. */
	static ActivityController<MainActivity> open(String columnId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// With a null id no extras are put, and the activity shows the recommended columns
		// instead. When an id is given, tvId "5" is always sent with it.
		if (columnId != null) {
			intent.putExtra("tvId", "5");
			intent.putExtra("columnId", columnId);
		}
		// setup drives the activity through creation and resumption before the controller is
		// returned.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static TVColumn shown(MainActivity activity) {
		// The shown column is the one at the adapter's selected page.
		return activity.mAdapter.getTVColumn(activity.mAdapter.getPageSelected());
	}

	@Test
	public void opensTheColumnItsCallerNames() throws Exception {
		// 104 is listed on Home but has no column page seed (B): its page has the listing's channel, no stream
		ActivityController<MainActivity> c = open("104");
		final MainActivity activity = c.get();
		waitFor(() -> "英超 曼联-切尔西".equals(text(activity, R.id.textview_main_column_name)));
		View page = (View) activity.mAdapter.getItem(0);
		// A known column without a page seed still shows the page, not the error view.
		assertEquals(View.GONE, activity.findViewById(R.id.view_column_error_info).getVisibility());
		assertEquals("CCTV-5", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
		// The no-data view is visible because column 104 has no stream.
		assertEquals(View.VISIBLE, page.findViewById(R.id.textview_column_no_data).getVisibility());
		assertEquals(activity.getString(R.string.attention), text(activity, R.id.textview_column_header_follow));
		c.destroy();
	}

	@Test
	public void unknownColumnShowsTheErrorViewAndRetries() throws Exception {
		ActivityController<MainActivity> c = open("999");
		final MainActivity activity = c.get();
		final View error = activity.findViewById(R.id.view_column_error_info);
		waitFor(() -> error.getVisibility() == View.VISIBLE);

		// The click hides the error view at once and retries. Column 999 fails again, so the view
		// comes back.
		error.performClick();

		assertEquals(View.GONE, error.getVisibility());
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		c.destroy();
	}

	@Test
	public void withoutColumnTheRecommendedColumnsArePages() throws Exception {
		ActivityController<MainActivity> c = open(null);
		final MainActivity activity = c.get();
		final PagedView pages = (PagedView) activity.findViewById(R.id.pageView_main);
		// Two recommended columns make two pages, and the name shown follows the selected page.
		waitFor(() -> pages.getPageCount() == 2);
		assertEquals("NBA 湖人-火箭", text(activity, R.id.textview_main_column_name));

		pages.scrollToPage(1);

		assertEquals("网球 大师赛 半决赛", text(activity, R.id.textview_main_column_name));
		// The page indicator holds one child per page, two here.
		assertEquals(2, ((android.view.ViewGroup) activity.findViewById(R.id.relativelayout_main_page_indicator)).getChildCount());

		// a column asked for later takes the first page, the other recommended page stays
		c.newIntent(new Intent(activity, MainActivity.class).putExtra("columnId", "101"));
		waitFor(() -> "中超 北京-上海".equals(text(activity, R.id.textview_main_column_name)));
		assertEquals(2, pages.getPageCount());
		// The second page still holds the recommended column 103.
		assertEquals("103", activity.mAdapter.getTVColumn(1).id);
		c.destroy();
	}

	@Test
	public void liveTagsArriveAndOlderOnesLoad() throws Exception {
		// Lowered before the activity is opened, so the new interval is already in place when the
		// activity starts.
		app().liveStreamIntervalTime = 300;
		ActivityController<MainActivity> c = open("102");
		final MainActivity activity = c.get();
		waitFor(() -> shown(activity).id != null);
		// The first load puts 50 tags in the stream, and the newest is later inserted at index 0.
		assertEquals(50, shown(activity).infoItems.tags.infoList.size());
		// tag 1027 is published two seconds after the start
		waitFor(() -> "1027".equals(shown(activity).infoItems.tags.infoList.get(0).id));

		View page = (View) activity.mAdapter.getItem(0);
		final View more = page.findViewById(R.id.linearlayout_column_footer_tag_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();

		// The more footer loads older tags until the list holds 67, which is 17 more than before.
		// After that the footer is hidden.
		waitFor(() -> shown(activity).infoItems.tags.infoList.size() == 67);
		waitFor(() -> more.getVisibility() == View.GONE);
		c.destroy();
	}

	@Test
	public void noticeSlidesInWithItsBadge() throws Exception {
		// Lowered before opening so the notice arrives within the wait.
		app().sysMsgIntervalTime = 200;
		ActivityController<MainActivity> c = open("103");
		final MainActivity activity = c.get();
		waitFor(() -> activity.findViewById(R.id.textview_main_notice).getVisibility() == View.VISIBLE);
		assertEquals("半决赛一小时后开始", text(activity, R.id.textview_main_notice));
		// One notice gives a badge count of "1".
		assertEquals("1", text(activity, R.id.textview_main_notice_count));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textview_main_notice_count).getVisibility());
		// Column 103 has no running interaction, so the interactive label shows
		// no_interactive_now.
		assertEquals(activity.getString(R.string.no_interactive_now), text(activity, R.id.text_column_interactive));
		c.destroy();
	}

	@Test
	public void runningInteractionOpensByItself() throws Exception {
		app().sysMsgIntervalTime = 200;
		ActivityController<MainActivity> c = open("101");
		final MainActivity activity = c.get();
		final org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(activity);
		// The wait is on the list of activities started for a result, while the intent checked is
		// read from the list of started activities.
		waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
		Intent next = shadow.getNextStartedActivity();
		assertEquals("com.ralrebex.hdty.activity.InterActionActivity", next.getComponent().getClassName());
		c.destroy();
	}
}
