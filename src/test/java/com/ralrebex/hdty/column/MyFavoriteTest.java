/*
 * Opens MyFavoriteActivity, which lists two stored favourites with the newest first. The test
 * clicks the heart of the first row, finishes the activity, and then checks the stored favourites:
 * g1022 is gone and g1021 is still there.
 */
package com.ralrebex.hdty.column;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.MyFavoriteActivity;
import com.ralrebex.hdty.service.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My favourites, marked with the heart and deleted together on leaving. */
@RunWith(RobolectricTestRunner.class)
public class MyFavoriteTest extends ColumnTestSupport {

	@Test
	public void markedFavouriteIsDeletedOnLeaving() throws Exception {
		final MyFavoriteActivity activity = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview_my_fav);
		// The list is filled after setup, so the test waits until both favourites are there before
		// clicking.
		waitFor(() -> list.getAdapter().getCount() == 2);

		// newest first: g1022 was kept after g1021
		list.getAdapter().getView(0, null, list).findViewById(R.id.textView_infoitem_fav).performClick();
		// The marked favourite is deleted on leaving, so finish must come before the wait.
		activity.finish();

		waitFor(() -> !UserService.getService().getMyFavorite(activity, null).contains("g1022"));
		// The favourites are read again after the wait so both the kept and the deleted id can be
		// checked in the same string.
		String left = UserService.getService().getMyFavorite(activity, null);
		assertTrue(left.contains("g1021"));
		assertFalse(left.contains("g1022"));
	}
}
