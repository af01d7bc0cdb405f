/*
 * Drives HomeActivity against a StubServer. setUp builds the activity and waits until the sport
 * events list is visible, its adapter is a SportEventsAdapter and the banner ViewPager has an
 * adapter, so every test starts from the first loaded page. The helpers events and shownEvents
 * flatten the day groups into one list, which the tests compare across paging, the subject filter
 * and pull to refresh. Taps are checked through the Intents the activity starts. tearDown runs
 * pause, stop and destroy before stopping the server.
 */
package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.IndexAdvsAdapter;
import com.ralrebex.hdty.adapter.SportEventsAdapter;
import com.ralrebex.hdty.model.HomeDataModel;
import com.ralrebex.hdty.widget.pulldown.PullDownRelativeLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/** Home's banner ads, events by day with paging, pull to refresh, the subject filter and its links. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private StubServer server;
	/**
	 * Kept so tearDown can take the activity through the rest of its lifecycle.
	 */
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;
	private ExpandableListView list;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
		list = (ExpandableListView) home.findViewById(R.id.expandableListview_sport_events);
		// All three conditions are awaited together, so no test starts on a half-built screen.
		waitFor(() -> list.getVisibility() == View.VISIBLE && events() != null && adsShown());
	}

	@After
	public void tearDown() {
		// Ends the banner's auto scroll.
		controller.pause().stop().destroy();
		server.stop();
	}

	/**
	 * The condition type used by this file's own waitFor.
	 */
	interface Condition {
		boolean holds();
	}

	/**
	 * Polls up to 200 times. Each pass advances the main looper by 50 ms and then sleeps 20 ms of
	 * real time, which allows about 10 s of looper time and at least 4 s of real time before
	 * failing with "timed out". Both steps are needed: replies from other threads need real time
	 * to arrive, and work posted to the main looper runs only when the looper is idled.
	 */
	private static void waitFor(Condition condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.holds()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * True once the banner pager exists and has an adapter. The pager is looked up inside the
	 * list, which holds it.
	 */
	private boolean adsShown() {
		return home.findViewById(R.id.adv) != null
				&& ((ViewPager) list.findViewById(R.id.adv)).getAdapter() != null;
	}

	/**
	 * Returns null until the list's adapter is a SportEventsAdapter, so setUp can wait on it
	 * without a failing cast.
	 */
	private SportEventsAdapter events() {
		return list.getExpandableListAdapter() instanceof SportEventsAdapter
				? (SportEventsAdapter) list.getExpandableListAdapter() : null;
	}

	/**
	 * Concatenates each day group's epgList in group order, so indexes run across days; for
	 * example, 15 events over several days are indexed 0 to 14.
	 */
	private List<HomeDataModel.SportEventDataModel> shownEvents() {
		List<HomeDataModel.SportEventDataModel> out = new ArrayList<>();
		for (HomeDataModel.SportEventsDataModel day : events().getData()) out.addAll(day.epgList);
		return out;
	}

	@Test
	public void showsAdsAndTheFirstPageByDay() throws Exception {
		ViewPager ads = (ViewPager) list.findViewById(R.id.adv);
		assertEquals(3, ads.getAdapter().getCount());
		// There is one indicator dot per ad, so three ads give three dots.
		assertEquals(3, ((LinearLayout) list.findViewById(R.id.page_indicator)).getChildCount());

		List<HomeDataModel.SportEventDataModel> shown = shownEvents();
		// The first page holds 15 events.
		assertEquals(15, shown.size());
		assertEquals("中超 北京-上海", shown.get(0).columnName);
		assertEquals(2, shown.get(0).state);
		assertEquals(1, shown.get(1).state);
		assertEquals(0, shown.get(2).state);
		// Each group is one day; today's is headed as such, the others by their date.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (int g = 0; g < events().getGroupCount(); g++) {
			HomeDataModel.SportEventsDataModel day = events().getGroup(g);
			for (HomeDataModel.SportEventDataModel e : day.epgList) assertTrue(e.begin.startsWith(day.day));
			// Today's group is headed with today_events. Any other yyyy-MM-dd day drops its year
			// part and has its dash turned into a slash, giving MM/dd.
			assertEquals(day.day.equals(today) ? home.getString(R.string.today_events) : day.day.substring(5).replace('-', '/'),
					events().getGroupDate(g));
		}
	}

	@Test
	public void footerLoadsTheNextPage() throws Exception {
		View footer = list.findViewById(R.id.drop_down_list_footer_button);
		// The footer button asks for the next page. Three more events grow the flattened list from
		// 15 to 18, and the new last event sits at index 17.
		footer.performClick();
		waitFor(() -> shownEvents().size() == 18);
		assertEquals("CBA 上海-浙江", shownEvents().get(17).columnName);
	}

	@Test
	public void adTapOpensItsTarget() throws Exception {
		ViewPager ads = (ViewPager) list.findViewById(R.id.adv);
		// The pager holds the current page and the next one.
		View programme = ((IndexAdvsAdapter) ads.getAdapter()).advViews.get(0);
		// Ad 0 links to a programme, so the click starts MainActivity with that columnId.
		programme.performClick();
		Intent column = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), column.getComponent().getClassName());
		assertEquals("102", column.getStringExtra("columnId"));

		View page = ((IndexAdvsAdapter) ads.getAdapter()).advViews.get(1);
		// Ad 1 links to a web page, which opens in WebViewActivity with a title bar requested.
		page.performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://tvapi.vendor.example/sportsgoweb/mall.html", web.getStringExtra("intent_url"));
		assertTrue(web.getBooleanExtra("webview_need_title", false));
	}

	@Test
	public void subjectFilterCoversEveryLoadedPage() throws Exception {
		// Page 2 is loaded first, so the filter must act on events from both pages.
		list.findViewById(R.id.drop_down_list_footer_button).performClick();
		waitFor(() -> shownEvents().size() == 18);

		home.findViewById(R.id.tv_classification).performClick();
		// The filter menu is the latest PopupWindow the application shadow recorded.
		PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView menu = (ListView) popup.getContentView();
		// A header row comes first, then 全部, 足球, 篮球, 网球.
		assertEquals(5, menu.getAdapter().getCount());
		// Positions count the header row (header 0, 全部 1, 足球 2), so position 3 picks 篮球.
		menu.performItemClick(null, 3, 3);
		// Runs whatever the click left queued on the main looper before the label and list are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("篮球", ((TextView) home.findViewById(R.id.tv_classification)).getText().toString());
		assertTrue(!popup.isShowing());
		StringBuilder names = new StringBuilder();
		for (HomeDataModel.SportEventDataModel e : shownEvents()) {
			// columnType is a comma separated list. Wrapping it in commas makes ",2," match 2 only
			// as a whole entry: "1,2" becomes ",1,2," and matches, while "12" becomes ",12," and
			// does not. The type itself is the failure message.
			assertTrue(e.columnType, ("," + e.columnType + ",").contains(",2,"));
			names.append(e.columnName).append(';');
		}
		// Page 1's basketball and page 2's.
		assertEquals("NBA 湖人-火箭;CBA 广东-辽宁;NBA 勇士-凯尔特人;CBA 北京-新疆;NBA 篮网-尼克斯;NBA 快船-太阳;CBA 上海-浙江;",
				names.toString());
	}

	@Test
	public void pullDownRefreshes() throws Exception {
		PullDownRelativeLayout pull = (PullDownRelativeLayout) home.findViewById(R.id.pulldown_relativelayout);
		View pullView = home.findViewById(R.id.relativelayout_pulldown);
		// Every event uses the same time base t. The pointer goes down at y 10 and moves in 40 px
		// steps to 410, a 400 px drag, which is far enough for release_refresh to show.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 10; y <= 410; y += 40) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		assertEquals(View.VISIBLE, pullView.getVisibility());
		assertEquals(home.getString(R.string.release_refresh),
				((TextView) home.findViewById(R.id.textview_pulldown_instruction)).getText().toString());
		// Lifting the pointer at the last point starts the refresh at once.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 410, 0));
		assertEquals(home.getString(R.string.refreshing),
				((TextView) home.findViewById(R.id.textview_pulldown_instruction)).getText().toString());

		// The reload ends the refresh and closes the pull view.
		waitFor(() -> pullView.getVisibility() == View.GONE);
		// The reload returns to the first page of 15 events.
		assertEquals(15, shownEvents().size());
	}

	@Test
	public void linksOpenGuideIdentifierColumnAndChatRooms() throws Exception {
		home.findViewById(R.id.ib_home_epg).performClick();
		assertEquals(EPGActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.home_recognizer_icon).performClick();
		assertEquals(EPGIdentifyActivity2.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// performItemClick on an ExpandableListView takes a flat position that counts group rows,
		// so child 1 of group 0 is converted first.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		// The row is built straight from the adapter and passed to the click. Its chat views are
		// then read from this same view.
		View row = events().getChildView(0, 1, false, null, list);
		list.performItemClick(row, flat, 0);
		Intent column = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), column.getComponent().getClassName());
		assertEquals("102", column.getStringExtra("columnId"));
		assertEquals("5", column.getStringExtra("tvId"));

		// The chat strip of a column with chat rooms shows its last line and opens its rooms.
		assertEquals("小明:这球进了", ((TextView) row.findViewById(R.id.chat_content)).getText().toString());
		row.findViewById(R.id.chat_content_linear).performClick();
		Intent rooms = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatRoomsListActivity.class.getName(), rooms.getComponent().getClassName());
		assertEquals("102", rooms.getStringExtra("intent_name_column_id"));
	}

	@Test
	public void bannerTurnsByItselfAndReportsEachAdShown() throws Exception {
		// Clears the recorded AMAgent events, so only this test's events are searched.
		com.miaozhen.appmonitor.sdk.AMAgent.events.clear();
		ViewPager ads = (ViewPager) list.findViewById(R.id.adv);
		assertEquals(0, ads.getCurrentItem());
		// The auto scroll turns a page every 5 s of real time.
		for (int i = 0; i < 750 && ads.getCurrentItem() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertEquals(1, ads.getCurrentItem());
		assertTrue(com.miaozhen.appmonitor.sdk.AMAgent.events.toString().contains("首页轮播广告位|展示|"));
	}
}
