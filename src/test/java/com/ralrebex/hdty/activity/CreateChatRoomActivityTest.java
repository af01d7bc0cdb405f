/*
 * Drives the create-room screen for column 101: the score display, the confirm dialog that states
 * the deduction, the refusal when the score is too low, and the topic checks. Results are read
 * back from the D seed and from AccountApi.
 */
package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrebex.hdty.R;

import org.json.JSONObject;
import stubserver.AccountApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Creating a room, which costs score. */
@RunWith(RobolectricTestRunner.class)
public class CreateChatRoomActivityTest extends ChatsTestSupport {

	/**
	 * The screen loads the user's score in the background, and non-empty score text marks it ready
	 * for input.
	 */
	private CreateChatRoomActivity open() throws Exception {
		CreateChatRoomActivity activity = Robolectric.buildActivity(CreateChatRoomActivity.class,
				new Intent().putExtra("intent_name_column_id", "101")).setup().get();
		final TextView score = activity.findViewById(R.id.user_score);
		waitFor(() -> score.getText().length() > 0);
		return activity;
	}

	@Test
	public void createsARoomForItsScore() throws Exception {
		CreateChatRoomActivity activity = open();
		assertTrue(((TextView) activity.findViewById(R.id.user_score)).getText().toString().contains("12,345"));

		((EditText) activity.findViewById(R.id.chat_room_topic_edit)).setText("点球大战谁能赢");
		activity.findViewById(R.id.create_chat_room_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.create_chat_room_score_deduct),
				((TextView) dialog.findViewById(R.id.tools_content)).getText().toString());
		dialog.findViewById(R.id.tool_confirm).performClick();
		waitFor(activity::isFinishing);

		// The new room is expected at the end of the seed's rooms array, so its id is taken from
		// the last entry and then looked up.
		JSONObject created = room(String.valueOf(d.getJSONArray("rooms").getJSONObject(d.getJSONArray("rooms").length() - 1).getString("id")));
		assertEquals("点球大战谁能赢", created.getString("description"));
		assertEquals("101", created.getString("column"));
		assertEquals("100001", created.getString("create_user"));
		// The score falls from 12,345 to 11345, a deduction of 1000.
		assertEquals(11345, AccountApi.account("100001").getInt("total_score"));
	}

	@Test
	public void aLowScoreOnlyGetsAnOk() throws Exception {
		// Switching to user 100003 before open() makes the screen load that user's lower score.
		login("100003");
		CreateChatRoomActivity activity = open();
		// The room count is taken before the attempt, so the final assertion shows that nothing
		// was created.
		int rooms = d.getJSONArray("rooms").length();

		((EditText) activity.findViewById(R.id.chat_room_topic_edit)).setText("我也想开房间");
		activity.findViewById(R.id.create_chat_room_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();

		assertEquals(activity.getString(R.string.score_lack), ((TextView) dialog.findViewById(R.id.tools_content)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.tool_confirm).getVisibility());
		dialog.findViewById(R.id.tool_cancel).performClick();
		assertEquals(rooms, d.getJSONArray("rooms").length());
	}

	@Test
	public void anEmptyTopicIsRefused() throws Exception {
		CreateChatRoomActivity activity = open();

		((EditText) activity.findViewById(R.id.chat_room_topic_edit)).setText("   ");
		// A topic of only spaces counts as empty, so the click ends in the topic-null toast.
		activity.findViewById(R.id.create_chat_room_btn).performClick();

		assertEquals(activity.getString(R.string.chat_room_topic_null_alert), latestToast());
	}

	@Test
	public void theTopicIsCutToSixteenCharacters() throws Exception {
		CreateChatRoomActivity activity = open();
		EditText topic = activity.findViewById(R.id.chat_room_topic_edit);

		// Eighteen characters are typed and only the first sixteen remain, so the field limits the
		// length as the text is set.
		topic.setText("一二三四五六七八九十一二三四五六七八");

		assertEquals("一二三四五六七八九十一二三四五六", topic.getText().toString());
	}
}
