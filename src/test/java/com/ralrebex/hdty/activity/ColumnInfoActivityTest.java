/*
 * Opens the column details screen for a column id from the seed and checks what it shows once its
 * background load finishes. Each test gets its own server, started before and stopped after.
 * Column 102 exercises the detail texts, a character head and a previous broadcast; column 104
 * exercises paging of many heads; column 201 exercises the empty case.
 */
package com.ralrebex.hdty.activity;

import static com.ralrebex.hdty.activity.GuideTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.TVColumn;
import com.ralrebex.hdty.widget.PagedView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The column details: lines, weibo characters, and the previous broadcasts that go back to the column. */
@RunWith(RobolectricTestRunner.class)
public class ColumnInfoActivityTest {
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
	 * The column id travels in the "intent_name_comment_column_id" extra, and setup() takes the
	 * activity through create, start and resume.
	 */
	private static ColumnInfoActivity open(String columnId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColumnInfoActivity.class);
		intent.putExtra("intent_name_comment_column_id", columnId);
		return Robolectric.buildActivity(ColumnInfoActivity.class, intent).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsCharactersAndAPreviousBroadcastThatGoesBack() throws Exception {
		final ColumnInfoActivity activity = open("102");
		// The name field starts empty and is filled only when the details reply arrives, so a
		// non-empty name marks the load as done.
		waitFor(() -> text(activity.getWindow().getDecorView(), R.id.textView_column_info_name).length() > 0);
		View root = activity.getWindow().getDecorView();

		assertEquals("NBA 湖人-火箭", text(root, R.id.textView_column_info_name));
		assertEquals("主持：张三", text(root, R.id.textView_column_info_actor));
		assertEquals("分类：篮球", text(root, R.id.textView_column_info_classification));
		LinearLayout heads = (LinearLayout) activity.findViewById(R.id.linearLayout_column_info_charactor);
		// The heads container holds rows, and the first row is expected to hold both of this
		// column's heads.
		LinearLayout row = (LinearLayout) heads.getChildAt(0);
		assertEquals(2, row.getChildCount());
		assertEquals("解说乙", text(row.getChildAt(1), R.id.textView_column_info_charactor_head_name));

		row.getChildAt(0).performClick();
		// The click starts the weibo screen before performClick returns, so the intent is read
		// without waiting.
		Intent weibo = shadowOf(activity).getNextStartedActivity();
		assertEquals("w1", weibo.getStringExtra("intent_name_column_info_weibo_id"));

		ListView previous = (ListView) activity.findViewById(R.id.noscrollerlist_column_info_list);
		assertEquals(1, previous.getAdapter().getCount());
		// Choosing the only previous broadcast sets result code 3007 with a TVColumn for column
		// 202, which hands the choice back to the caller.
		previous.performItemClick(null, 0, 0);
		assertEquals(3007, shadowOf(activity).getResultCode());
		TVColumn column = (TVColumn) shadowOf(activity).getResultIntent()
				.getSerializableExtra("intent_name_column_info_column");
		assertEquals("202", column.id);
	}

	@Test
	public void moreThanTenCharactersArePagedTenAPageWithDots() throws Exception {
		final ColumnInfoActivity activity = open("104");
		final PagedView pager = (PagedView) activity.findViewById(R.id.pageView_column_info_charactor_weibo);
		waitFor(() -> pager.getVisibility() == View.VISIBLE);

		assertEquals(2, pager.getPageCount());
		RelativeLayout dots = (RelativeLayout) activity.findViewById(R.id.relativelayout_column_info_charactor_page_indicator);
		assertEquals(2, dots.getChildCount());
		// The second page holds the last two heads in its first row.
		LinearLayout second = (LinearLayout) pager.getChildAt(1);
		// At ten heads a page, twelve heads fill page 0 and leave heads 11 and 12 on page 1.
		assertEquals("球员12", text(((LinearLayout) second.getChildAt(0)).getChildAt(1),
				R.id.textView_column_info_charactor_head_name));
		// Scrolling to page 1 moves the selected indicator drawable to the second dot.
		pager.scrollToPage(1);
		assertEquals(R.drawable.bt_page_indicator_selected, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable())
				.getCreatedFromResId());
	}

	@Test
	public void aColumnWithoutPreviousBroadcastsShowsThePlaceholder() throws Exception {
		final ColumnInfoActivity activity = open("201");
		final ListView previous = (ListView) activity.findViewById(R.id.noscrollerlist_column_info_list);
		// The adapter is set only once the reply is handled, so its presence is the load signal;
		// with no previous broadcasts, its first item is the placeholder string.
		waitFor(() -> previous.getAdapter() != null);
		assertEquals(activity.getString(R.string.info_no_data_old_column), previous.getAdapter().getItem(0));
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayout_column_info_charactor).getVisibility());
	}
}
