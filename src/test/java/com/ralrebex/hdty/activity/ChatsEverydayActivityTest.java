/*
 * Opens the daily chat rooms screen as user 100001, waits for its single room row to load, taps
 * it, and checks both the chat screen that starts and the room's membership on the server.
 */
package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.ChatRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The daily chat rooms of the "play and chat" tab. */
@RunWith(RobolectricTestRunner.class)
public class ChatsEverydayActivityTest extends ChatsTestSupport {

	@Test
	public void listsTheDailyRoomsAndJoinsOne() throws Exception {
		ChatsEverydayActivity activity = Robolectric.buildActivity(ChatsEverydayActivity.class).setup().get();
		final ListView list = activity.findViewById(R.id.lv_chatroomslist_list);
		// The rows arrive from a background request, so the count is polled with the looper idled
		// rather than read straight after setup.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(rowsText(list), rowsText(list).contains("每天聊") && rowsText(list).contains("今天聊什么"));

		// getView with a null convertView builds a fresh row to pass as the clicked view; the
		// position and id are both 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("r4", ((ChatRoom) started.getSerializableExtra("intent_name_chatroom")).chatID);
		assertTrue(room("r4").getJSONArray("members").toString().contains("100001"));
	}
}
