/*
 * Tests ChatRoomsListActivity for column 101 with three seeded rooms: r1 a normal room, r2 a PK
 * room and r3 a full one, at list positions 0, 1 and 2. open() passes the column extras in the
 * Intent and waits for all three rows before a test clicks anything. Joining is asynchronous, so
 * tests wait with peekNextStartedActivity, which leaves the Intent in place, then take it with
 * getNextStartedActivity and check both its extras and the room's members in the shared JSON data.
 */
package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.ChatRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A column's chat rooms, joining one, voting before a PK room. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomsListActivityTest extends ChatsTestSupport {

	private ChatRoomsListActivity open() throws Exception {
		// The image URL is empty and active_id is a1; the joining test expects a1 back in the
		// Intent that opens the room.
		Intent intent = new Intent().putExtra("intent_name_column_id", "101").putExtra("intent_name_column_name", "中超 北京-上海")
				.putExtra("intent_name_column_image_url", "").putExtra("active_id", "a1");
		ChatRoomsListActivity activity = Robolectric.buildActivity(ChatRoomsListActivity.class, intent).setup().get();
		final ListView list = activity.findViewById(R.id.lv_chatroomslist_list);
		// Three rows is the full seeded list for this column; tests use positions 0 to 2 without
		// checking further.
		waitFor(() -> list.getAdapter().getCount() == 3);
		return activity;
	}

	private ListView list(ChatRoomsListActivity activity) {
		return activity.findViewById(R.id.lv_chatroomslist_list);
	}

	@Test
	public void listsTheColumnsRooms() throws Exception {
		ChatRoomsListActivity activity = open();

		assertEquals("中超 北京-上海", ((TextView) activity.findViewById(R.id.tv_chatroomslist_title)).getText().toString());
		String rows = rowsText(list(activity));
		assertTrue(rows, rows.contains("球迷茶馆") && rows.contains("聊聊今晚的比赛") && rows.contains("1/50"));
		// The PK room shows its two sides with their vote counts.
		assertTrue(rows, rows.contains("北京 vs 上海") && rows.contains("上海") && rows.contains("1" + activity.getString(R.string.chat_room_option_num)));
		// A text that must not appear among this column's rooms.
		assertFalse(rows.contains("每天聊"));
	}

	@Test
	public void joiningARoomOpensIt() throws Exception {
		ChatRoomsListActivity activity = open();

		// A null view is enough because the click handler works from the position.
		list(activity).performItemClick(null, 0, 0);
		// Only peeks, so the Intent stays queued for getNextStartedActivity below.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("r1", ((ChatRoom) started.getSerializableExtra("intent_name_chatroom")).chatID);
		assertTrue(started.getBooleanExtra("intent_is_chat_multiple", false));
		assertEquals("101", started.getStringExtra("intent_name_column_id"));
		assertEquals("a1", started.getStringExtra("active_id"));
		assertTrue(started.getStringExtra("intent_chat_room_data_url").startsWith("http://"));
		// The join must also reach the server: the signed-in user 100001 is now among r1's
		// members.
		assertTrue(room("r1").getJSONArray("members").toString().contains("100001"));
	}

	@Test
	public void aFullRoomIsRefused() throws Exception {
		ChatRoomsListActivity activity = open();

		list(activity).performItemClick(null, 2, 2);
		waitFor(() -> activity.getString(R.string.join_chatroom_fail_full).equals(latestToast()));

		// null means no activity was started, so a full room never opens the chat screen.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertFalse(room("r3").getJSONArray("members").toString().contains("100001"));
	}

	@Test
	public void aPkRoomAsksForAVoteFirst() throws Exception {
		ChatRoomsListActivity activity = open();

		// Position 1 is the PK room, which shows the vote dialog instead of joining at once.
		list(activity).performItemClick(null, 1, 1);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog vote = ShadowDialog.getLatestDialog();
		assertEquals("你支持哪一方？", ((TextView) vote.findViewById(R.id.tv_dialog_vote_title)).getText().toString());
		// The first button votes for option 1, which comes back in the Intent as
		// intent_name_user_vote_str and in the server's pk_votes as this user's choice.
		vote.findViewById(R.id.btn1_dialog_vote).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("r2", ((ChatRoom) started.getSerializableExtra("intent_name_chatroom")).chatID);
		assertEquals("1", started.getStringExtra("intent_name_user_vote_str"));
		assertEquals("1", d.getJSONArray("pk_votes").getJSONObject(0).getJSONObject("voters").getString("100001"));
		assertTrue(room("r2").getJSONArray("members").toString().contains("100001"));
	}

	@Test
	public void closingTheVoteDialogFreesTheList() throws Exception {
		ChatRoomsListActivity activity = open();

		list(activity).performItemClick(null, 1, 1);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Cancelling only queues the dialog's callbacks; idling the main looper runs them before
		// the next click.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// If cancelling did not free the list, this click on room r1 would start nothing and the
		// wait would not end.
		list(activity).performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals("r1", ((ChatRoom) shadowOf(activity).getNextStartedActivity().getSerializableExtra("intent_name_chatroom")).chatID);
	}

	@Test
	public void createOpensTheCreateScreenForTheColumn() throws Exception {
		ChatRoomsListActivity activity = open();

		activity.findViewById(R.id.createChatRoom).performClick();

		// Read without waiting, so the create screen must start on the click itself.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(CreateChatRoomActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("101", started.getStringExtra("intent_name_column_id"));
		// The error view stays hidden while the create screen opens.
		assertEquals(View.GONE, activity.findViewById(R.id.view_main_error_info).getVisibility());
	}
}
