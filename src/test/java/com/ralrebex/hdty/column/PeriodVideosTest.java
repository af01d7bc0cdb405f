/*
 * Builds PeriodVideosActivity with one video tag in the group extra and clicks that row. It checks
 * that the started video activity gets the tag's multipart as its video URL and 2 as
 * intent_name_from. This class does not extend ColumnTestSupport and has no waits, because the
 * intent is read straight after the click.
 */
package com.ralrebex.hdty.column;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.PeriodVideosActivity;
import com.ralrebex.hdty.model.GroupColumnInfoTagIntent;
import com.ralrebex.hdty.model.TVColumnInfoTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The period videos of a column; a row plays its video. */
@RunWith(RobolectricTestRunner.class)
public class PeriodVideosTest {

	@Test
	public void rowPlaysItsVideo() {
		GroupColumnInfoTagIntent ggi = new GroupColumnInfoTagIntent();
		ggi.columnId = "102";
		TVColumnInfoTag tag = new TVColumnInfoTag();
		tag.name = "上一场回放";
		// For this row, multipart holds the video URL itself, which is passed on unchanged.
		tag.multipart = "http://video.vendor.example/1026.mp4";
		tag.video_copy_right = "1";
		ggi.items.add(tag);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeriodVideosActivity.class);
		intent.putExtra("intent_name_group_goods", ggi);
		PeriodVideosActivity activity = Robolectric.buildActivity(PeriodVideosActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview_period_videos);

		// The row view built by the adapter is clicked directly, so the row's own click listener
		// starts the video.
		list.getAdapter().getView(0, null, list).performClick();

		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://video.vendor.example/1026.mp4", video.getStringExtra("intent_name_url_video"));
		// getIntExtra defaults to 0, so a missing intent_name_from extra would fail this check
		// rather than pass.
		assertEquals(2, video.getIntExtra("intent_name_from", 0));
	}
}
