/*
 * Tests ChatsActivity, the chat room screen, against the shared JSON data and stub account store
 * from ChatsTestSupport and AccountApi. open() builds the ChatRoom the list screen would pass,
 * always with two PK options 1 and 2, and keeps the controller so closeRoom can end the activity
 * after each test. Other users act by sending raw GET requests to URLHelper.HOST_CHAT through as()
 * and post(), while the screen keeps loading the room; tests wait until rows, dialogs or toasts
 * show the result and also check the server's room data, votes and scores.
 */
package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.ChatRoom;
import com.ralrebex.hdty.model.PkOption;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;
import com.ralrebex.hdty.widget.EmotionEditText;

import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.AccountApi;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;

/** Inside a chat room. */
@RunWith(RobolectricTestRunner.class)
public class ChatsActivityTest extends ChatsTestSupport {
	/**
	 * Kept so closeRoom can end the activity when a test leaves it running.
	 */
	private ActivityController<ChatsActivity> controller;

	@After
	public void closeRoom() {
		// Tests that leave or get kicked out finish the activity themselves; the isDestroyed check
		// keeps it from being destroyed twice.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** The room as ChatRoomsListActivity puts it in the Intent. */
	private ChatsActivity open(String roomId, String dataUrl, String userVote) throws Exception {
		JSONObject r = room(roomId);
		ChatRoom room = new ChatRoom();
		room.chatID = roomId;
		room.name = r.getString("name");
		room.type = r.getString("type");
		room.description = r.getString("description");
		room.createUser = r.getString("create_user");
		// Both options are added for every room, PK or not; option ids 1 and 2 match the vote
		// strings the tests pass in.
		for (String[] side : new String[][] {{"1", "北京"}, {"2", "上海"}}) {
			PkOption option = new PkOption();
			option.optionId = side[0];
			option.content = side[1];
			room.pkList.add(option);
		}
		Intent intent = new Intent().putExtra("intent_is_chat_multiple", true).putExtra("intent_name_chatroom", room)
				.putExtra("intent_name_column_id", "101").putExtra("active_id", "").putExtra("intent_chat_room_data_url", dataUrl)
				.putExtra("intent_name_user_vote_str", userVote);
		controller = Robolectric.buildActivity(ChatsActivity.class, intent).setup();
		return controller.get();
	}

	private static ListView list(ChatsActivity activity) {
		return activity.findViewById(R.id.chat_container);
	}

	private static void waitForRow(final ChatsActivity activity, final String text) throws InterruptedException {
		waitFor(() -> rowsText(list(activity)).contains(text));
	}

	/** A second user acting on the server. */
	private static void as(String user, String query) throws Exception {
		// Goes straight to the server with the given user_id, so the screen sees these actions
		// only through its own loading.
		new HttpClient().httpGet(URLHelper.HOST_CHAT, query + "&user_id=" + user);
	}

	private void post(String user, String roomId, String text) throws Exception {
		// The text is URL-encoded as UTF-8 so Chinese characters and signs such as ; and < survive
		// the query string.
		as(user, "Action=chat&cmd=chat&id=" + roomId + "&content=" + URLEncoder.encode(text, "UTF-8"));
	}

	private JSONObject lastMessage(String roomId) throws Exception {
		// Throws when the room has no messages or no such room exists, which is why the waiting
		// lambdas below catch exceptions and return false.
		JSONArray msgs = room(roomId).getJSONArray("messages");
		return msgs.getJSONObject(msgs.length() - 1);
	}

	@Test
	public void showsTheRoomAndPollsForNewMessages() throws Exception {
		ChatsActivity activity = open("r1", "", null);
		waitForRow(activity, "大家好");
		assertEquals("球迷茶馆", ((TextView) activity.findViewById(R.id.room_name)).getText().toString());
		assertTrue(rowsText(list(activity)).contains("第10分钟 北京 1-0 上海"));
		assertEquals(View.GONE, activity.findViewById(R.id.data).getVisibility());

		post("100002", "r1", "刚进了一个球");
		waitForRow(activity, "刚进了一个球");

		// The waiting indicator must be hidden once the first messages are in.
		assertEquals(View.GONE, activity.findViewById(R.id.view_main_waiting).getVisibility());
	}

	@Test
	public void pullingDownLoadsOlderMessages() throws Exception {
		for (int i = 1; i <= 22; i++) {
			post("100002", "r1", "第" + i + "条");
		}
		ChatsActivity activity = open("r1", "", null);
		waitForRow(activity, "第22条");
		assertFalse(rowsText(list(activity)).contains("大家好"));

		// Row 0 of the adapter is the list's top row; clicking it asks for the older messages.
		list(activity).getAdapter().getView(0, null, list(activity)).performClick();
		waitForRow(activity, "大家好");

		String rows = rowsText(list(activity));
		// The older message must be placed above the newer ones, not appended at the end.
		assertTrue(rows.indexOf("大家好") < rows.indexOf("第1条"));
	}

	@Test
	public void sendsAMessage() throws Exception {
		ChatsActivity activity = open("r1", "", null);
		waitForRow(activity, "大家好");

		((EmotionEditText) activity.findViewById(R.id.input_text)).setText("这球踢得漂亮");
		activity.findViewById(R.id.send).performClick();
		waitFor(() -> {
			try {
				// The sent text is checked on the server first; the row on screen is awaited
				// separately below.
				return "这球踢得漂亮".equals(lastMessage("r1").getString("content"));
			} catch (Exception e) {
				return false;
			}
		});
		waitForRow(activity, "这球踢得漂亮");

		assertEquals("100001", lastMessage("r1").getString("user_id"));
		assertEquals("", ((TextView) activity.findViewById(R.id.input_text)).getText().toString());
		// The same text again is refused.
		((EmotionEditText) activity.findViewById(R.id.input_text)).setText("这球踢得漂亮");
		activity.findViewById(R.id.send).performClick();
		// Read with no wait, so a repeat of the last text must be refused on the device before any
		// request.
		assertEquals(activity.getString(R.string.repeat_content), latestToast());
	}

	@Test
	public void aMessageWithSemicolonsAndAngleBracketsIsSentAsTyped() throws Exception {
		ChatsActivity activity = open("r1", "", null);
		waitForRow(activity, "大家好");

		((EmotionEditText) activity.findViewById(R.id.input_text)).setText("2:1; 比分<3");
		activity.findViewById(R.id.send).performClick();
		waitFor(() -> {
			try {
				return "2:1; 比分<3".equals(lastMessage("r1").getString("content"));
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void anEmotionIsSentAsItsCode() throws Exception {
		ChatsActivity activity = open("r1", "", null);
		waitForRow(activity, "大家好");

		activity.findViewById(R.id.emotion).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emotion_container).getVisibility());
		ViewPager pager = activity.findViewById(R.id.emotion_page);
		// instantiateItem builds the first grid page outside any layout pass, so its items can be
		// clicked directly.
		GridView page = (GridView) pager.getAdapter().instantiateItem(pager, 0);
		page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
		// Idling runs the posted work so the emotion is in the input before its spans are counted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		EmotionEditText input = activity.findViewById(R.id.input_text);
		// The emotion shows as one ImageSpan in the input but goes to the server as its code, here
		// [smile] followed by the typed 好.
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		input.append("好");
		activity.findViewById(R.id.send).performClick();
		waitFor(() -> {
			try {
				return "[smile]好".equals(lastMessage("r1").getString("content"));
			} catch (Exception e) {
				return false;
			}
		});

		// The delete key removes the whole emotion.
		input.setText("");
		page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
		// The last cell of the grid is the delete key.
		int delete = page.getAdapter().getCount() - 1;
		page.performItemClick(page.getAdapter().getView(delete, null, page), delete, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A single delete press removes the whole emotion, leaving length 0 instead of part of its
		// code.
		assertEquals(0, input.length());
		// Pressed again with nothing left, it deletes nothing.
		page.performItemClick(page.getAdapter().getView(delete, null, page), delete, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, input.length());
	}

	@Test
	public void throwsATomatoInAPkRoom() throws Exception {
		// Records user 100001 as having voted for option 1 in r2 before the room opens, matching
		// the vote string passed to open().
		d.getJSONArray("pk_votes").getJSONObject(0).getJSONObject("voters").put("100001", "1");
		ChatsActivity activity = open("r2", "", "1");
		final TextView tomatoScore = activity.findViewById(R.id.tomato_score);
		// The tomato cost shown in the tool bar starts with 10 once prices are loaded.
		waitFor(() -> tomatoScore.getText().toString().startsWith("10"));

		activity.findViewById(R.id.tools).performClick();
		final TextView score = activity.findViewById(R.id.user_score);
		// The score is shown with a grouping separator: 12345 reads as 12,345.
		waitFor(() -> score.getText().toString().contains("12,345"));
		activity.findViewById(R.id.tomato).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.tools_content)).getText().toString().contains("10"));
		dialog.findViewById(R.id.tool_confirm).performClick();
		waitFor(() -> {
			try {
				// Type 2 marks the tool message stored on the server; plain chat messages keep
				// type 1, as the next test checks.
				return "2".equals(lastMessage("r2").getString("type"));
			} catch (Exception e) {
				return false;
			}
		});

		assertEquals("1", lastMessage("r2").getString("prop_id"));
		assertEquals("1", lastMessage("r2").getString("option_id"));
		// The tomato costs 10, so the stored score drops from 12345 to 12335.
		assertEquals(12335, AccountApi.account("100001").getInt("total_score"));
		waitForRow(activity, String.format(activity.getString(R.string.chat_tool_msg), "体育迷", "上海", activity.getString(R.string.tool_tomato)));
	}

	@Test
	public void theServerRefusesAToolWhenTheScoreIsGoneMeanwhile() throws Exception {
		d.getJSONArray("pk_votes").getJSONObject(0).getJSONObject("voters").put("100001", "1");
		ChatsActivity activity = open("r2", "", "1");
		final TextView tomatoScore = activity.findViewById(R.id.tomato_score);
		waitFor(() -> tomatoScore.getText().toString().startsWith("10"));
		activity.findViewById(R.id.tools).performClick();
		final TextView score = activity.findViewById(R.id.user_score);
		waitFor(() -> score.getText().toString().contains("12,345"));
		activity.findViewById(R.id.tomato).performClick();

		// The score drops to 5 after the dialog has opened with the old score of 12345, so only
		// the server can refuse the tool.
		AccountApi.account("100001").put("total_score", 5);
		ShadowDialog.getLatestDialog().findViewById(R.id.tool_confirm).performClick();
		waitFor(() -> activity.getString(R.string.score_lack).equals(latestToast()));

		assertEquals("1", lastMessage("r2").getString("type"));
		// A refused tool must leave the score at 5 and add no tool message.
		assertEquals(5, AccountApi.account("100001").getInt("total_score"));
		// Polling goes on after the refusal.
		post("100002", "r2", "没分了吧");
		// A new message from another user still shows up, so the refusal does not end the room's
		// loading.
		waitForRow(activity, "没分了吧");
	}

	@Test
	public void aToolBeyondTheScoreIsRefused() throws Exception {
		login("100003");
		d.getJSONArray("pk_votes").getJSONObject(0).getJSONObject("voters").put("100003", "2");
		// The egg, the second prop, now costs 20 while user 100003 has 15, so it is unaffordable
		// and the tomato at 10 is not.
		d.getJSONArray("props").getJSONObject(1).put("score", "20");
		d.getJSONObject("users").getJSONObject("100003").put("score", 15);
		ChatsActivity activity = open("r2", "", "2");
		final TextView eggScore = activity.findViewById(R.id.egg_score);
		waitFor(() -> eggScore.getText().toString().startsWith("20"));
		activity.findViewById(R.id.tools).performClick();
		final TextView score = activity.findViewById(R.id.user_score);
		waitFor(() -> score.getText().toString().contains("15"));

		activity.findViewById(R.id.egg).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();

		// The dialog itself shows the shortage and hides confirm, so nothing is sent for an
		// unaffordable tool.
		assertEquals(activity.getString(R.string.score_lack), ((TextView) dialog.findViewById(R.id.tools_content)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.tool_confirm).getVisibility());

		// An affordable tool after the refusal can be sent again.
		dialog.findViewById(R.id.tool_cancel).performClick();
		activity.findViewById(R.id.tomato).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tool_confirm).getVisibility());
		// After the refusal the cancel button reads cancel again and confirm is shown once more.
		assertEquals(activity.getString(R.string.cancel), ((TextView) dialog.findViewById(R.id.tool_cancel)).getText().toString());
	}

	@Test
	public void invitingWithoutAWeiboAccountAsksToLogIn() throws Exception {
		ChatsActivity activity = open("r1", "", null);

		activity.findViewById(R.id.invite).performClick();

		// With no account linked for invites, the invite button opens LoginActivity instead of
		// inviting.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theDataButtonOpensTheRoomsDataPage() throws Exception {
		ChatsActivity activity = open("r1", "http://tvapi.vendor.example/sportsgoweb/chatdata.html", null);

		activity.findViewById(R.id.data).performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		// The data URL from the Intent is passed through unchanged to WebViewActivity.
		assertEquals("http://tvapi.vendor.example/sportsgoweb/chatdata.html", started.getStringExtra("intent_url"));
	}

	@Test
	public void aSendersPortraitOpensTheirProfileAndAMessageCanBeCopiedAndPasted() throws Exception {
		ChatsActivity activity = open("r1", "", null);
		waitForRow(activity, "大家好");
		EmotionEditText input = activity.findViewById(R.id.input_text);
		input.onTextContextMenuItem(android.R.id.paste);
		assertEquals("", input.getText().toString());
		ListView list = list(activity);
		// Skips any header rows so position first is the first message row.
		int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, list);

		row.findViewById(R.id.account_portrait).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("100002", started.getStringExtra("intent_target_user_id"));

		// The item of the row's context menu, as the list hands it over.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, first, 0);
		// The proxy answers only getItemId and getMenuInfo, with the copy id and the row's menu
		// info; every other MenuItem method returns null.
		MenuItem copy = (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] {MenuItem.class},
				(proxy, method, args) -> "getItemId".equals(method.getName()) ? ChatsActivity.COPY_MENU_ID
						: "getMenuInfo".equals(method.getName()) ? info : null);
		activity.onContextItemSelected(copy);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("大家好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		input.onTextContextMenuItem(android.R.id.paste);
		assertEquals("大家好", input.getText().toString());
	}

	@Test
	public void theOwnerKicksASenderOutFromTheMessagesContextMenu() throws Exception {
		login("100002");
		// A 600000 ms, ten-minute interval, so only the list reload after the kick can bring in
		// the kick notice within the wait.
		app().sysMsgIntervalTime = 600000;
		room("r1").getJSONArray("members").put("100001");
		post("100001", "r1", "我是来捣乱的");
		ChatsActivity activity = open("r1", "", null);
		waitForRow(activity, "我是来捣乱的");
		ListView list = list(activity);
		// A manual layout creates the child views, so the last child is the row of the message
		// just posted.
		list.layout(0, 0, 480, 2000);
		View row = list.getChildAt(list.getChildCount() - 1);

		// A long press opens the row's context menu; the owner picks the kick item.
		assertTrue(list.showContextMenuForChild(row));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		// Two items in the owner's menu for this row; position 1 is the kick item.
		assertEquals(2, items.getAdapter().getCount());
		items.performItemClick(null, 1, 1);
		waitFor(() -> !membersContain("r1", "100001"));

		// 221 reloads the list at once (the poll sleeps 10 minutes): the kick notice shows.
		waitForRow(activity, "被请出了聊天室");
	}

	@Test
	public void leavingTellsTheServerAndKeepsTheDraft() throws Exception {
		room("r1").getJSONArray("members").put("100001");
		ChatsActivity activity = open("r1", "", null);
		((EmotionEditText) activity.findViewById(R.id.input_text)).setText("还没写完");

		activity.findViewById(R.id.leave).performClick();
		waitFor(() -> !membersContain("r1", "100001"));

		assertTrue(activity.isFinishing());
		// The draft is kept under the column id followed by the room id: 101 and r1 give 101r1.
		assertEquals("还没写完", app().savedMsgs.get("101r1"));
	}

	private boolean membersContain(String roomId, String user) {
		try {
			// Matching the quoted id keeps 100001 from matching inside a longer id.
			return room(roomId).getJSONArray("members").toString().contains("\"" + user + "\"");
		} catch (Exception e) {
			// True on failure keeps the negated waits above waiting instead of passing on an
			// error.
			return true;
		}
	}

	@Test
	public void beingKickedOutClosesTheRoom() throws Exception {
		// The user must be a member so that the kick from 100002 has someone to remove.
		room("r1").getJSONArray("members").put("100001");
		ChatsActivity activity = open("r1", "", null);
		waitForRow(activity, "大家好");

		as("100002", "Action=chat&cmd=kick&id=r1&kick_user=100001");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		Dialog exit = ShadowDialog.getLatestDialog();
		// The notice names the signed-in user 体育迷 as the one kicked out.
		assertEquals(String.format(activity.getString(R.string.chat_room_kick_out_notice), "体育迷"),
				((TextView) exit.findViewById(R.id.chat_room_exit_notice)).getText().toString());
		exit.findViewById(R.id.chatroom_exit).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aClosedRoomShowsTheExitDialog() throws Exception {
		ChatsActivity activity = open("r1", "", null);
		waitForRow(activity, "大家好");

		// Only the server data changes; the dialog must appear through the screen's own loading.
		room("r1").put("closed", true);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		assertEquals(activity.getString(R.string.chatroom_exit_alert),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.chat_room_exit_notice)).getText().toString());
	}

	@Test
	public void aLiveInteractionOpensThePanelWithTheColumnsAd() throws Exception {
		room("r1").put("activity_id", "a101").put("link_title", "猜比分赢积分");
		ChatsActivity activity = open("r1", "", null);
		final View panel = activity.findViewById(R.id.interactive_linear);
		final ImageView ad = activity.findViewById(R.id.iv_iicr_bottom_ad);

		// Both the panel and the column's ad image are needed; the ad drawable arrives only after
		// loading.
		waitFor(() -> panel.getVisibility() == View.VISIBLE && ad.getDrawable() != null);
		// The room's activity_id ends up in the activity's mActionId.
		assertEquals("a101", activity.mActionId);
	}
}
