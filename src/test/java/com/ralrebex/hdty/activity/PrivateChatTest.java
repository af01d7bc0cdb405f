/*
 * Tests one-to-one chat in ChatsActivity with the ChatsTestSupport fixture, whose d JSON holds the
 * friends map and the private_msgs array that sends are appended to. open starts the chat with
 * friend 100002 and keeps the controller, so close can tear it down unless it is already
 * destroyed. A send is checked in the last private_msgs entry. A failure is forced by removing the
 * friendship in d. History is checked by adding forty messages and opening the chat twice.
 */
package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.widget.EmotionEditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A private chat with a friend, resending, and its history kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest extends ChatsTestSupport {
	private ActivityController<ChatsActivity> controller;

	@After
	public void close() {
		// The history test destroys its first controller itself before open replaces it;
		// isDestroyed prevents destroying a controller twice.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** As ChatListAdapter and UserInfoActivity start it. */
	private ChatsActivity open() {
		Intent intent = new Intent().putExtra("intent_is_chat_multiple", false).putExtra("intent_name_chatroom", "小明")
				.putExtra("intent_name_chatroom_id", "100002");
		controller = Robolectric.buildActivity(ChatsActivity.class, intent).setup();
		return controller.get();
	}

	private static ListView list(ChatsActivity activity) {
		return activity.findViewById(R.id.chat_container);
	}

	/**
	 * An empty private_msgs makes index -1 throw; lastContentIs turns that, or any other
	 * exception, into false so polling just goes on.
	 */
	private JSONObject lastMessage() throws Exception {
		JSONArray msgs = d.getJSONArray("private_msgs");
		return msgs.getJSONObject(msgs.length() - 1);
	}

	private boolean lastContentIs(String text) {
		try {
			return text.equals(lastMessage().getString("content"));
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void chatsWithAFriend() throws Exception {
		ChatsActivity activity = open();
		waitFor(() -> rowsText(list(activity)).contains("晚上一起看球？"));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.invite).getVisibility());

		((EmotionEditText) activity.findViewById(R.id.input_text)).setText("好啊，八点见");
		activity.findViewById(R.id.send).performClick();
		waitFor(() -> lastContentIs("好啊，八点见"));
		waitFor(() -> rowsText(list(activity)).contains("好啊，八点见"));

		// The sender is the fixture's signed-in user 100001 and the receiver is the friend the
		// chat was opened for.
		assertEquals("100001", lastMessage().getString("from"));
		assertEquals("100002", lastMessage().getString("to"));
	}

	@Test
	public void aFailedMessageCanBeResent() throws Exception {
		ChatsActivity activity = open();
		waitFor(() -> rowsText(list(activity)).contains("晚上一起看球？"));
		// Emptying user 100001's friends makes the next send fail, which the row shows with a
		// visible resend view.
		d.getJSONObject("friends").put("100001", new JSONArray());

		((EmotionEditText) activity.findViewById(R.id.input_text)).setText("在吗");
		activity.findViewById(R.id.send).performClick();
		final View[] resend = new View[1];
		waitFor(() -> {
			// Rows are bound fresh through getView on every poll, and the last row with a visible
			// resend view is kept.
			for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
				View r = list(activity).getAdapter().getView(i, null, list(activity)).findViewById(R.id.resend);
				if (r != null && r.getVisibility() == View.VISIBLE) {
					resend[0] = r;
				}
			}
			return resend[0] != null;
		});
		// The failed send stored nothing, so the newest stored message is still the seeded one.
		assertTrue(lastContentIs("晚上一起看球？"));

		// Restoring the friendship lets the resend succeed.
		d.getJSONObject("friends").put("100001", new JSONArray().put("100002"));
		resend[0].performClick();
		waitFor(() -> lastContentIs("在吗"));
	}

	@Test
	public void olderMessagesComeFromThePhone() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		long start = System.currentTimeMillis() - 3600000L;
		// Message i is timed at start + i seconds, plus 30 minutes from 21 on: message 20 at
		// start+20 s, message 21 at start+1821 s.
		for (int i = 1; i <= 40; i++) {
			// Messages 1-20 an hour ago, 21-40 half an hour later.
			long t = start + (i > 20 ? 1800000L : 0) + i * 1000L;
			d.getJSONArray("private_msgs").put(new JSONObject().put("from", "100002").put("to", "100001").put("user_id", "100002")
					.put("nickname", "小明").put("type", "1").put("content", "第" + i + "条").put("create_time", f.format(new Date(t)))
					.put("read", true));
			if (i == 20) {
				// The first visit sees 1-20 and keeps them on the phone.
				ChatsActivity first = open();
				waitFor(() -> rowsText(list(first)).contains("第20条"));
				controller.pause().stop().destroy();
			}
		}

		ChatsActivity activity = open();
		waitFor(() -> rowsText(list(activity)).contains("晚上一起看球？"));
		// The reopened chat shows the newest messages; the older ones kept from the first visit
		// appear only after row 0 is tapped, and they come before message 22.
		assertTrue(!rowsText(list(activity)).contains("第20条"));
		list(activity).getAdapter().getView(0, null, list(activity)).performClick();
		waitFor(() -> rowsText(list(activity)).contains("第20条"));

		String rows = rowsText(list(activity));
		assertTrue(rows.indexOf("第20条") < rows.indexOf("第22条"));
	}
}
