/*
 * Tests LetvActivity's paged video list and its type filter, and VideoViewActivity's player. The
 * class extends ContentTestSupport, which supplies waitFor and the seed g that gives the expected
 * URL. rows unwraps the HeaderViewListAdapter the list uses once it has headers or footers, so
 * counts cover video rows only. Each row holds two videos.
 */
package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.vov.vitamio.widget.VideoView;

/** The video tab, paged by type, and the player. */
@RunWith(RobolectricTestRunner.class)
public class LetvActivityTest extends ContentTestSupport {

	/**
	 * Returns null while the list has no adapter, which the waits check first.
	 */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	@Test
	public void videosPageByPageAndOpenTheirPage() throws Exception {
		LetvActivity activity = Robolectric.buildActivity(LetvActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lv_letv);
		waitFor(() -> rows(list) != null && rows(list).getCount() > 0);
		// 6 videos a page, two a row.
		assertEquals(3, rows(list).getCount());

		// Page 2 adds 6 more videos, giving 12 videos in 6 rows.
		list.findViewById(R.id.drop_down_list_footer_button).performClick();
		waitFor(() -> rows(list).getCount() == 6);

		android.view.View row = rows(list).getView(0, null, list);
		// The left video of row 0 is the first video in the seed's videos array, so its url must
		// be the one that is opened.
		row.findViewById(R.id.iv_video_left).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(g.getJSONArray("videos").getJSONObject(0).getString("url"), started.getStringExtra("intent_url"));

		// Back on the tab, TabActivity's onResume refreshes it: page 1 again replaces the list.
		activity.refreshData();
		// Waiting for any count other than 6 catches the list once it has been replaced; it must
		// then hold page 1's 3 rows.
		waitFor(() -> rows(list).getCount() != 6);
		assertEquals(3, rows(list).getCount());
	}

	@Test
	public void fetchedTypesFilterTheList() throws Exception {
		// As GetLetvTypeRunnable stores them at start.
		PreferenceUtil prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		// Type names are comma separated, and the filter shows one button per name, so the match
		// row gets 3 buttons.
		prefs.putString("match_type", "全部,NBA,网球");
		prefs.putString("video_type", "全部,正片");
		LetvActivity activity = Robolectric.buildActivity(LetvActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lv_letv);
		waitFor(() -> rows(list) != null && rows(list).getCount() == 3);

		activity.findViewById(R.id.ll_letv_filter_title).performClick();
		// The first child of ll_match_type is the row that holds the match type buttons.
		LinearLayout matchRow = (LinearLayout) ((LinearLayout) activity.findViewById(R.id.ll_match_type)).getChildAt(0);
		assertEquals(3, matchRow.getChildCount());
		TextView nba = (TextView) matchRow.getChildAt(1);
		assertEquals("NBA", nba.getText().toString());
		nba.performClick();
		// Confirming applies NBA, which must then appear as the chosen match type.
		activity.findViewById(R.id.btn_letv_confirm).performClick();

		// Three NBA videos in the seed: two rows.
		waitFor(() -> rows(list).getCount() == 2);
		assertEquals("NBA", ((TextView) activity.findViewById(R.id.tv_letv_match_type)).getText().toString());
	}

	@Test
	public void playerPlaysTheAddressThroughThePlatformView() {
		// As MainAdapter's poster play opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class);
		intent.putExtra("intent_name_url_video", "http://video.vendor.example/v/101.mp4");
		intent.putExtra("intent_name_copyright_video", "乐视");
		VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
		VideoView view = activity.findViewById(R.id.surface_view);
		// The address given as the extra reaches the VideoView unchanged.
		assertEquals("http://video.vendor.example/v/101.mp4", shadowOf(view).getVideoURIString());
		assertEquals("正在加载乐视视频...",
				((TextView) activity.findViewById(R.id.textview_videoview_loading)).getText().toString());
	}
}
