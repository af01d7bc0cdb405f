/*
 * Opens ChatsActivity for chat room r1 and hands it a ChatMsgs naming interaction 501 through the
 * private showInteractiveMsg method. It then follows the InteractionInChatRoom panel from question
 * to answer to statistics while the stub server moves the interaction's step. The chosen answer is
 * checked on the server through ActionApi, and each stage of the panel is read from its text
 * views.
 */
package com.ralrebex.hdty.action;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.activity.ChatsActivity;
import com.ralrebex.hdty.model.ChatMsgs;
import com.ralrebex.hdty.util.URLHelper;
import com.ralrebex.hdty.widget.InteractionInChatRoom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import stubserver.ActionApi;
import stubserver.StubServer;

/** The interaction panel of a chat room, from the question to its statistics. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomPanelTest {
	private StubServer server;
	private ActivityController<ChatsActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
		Services.reset();
		URLHelper.USER_ID = "u1";
		((RalreBexApplication) RuntimeEnvironment.getApplication()).account.userId = "u1";
	}

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
		server.stop();
		URLHelper.USER_ID = "";
	}

	/**
	 * Unlike ActionActivityTest's helper, this throws when the view is missing, so it is only used
	 * on ids that exist once the panel is inflated.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void theRoomsInteractionIsAnsweredInThePanel() throws Exception {
		ActionApi api = ActionApi.of(server);
		api.interaction("501").goTo(2, 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatsActivity.class);
		// The room id and name travel under these two extra keys.
		intent.putExtra("intent_name_chatroom_id", "r1");
		intent.putExtra("intent_name_chatroom", "球迷茶馆");
		controller = Robolectric.buildActivity(ChatsActivity.class, intent).setup();
		ChatsActivity activity = controller.get();
		InteractionInChatRoom panel = (InteractionInChatRoom) activity.findViewById(R.id.interactive_linear);

		// A chat reply naming the room's live interaction, as the room's message poll hands it on.
		ChatMsgs msgs = new ChatMsgs();
		msgs.activityId = "501";
		msgs.linkTitle = "湖人vs勇士 竞猜";
		msgs.apiDomain = "";
		// The method is private, so the test reaches it by reflection.
		Method show = ChatsActivity.class.getDeclaredMethod("showInteractiveMsg", ChatMsgs.class);
		show.setAccessible(true);
		show.invoke(activity, msgs);

		Wait.until("the question", 15000, () -> "第一节谁先得分？".equals(text(panel, R.id.tv_iicr_title_question))
				&& panel.findViewById(R.id.rl_root_iicr).getVisibility() == View.VISIBLE);
		ListView options = (ListView) panel.findViewById(R.id.lv_iicr_option);
		// Interaction 501's question has two options, shown here as one adapter row.
		assertEquals(2, options.getAdapter().getCount());
		// Tapping the title row expands the option list.
		panel.findViewById(R.id.rl_iicr_title).performClick();
		assertEquals(View.VISIBLE, options.getVisibility());

		// getView builds a fresh row, so it reflects the adapter's current data rather than a
		// cached view.
		View row = options.getAdapter().getView(0, null, options);
		assertEquals("勇士", text(row, R.id.tv_top_right));
		// Tapping the right half of row 0 picks "勇士", which the server stores as answer "2".
		row.findViewById(R.id.rl_option_right).performClick();
		Wait.until("the answer kept", 15000, () -> "2".equals(api.answerOf("501", "9001", "u1")));
		Wait.until("the choice", 15000, () -> "你选择了 (勇士)".equals(text(panel, R.id.tv_iicr_title_content)));

		// Step 5 brings the statistics: the panel reports a wrong answer with 0 points and a 50%
		// to 50% split.
		api.interaction("501").goTo(5, 0);
		Wait.until("the statistics", 15000, () -> text(panel, R.id.tv_iicr_title_content).startsWith("回答错误"));
		assertEquals("回答错误，奖励 0 积分", text(panel, R.id.tv_iicr_title_content));
		View stats = options.getAdapter().getView(0, null, options);
		assertEquals("50%", text(stats, R.id.tv_bottom_left));
		assertEquals("50%", text(stats, R.id.tv_bottom_right));
	}
}
