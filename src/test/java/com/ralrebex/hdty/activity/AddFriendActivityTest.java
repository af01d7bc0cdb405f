/*
 * Drives AddFriendActivity against a StubServer proxy that setUp starts before each test, seeded
 * by strangers() and with FAN signed in as 体育迷; tearDown stops it and clears the static user id. A
 * test reaches the screen either through MyFriendsActivity's add button or by building it
 * directly, then waits on the ListView's adapter, which holds recommendations first and search
 * results after a search. Rows and their buttons are read through the adapter, so no layout pass
 * is needed. Outcomes are checked both on screen and in the server's stored messages and seed
 * data.
 */
package com.ralrebex.hdty.activity;

import static com.ralrebex.hdty.activity.UsersTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.QueryUser;
import com.ralrebex.hdty.util.URLHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Recommended users, search by nickname, and a friend request from a result row. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {
	/**
	 * Started in setUp and stopped in tearDown; one test also edits its seed directly to change
	 * what the server answers.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
		strangers(server);
		signIn(FAN, "体育迷", true);
	}

	@After
	public void tearDown() {
		server.stop();
		// USER_ID is static and outlives the test instance, so it is reset here to keep one test's
		// signed-in user out of the next test.
		URLHelper.USER_ID = "";
	}

	private static QueryUser row(ListView list, int i) {
		// The cast holds only for positions that hold a user; the footer row added under a full
		// page is not a QueryUser.
		return (QueryUser) list.getAdapter().getItem(i);
	}

	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// The adapter is null until the first load arrives, so waiting conditions read zero rows
		// instead of throwing.
		return a == null ? 0 : a.getCount();
	}

	/** The row's button, bound as the list binds it. */
	private static Button button(ListView list, int position) {
		// A null convertView makes the adapter inflate and bind a fresh row, so the button works
		// without the ListView laying out any children.
		View row = list.getAdapter().getView(position, null, list);
		return (Button) row.findViewById(R.id.btn_query_user);
	}

	@Test
	public void searchFindsTheUserAndTheRowSendsAFriendRequest() throws Exception {
		// The friends screen's add button opens the search.
		MyFriendsActivity friends = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
		// The click only records an Intent, so the next activity is built by hand from that Intent
		// to test the real navigation path.
		friends.findViewById(R.id.ib_my_friends_add).performClick();
		android.content.Intent open = org.robolectric.Shadows.shadowOf(friends).getNextStartedActivity();
		AddFriendActivity activity = Robolectric.buildActivity(AddFriendActivity.class, open).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_add_friend);
		TextView header = (TextView) activity.findViewById(R.id.tv_add_friend_recommend);
		// The recommendations come first: every other user who is not a friend.
		until(() -> rows(list) > 0 && list.getAdapter().getItem(rows(list) - 1) != null);
		assertEquals(View.VISIBLE, header.getVisibility());

		((EditText) activity.findViewById(R.id.edt_search_user)).setText("小明");
		activity.findViewById(R.id.ib_search_user).performClick();
		until(() -> header.getVisibility() == View.GONE && rows(list) > 0);
		// Results are scanned instead of reading a fixed row, because the test does not rely on
		// their order; at stays -1 when XIAOMING is absent, which fails the assertion below.
		int at = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof QueryUser && XIAOMING.equals(((QueryUser) o).userId)) at = i;
		}
		assertTrue(at >= 0);
		assertEquals("小明", row(list, at).nickName);

		Button add = button(list, at);
		assertEquals(activity.getString(R.string.add_friend), add.getText().toString());
		add.performClick();
		// Checked right after the click, with no wait, so the label must change before the server
		// answers; only the success toast is awaited.
		assertEquals("已发送请求", add.getText().toString());
		until(() -> activity.getString(R.string.invite_friend_success).equals(lastToast()));

		JSONArray inbox = messages(server, XIAOMING);
		// The newest entry in XIAOMING's inbox on the server is taken as the request just sent;
		// the sender id and name come from signIn in setUp.
		JSONObject request = inbox.getJSONObject(inbox.length() - 1);
		assertEquals(5, request.getInt("actionType"));
		assertEquals(FAN, request.getString("user_id"));
		assertEquals("体育迷", request.getString("userName"));
	}

	@Test
	public void blankSearchAsksForANickname() throws Exception {
		// Built directly, without the friends screen, because no Intent extras are needed for the
		// search box.
		AddFriendActivity activity = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edt_search_user)).setText("   ");
		activity.findViewById(R.id.ib_search_user).performClick();
		// The toast is read with no wait, so a whitespace-only query must be rejected on the click
		// itself.
		assertEquals(activity.getString(R.string.search_text_error), lastToast());
	}
	@Test
	public void theClearButtonEmptiesTheSearchBox() throws Exception {
		AddFriendActivity activity = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		EditText box = (EditText) activity.findViewById(R.id.edt_search_user);
		box.setText("小明");
		activity.findViewById(R.id.ib_add_friend_clear).performClick();
		assertEquals("", box.getText().toString());
	}
	@Test
	public void aRefusedRequestOffersTheAddButtonAgain() throws Exception {
		AddFriendActivity activity = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_add_friend);
		// Only the recommendations are loaded here; no search is run.
		until(() -> rows(list) > 0);
		int at = -1;
		for (int i = 0; i < rows(list); i++) {
			if (XIAOMING.equals(row(list, i).userId)) at = i;
		}
		// Meanwhile they became friends: the server refuses a request between friends.
		org.json.JSONObject friends = server.store.seed.getJSONObject("D").getJSONObject("friends");
		friends.put(FAN, new JSONArray().put(XIAOMING));
		button(list, at).performClick();
		until(() -> activity.getString(R.string.invite_friend_failed).equals(lastToast()));
		// A refused request must leave the row's isFriend at 0 and restore the add label, so the
		// user can try again.
		assertEquals(0, row(list, at).isFriend);
		assertEquals(activity.getString(R.string.add_friend), button(list, at).getText().toString());
	}
	@Test
	public void theBottomOfAFullPageLoadsTheNextPage() throws Exception {
		// Twelve Tencent users sign in: 腾讯用户0001 to 腾讯用户0012.
		for (int i = 1; i <= 12; i++) {
			// Each call signs in a new account with the argument "2" and ids qp0001 to qp0012 from
			// the %04d format, giving twelve users whose nicknames share one prefix.
			com.ralrebex.hdty.service.UserService.getService().loginWeibo(org.robolectric.RuntimeEnvironment.getApplication(),
					"2", null, null, String.format("qp%04d", i));
		}
		AddFriendActivity activity = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_add_friend);
		until(() -> rows(list) > 0);
		((EditText) activity.findViewById(R.id.edt_search_user)).setText("腾讯用户");
		activity.findViewById(R.id.ib_search_user).performClick();
		// Eleven rows means the first page of ten results plus the footer row; the name check
		// makes sure the rows are search results, not recommendations.
		until(() -> rows(list) == 11 && row(list, 0).nickName.startsWith("腾讯用户"));
		// Ten rows and the footer; its button asks for page 2.
		View footer = list.getAdapter().getView(10, null, list);
		footer.findViewById(R.id.drop_down_list_footer_button).performClick();
		// After page 2 the count is 12: ten plus the two remaining users, with no footer left, so
		// row 11 is the last user.
		until(() -> rows(list) == 12);
		assertEquals("腾讯用户0012", row(list, 11).nickName);
	}
}
