package com.ralrebex.hdty.activity;

import static com.ralrebex.hdty.activity.UsersTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.util.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Issue 7, job 3: invite Sina friends to a programme's chat room: choose, pick friends, edit and send. */
@RunWith(RobolectricTestRunner.class)
public class InviteListActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
		signIn(FAN, "体育迷", true);
	}

	@After
	public void tearDown() {
		server.stop();
		URLHelper.USER_ID = "";
	}

	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a == null ? 0 : a.getCount();
	}

	@Test
	public void sinaFriendsAreTaggedIntoTheInviteAndSent() throws Exception {
		// The Intent InviteActivity builds for Sina (bound).
		Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), InviteListActivity.class);
		listIntent.putExtra("intent_name_column_id", "101");
		listIntent.putExtra("intent_name_from", 1);

		InviteListActivity activity = Robolectric.buildActivity(InviteListActivity.class, listIntent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.friends_list);
		until(() -> rows(list) >= 10);
		assertEquals(activity.getString(R.string.invite_sina_text),
				((TextView) activity.findViewById(R.id.invite_name)).getText().toString());

		CheckBox first = null;
		for (int i = 0; i < list.getAdapter().getCount() && first == null; i++) {
			if (list.getAdapter().getItem(i) != null) {
				first = (CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.friend_checked);
			}
		}
		first.performClick();
		assertEquals("1", ((TextView) activity.findViewById(R.id.textview_selected_count)).getText().toString());
		activity.findViewById(R.id.invite).performClick();
		Intent detailIntent = shadowOf(activity).getNextStartedActivity();
		String text = detailIntent.getStringExtra(InviteListActivity.SELECTED);
		assertTrue(text, text.endsWith("    @足球小子"));
		assertTrue(text, text.startsWith("我正在体育GO看"));

		InviteDetailActivity detail = Robolectric.buildActivity(InviteDetailActivity.class, detailIntent).setup().get();
		detail.findViewById(R.id.send).performClick();
		until(detail::isFinishing);
		assertEquals(InviteDetailActivity.SUCCESS, shadowOf(detail).getResultCode());
		assertEquals(activity.getString(R.string.invite_success), lastToast());
		org.json.JSONArray shared = server.store.seed.getJSONObject("G").getJSONArray("shared");
		assertEquals(text, shared.getJSONObject(shared.length() - 1).getString("content"));
		assertEquals("1", shared.getJSONObject(shared.length() - 1).getString("weibo_type"));

		// Back on the list the selection is cleared.
		shadowOf(activity).receiveResult(detailIntent, InviteDetailActivity.SUCCESS, null);
		assertEquals("0", ((TextView) activity.findViewById(R.id.textview_selected_count)).getText().toString());
		assertTrue(!first.isChecked());
	}

	@Test
	public void withoutATencentBindingTheListIsOutAndShowsTheError() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteListActivity.class);
		intent.putExtra("intent_name_column_id", "101");
		intent.putExtra("intent_name_from", 2);
		InviteListActivity activity = Robolectric.buildActivity(InviteListActivity.class, intent).setup().get();
		until(() -> activity.findViewById(R.id.view_main_error_info).getVisibility() == android.view.View.VISIBLE);
	}
}
