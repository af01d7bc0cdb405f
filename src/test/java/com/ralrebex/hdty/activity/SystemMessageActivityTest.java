/*
 * Tests SystemMessageActivity for user FAN with the UsersTestSupport helpers. setUp starts a
 * StubServer proxy, adds the strangers and sends a friend request from XIAOMING to FAN while
 * USER_ID is XIAOMING, then signs in as FAN. The tests open the list, find the request row by
 * action type and sender, and press its buttons or the dialogs they open. They check the server's
 * message and friend lists through messages and friends. Other tests clear every message, page
 * through forty added notices, and follow seeded notices to the screens they start.
 */
package com.ralrebex.hdty.activity;

import static com.ralrebex.hdty.activity.UsersTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.SysMessage;
import com.ralrebex.hdty.service.FriendService;
import com.ralrebex.hdty.util.URLHelper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** System and friend messages: accept or refuse a friend request, delete all. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
		strangers(server);
		// 小明 asks 体育迷 to be friends.
		URLHelper.USER_ID = XIAOMING;
		// USER_ID is set to the sender before the invite, and signIn as FAN follows, so the
		// activity loads FAN's messages.
		FriendService.getService().inviteFriend(RuntimeEnvironment.getApplication(), FAN);
		signIn(FAN, "体育迷", true);
	}

	@After
	public void tearDown() {
		server.stop();
		// USER_ID is static, so it is reset for later tests.
		URLHelper.USER_ID = "";
	}

	private static SystemMessageActivity open() throws Exception {
		SystemMessageActivity activity = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview_sys_message);
		// Waits for at least one row, so messages are loaded before a test reads the list.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return activity;
	}

	/** The row of the friend request, bound as the list binds it. */
	private static View requestRow(SystemMessageActivity activity) {
		// Friend messages have actionType 5 or more; the first one from XIAOMING is bound into a
		// fresh view, and null is returned once it is gone, which the tests poll for.
		ListView list = (ListView) activity.findViewById(R.id.listview_sys_message);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			SysMessage m = (SysMessage) list.getAdapter().getItem(i);
			if (m != null && m.actionType >= 5 && XIAOMING.equals(m.userId)) return list.getAdapter().getView(i, null, list);
		}
		return null;
	}

	@Test
	public void acceptingARequestMakesBothFriends() throws Exception {
		SystemMessageActivity activity = open();
		View row = requestRow(activity);
		assertEquals("小明申请成为你的好友", ((TextView) row.findViewById(R.id.tv_friend_msg_content)).getText().toString());
		// Accepting makes each user a friend of the other and gives XIAOMING a message of action
		// type 6; rebinding the row then shows chat with accept gone.
		row.findViewById(R.id.btn_friend_msg_accept).performClick();
		until(() -> activity.getString(R.string.add_friend_success).equals(lastToast()));
		assertTrue(friends(server, FAN, XIAOMING));
		assertTrue(friends(server, XIAOMING, FAN));
		// The row now offers a chat, and 小明 hears of it.
		View chatRow = requestRow(activity);
		assertEquals(View.VISIBLE, chatRow.findViewById(R.id.btn_friend_msg_chat).getVisibility());
		assertEquals(View.GONE, chatRow.findViewById(R.id.btn_friend_msg_accept).getVisibility());
		JSONArray theirs = messages(server, XIAOMING);
		assertEquals(6, theirs.getJSONObject(theirs.length() - 1).getInt("actionType"));
	}

	@Test
	public void chattingWithANewFriendOpensTheChatAndRemovesTheMessage() throws Exception {
		SystemMessageActivity activity = open();
		requestRow(activity).findViewById(R.id.btn_friend_msg_accept).performClick();
		until(() -> activity.getString(R.string.add_friend_success).equals(lastToast()));
		// before is read after accepting, so the check below sees exactly the one message the chat
		// button removes.
		int before = messages(server, FAN).length();
		requestRow(activity).findViewById(R.id.btn_friend_msg_chat).performClick();
		android.content.Intent chat = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatsActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(XIAOMING, chat.getStringExtra("intent_name_chatroom_id"));
		assertEquals("小明", chat.getStringExtra("intent_name_chatroom"));
		assertFalse(chat.getBooleanExtra("intent_is_chat_multiple", true));
		// The request disappears both on the server and from the list.
		until(() -> messages(server, FAN).length() == before - 1 && requestRow(activity) == null);
	}

	@Test
	public void ignoringARequestDeletesItAndStopsTheSender() throws Exception {
		SystemMessageActivity activity = open();
		int before = messages(server, FAN).length();
		requestRow(activity).findViewById(R.id.btn_friend_msg_ignore).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.cb_ignore)).setChecked(true);
		// Confirming with cb_ignore checked deletes the message and, as checked below, stops
		// further requests from that sender.
		dialog.findViewById(R.id.btn_delete_msg_confirm).performClick();
		until(() -> activity.getString(R.string.delete_msg_success).equals(lastToast()));
		assertEquals(before - 1, messages(server, FAN).length());
		until(() -> requestRow(activity) == null && ((ListView) activity.findViewById(R.id.listview_sys_message)).getAdapter().getCount() > 0);

		// An ignored sender's new request does not arrive.
		URLHelper.USER_ID = XIAOMING;
		// A repeated invite from XIAOMING adds no message for FAN and creates no friendship.
		FriendService.getService().inviteFriend(activity, FAN);
		assertEquals(before - 1, messages(server, FAN).length());
		assertFalse(friends(server, FAN, XIAOMING));
	}

	@Test
	public void clearRemovesEveryMessage() throws Exception {
		SystemMessageActivity activity = open();
		activity.findViewById(R.id.btn_sys_msg_clear).performClick();
		until(() -> activity.getString(R.string.delete_all_msg_success).equals(lastToast()));
		assertEquals(0, messages(server, FAN).length());
		TextView noData = (TextView) activity.findViewById(R.id.view_main_no_data_info);
		// After clear, the no-data view shows the system-message empty text.
		until(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.info_no_data_sys_msg), noData.getText().toString());
	}
	@Test
	public void aFullPageEndsWithMoreWhichLoadsTheNextPage() throws Exception {
		// 40 more notices on the server: page 1 holds 30 and the "more" row.
		open();
		// The first open only brings the list to its loaded state; the notices put into the
		// server's array for FAN are seen by the next activity's load.
		org.json.JSONArray mine = messages(server, FAN);
		for (int i = 0; i < 40; i++) {
			mine.put(new org.json.JSONObject().put("noticeId", "n" + i).put("actionType", 3).put("content", "资讯" + i)
					.put("time", "2026-12-16 10:00:00"));
		}
		int total = mine.length();
		SystemMessageActivity activity = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview_sys_message);
		// A full page is 30 messages plus the more row, so 31; the newest notice, number 39, comes
		// first.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 31);
		assertEquals("资讯39", ((SysMessage) list.getAdapter().getItem(0)).content);
		View more = list.getAdapter().getView(30, null, list);
		assertTrue(more != null);
		// Clicking the more row at position 30 loads the rest until the count equals every message
		// for FAN, and notice 0 ends at position 39.
		list.performItemClick(more, 30, 30);
		until(() -> list.getAdapter().getCount() == total);
		assertEquals("资讯0", ((SysMessage) list.getAdapter().getItem(39)).content);
	}
	@Test
	public void noticesOpenTheirColumnOrInteraction() throws Exception {
		SystemMessageActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.listview_sys_message);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			SysMessage m = (SysMessage) list.getAdapter().getItem(i);
			// Rows of action type 1 or 2 are clicked; the test expects them to start MainActivity
			// for a column or ActionActivity for an interaction.
			if (m.actionType == 1 || m.actionType == 2) list.getAdapter().getView(i, null, list).performClick();
		}
		// Seeded notices: 9001 (column 104) and 9002 (interaction 7001, for result 1010).
		org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(activity);
		android.content.Intent column = null;
		org.robolectric.shadows.ShadowActivity.IntentForResult action = null;
		// Drains every intent started for a result, keeping the last MainActivity one and the last
		// ActionActivity one; if either stays null, the asserts below throw.
		for (org.robolectric.shadows.ShadowActivity.IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null;) {
			if (started.intent.getComponent().getClassName().equals(MainActivity.class.getName())) column = started.intent;
			if (started.intent.getComponent().getClassName().equals(ActionActivity.class.getName())) action = started;
		}
		assertEquals(1010, action.requestCode);
		assertEquals("7001", ((com.ralrebex.hdty.model.ActionNeededData) action.intent
				.getSerializableExtra("data_sent_by_intent")).mActionId);
		assertEquals("104", column.getStringExtra("columnId"));
	}
}
