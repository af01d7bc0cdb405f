/*
 * Drives PersonalCenterActivity against the server set up by ColumnTestSupport. Each test builds
 * the activity, waits for its list to load, then taps a row or tab and checks either the
 * activity's result or what the server now holds. The follows tab loads first with two rows, and
 * the orders tab swaps the list to one row. The last test holds the follows reply back with a
 * latch until the orders tab has been chosen.
 */
package com.ralrebex.hdty.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.PersonalCenterActivity;
import com.ralrebex.hdty.service.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The personal centre lists followed and ordered columns; a tap returns the column. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest extends ColumnTestSupport {

	@Test
	public void followedRowReturnsItsColumn() throws Exception {
		final PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.personal_center_layout);
		// Two rows means the followed columns have arrived; reading a row earlier would meet an
		// empty adapter.
		waitFor(() -> list.getAdapter().getCount() == 2);
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.attention_item_title);
		assertEquals("NBA 湖人-火箭", title.getText().toString());

		// Position 1 is the second followed row; its column id, 101, is expected back in the
		// result intent.
		list.performItemClick(null, 1, 1);

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(3002, shadow.getResultCode());
		assertEquals("101", shadow.getResultIntent().getStringExtra("intent_name_column_id"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelOrderRemovesItOnTheServer() throws Exception {
		final PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.personal_center_layout);
		waitFor(() -> list.getAdapter().getCount() == 2);
		activity.findViewById(R.id.personal_center_tab_order).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);

		list.getAdapter().getView(0, null, list).findViewById(R.id.order_item_cancel).performClick();

		waitFor(() -> list.getAdapter().getCount() == 0);
		// Asked straight from the service on the test thread, so the check sees the server's state
		// rather than the list's.
		String orders = UserService.getService().getUserOrder(activity, 1);
		assertFalse(orders, orders.contains("103"));
	}

	@Test
	public void ordersTabTappedWhileFollowsLoadShowsTheOrders() throws Exception {
		final CountDownLatch follows = new CountDownLatch(1);
		// Keeps the route's own handler so the wrapper below can still answer with the normal
		// follows page.
		final StubServer.Handler followPage = server.route("userAttention/get");
		server.on("userAttention/get", (req, resp) -> {
			// Blocks the follows request until the orders tab has been tapped; after 10 s it
			// answers anyway.
			follows.await(10, TimeUnit.SECONDS);
			return followPage.handle(req, resp);
		});
		final PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.personal_center_layout);
		activity.findViewById(R.id.personal_center_tab_order).performClick();
		// Released only after the tap, so the follows reply lands last; the list must still show
		// the one order, not the two follows.
		follows.countDown();

		waitFor(() -> list.getAdapter().getCount() == 1);
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.order_item_title);
		assertEquals("网球 大师赛 半决赛", title.getText().toString());
	}
}
