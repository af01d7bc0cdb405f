/*
 * Checks InviteListActivity for three sources chosen by intent_name_from. With source 1, friends
 * are listed, one is checked, and the invite is sent through InviteDetailActivity. With source 2
 * and no binding, the error view is shown. With source 3, phone contacts are listed from the
 * PhoneContacts provider and an SMS is opened. setUp signs in the same user for every test, and
 * the sent invite is compared with what the StubServer's store recorded. rows treats a list with
 * no adapter as empty, so waits can start before the list is filled.
 */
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

/** Invite Sina friends to a programme's chat room: choose, pick friends, edit and send. */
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
		// At least 10 rows means the friends have loaded.
		until(() -> rows(list) >= 10);
		assertEquals(activity.getString(R.string.invite_sina_text),
				((TextView) activity.findViewById(R.id.invite_name)).getText().toString());

		CheckBox first = null;
		// Rows whose item is null are skipped; the loop stops at the first real item and takes its
		// checkbox.
		for (int i = 0; i < list.getAdapter().getCount() && first == null; i++) {
			if (list.getAdapter().getItem(i) != null) {
				first = (CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.friend_checked);
			}
		}
		first.performClick();
		// Checking one friend sets the selected count to 1.
		assertEquals("1", ((TextView) activity.findViewById(R.id.textview_selected_count)).getText().toString());
		activity.findViewById(R.id.invite).performClick();
		Intent detailIntent = shadowOf(activity).getNextStartedActivity();
		// The invite text travels under InviteListActivity.SELECTED and ends with the checked
		// friend's @ tag after four spaces.
		String text = detailIntent.getStringExtra(InviteListActivity.SELECTED);
		assertTrue(text, text.endsWith("    @足球小子"));
		assertTrue(text, text.startsWith("我正在体育电视看中超 北京-上海"));

		InviteDetailActivity detail = Robolectric.buildActivity(InviteDetailActivity.class, detailIntent).setup().get();
		detail.findViewById(R.id.send).performClick();
		// The detail page finishes only after the send completes, so the test waits for
		// isFinishing.
		until(detail::isFinishing);
		assertEquals(InviteDetailActivity.SUCCESS, shadowOf(detail).getResultCode());
		assertEquals(activity.getString(R.string.invite_success), lastToast());
		// The last entry in the store's shared list under seed G must hold the same text with
		// weibo_type 1.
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
		// This account has no binding for source 2, so the test only waits for the error view.
		until(() -> activity.findViewById(R.id.view_main_error_info).getVisibility() == android.view.View.VISIBLE);
	}

	/** The phone's contacts for the test: 老王 with one number. */
	public static class PhoneContacts extends android.content.ContentProvider {
		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
			if (uri.getPath().startsWith("/contacts")) c.addRow(new Object[] { 7L, "老王", 1 });
			else if (selection.contains("(7)")) c.addRow(new Object[] { 70L, "13800000000", 2, null });
			return c;
		}
		@Override public boolean onCreate() { return true; }
		@Override public String getType(android.net.Uri uri) { return null; }
		@Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
		@Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
		@Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void aPhoneContactIsInvitedBySms() throws Exception {
		// Registered under ContactsContract.AUTHORITY so that the activity's contact queries reach
		// PhoneContacts.
		Robolectric.setupContentProvider(PhoneContacts.class, android.provider.ContactsContract.AUTHORITY);
		// The Intent InviteActivity builds for contacts, on a Home programme that seed B does not hold.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteListActivity.class);
		intent.putExtra("intent_name_column_id", "104");
		intent.putExtra("intent_name_from", 3);
		InviteListActivity activity = Robolectric.buildActivity(InviteListActivity.class, intent).setup().get();
		assertEquals(activity.getString(R.string.invite_contacts_text),
				((TextView) activity.findViewById(R.id.invite_name)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.friends_list);
		// The single contact is already listed when setup returns, so no wait is needed.
		assertEquals(1, rows(list));
		list.getAdapter().getView(0, null, list).findViewById(R.id.friend_checked).performClick();

		// The invite text comes from the server; each tap opens the SMS app with the text known so far.
		Intent[] sms = new Intent[1];
		// Each pass taps invite again and takes the newest SMS Intent. The loop ends once the body
		// starts with the server's text, because earlier taps may carry text fetched too late.
		until(() -> {
			activity.findViewById(R.id.invite).performClick();
			sms[0] = shadowOf(activity).getNextStartedActivity();
			return sms[0].getStringExtra("sms_body").startsWith("我正在体育电视看英超 曼联-切尔西，");
		});
		assertEquals(Intent.ACTION_SENDTO, sms[0].getAction());
		// The smsto: URI lists the checked numbers, each followed by a comma.
		assertEquals("smsto:13800000000,", sms[0].getData().toString());
	}
}
