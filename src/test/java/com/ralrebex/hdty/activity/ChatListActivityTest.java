/*
 * Tests ChatListActivity against the data that ChatsTestSupport provides, which holds a single
 * private chat with 小明. open() builds the screen and waits until that one row is loaded; each test
 * then acts through the ListView's listeners or the screen's buttons. Started activities are read
 * from the Robolectric shadow, and deletions are checked in the shared JSON data d.
 */
package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The list of private chats and the way to my friends. */
@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest extends ChatsTestSupport {

	private ChatListActivity open() throws Exception {
		ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();
		final ListView list = activity.findViewById(R.id.lv_chat_list);
		// The adapter is null until the first load arrives, so it is checked before its count;
		// exactly one row is expected from the seeded data.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		return activity;
	}

	@Test
	public void listsChatsAndOpensOne() throws Exception {
		ChatListActivity activity = open();
		ListView list = activity.findViewById(R.id.lv_chat_list);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(texts(row), texts(row).contains("小明") && texts(row).contains("晚上一起看球？"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_chat_list_item_notice).getVisibility());

		list.performItemClick(row, 0, 0);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("100002", started.getStringExtra("intent_name_chatroom_id"));
		assertEquals("小明", started.getStringExtra("intent_name_chatroom"));
		// Defaults to true, so the assertion fails unless the Intent really carries false for a
		// private chat.
		assertEquals(false, started.getBooleanExtra("intent_is_chat_multiple", true));
		assertEquals(View.GONE, row.findViewById(R.id.iv_chat_list_item_notice).getVisibility());
	}

	@Test
	public void deletesAChat() throws Exception {
		ChatListActivity activity = open();
		ListView list = activity.findViewById(R.id.lv_chat_list);

		// The listener is called directly with a null view; the handler has to work from the
		// position alone.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals("小明", ((TextView) activity.findViewById(R.id.tv_chat_list_nickname)).getText().toString());
		activity.findViewById(R.id.tv_chat_list_delete).performClick();
		final TextView noData = activity.findViewById(R.id.view_main_no_data_info);
		waitFor(() -> noData.getVisibility() == View.VISIBLE);

		assertEquals(activity.getString(R.string.chat_list_no_data), noData.getText().toString());
		assertEquals(activity.getString(R.string.delete_chat_success), latestToast());
		// The server records the deleted chat under the pair of user ids joined by a slash, here
		// 100001 and 100002.
		assertTrue(d.getJSONObject("deleted_chats").has("100001/100002"));
	}

	@Test
	public void theFriendsButtonOpensMyFriends() throws Exception {
		ChatListActivity activity = open();

		activity.findViewById(R.id.ib_chat_list_friends).performClick();

		assertEquals(MyFriendsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLongPressRightAfterComingBackOpensTheMenu() throws Exception {
		ActivityController<ChatListActivity> c = Robolectric.buildActivity(ChatListActivity.class).setup();
		ChatListActivity activity = c.get();
		final ListView list = activity.findViewById(R.id.lv_chat_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// back from a chat: the list reloads while the old rows stay on screen
		c.pause().stop().restart().start().resume();

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);

		assertEquals("小明", ((TextView) activity.findViewById(R.id.tv_chat_list_nickname)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_chat_list_menu).getVisibility());
	}
}
