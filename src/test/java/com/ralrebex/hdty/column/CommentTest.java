/*
 * Drives the comment screen the way the app reaches it. A column info page is built for column 102
 * and its comments control is clicked. The intent that click started is then used to build
 * CommentActivity. The test waits until the comment list holds two rows and checks the text of the
 * second.
 */
package com.ralrebex.hdty.column;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.ColumnInfoActivity;
import com.ralrebex.hdty.activity.CommentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The comments on a column, opened from the column page. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest extends ColumnTestSupport {

	@Test
	public void listsTheColumnComments() throws Exception {
		// MainAdapter opens the column page (poster tap); its "comments" entry opens this screen.
		Intent info = new Intent(RuntimeEnvironment.getApplication(), ColumnInfoActivity.class);
		// The column id travels as a string extra. The comment screen gets it from the intent the
		// column page starts, not from the test.
		info.putExtra("intent_name_comment_column_id", "102");
		ColumnInfoActivity column = Robolectric.buildActivity(ColumnInfoActivity.class, info).setup().get();
		column.findViewById(R.id.f_column_info_comments).performClick();
		// getNextStartedActivity removes the intent the click recorded, so it is read once, after
		// the click.
		Intent intent = shadowOf(column).getNextStartedActivity();
		CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview_comment);
		// The adapter may be missing or not yet filled right after setup, so the wait covers both
		// a null adapter and a short one before the count is trusted.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Index 1 is the second of the two comments. Passing a null convertView makes the adapter
		// build a fresh row view to read the text from.
		TextView content = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textview_comment_item_content);
		assertEquals("火箭加油", content.getText().toString());
	}
}
