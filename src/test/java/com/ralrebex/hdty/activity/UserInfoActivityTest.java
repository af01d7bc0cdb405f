/*
 * Covers another user's profile screen against the seeded server. One test loads the profile,
 * sends a friend request and, once that is accepted, starts a one-to-one chat. Others check the
 * login screen for a user without the bound account, reuse of the screen for a new user, and the
 * large avatar. Each test signs in through UsersTestSupport and waits with until for the views a
 * background reply fills. setUp unfriends the two seeded accounts, so the profile opens on the add
 * button.
 */
package com.ralrebex.hdty.activity;

import static com.ralrebex.hdty.activity.UsersTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.service.FriendService;
import com.ralrebex.hdty.util.URLHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Another user's profile, a friend request from it, and a chat once friends. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
		strangers(server);
	}

	@After
	public void tearDown() {
		server.stop();
		// Clears the static user id so no later test runs as the last signed-in user.
		URLHelper.USER_ID = "";
	}

	/** The Intent the rank and chat lists build. */
	private static Intent profileOf(String userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
		intent.putExtra("intent_target_user_id", userId);
		intent.putExtra("intent_is_button_need_show", true);
		return intent;
	}

	@Test
	public void profileInviteThenChatOnceAccepted() throws Exception {
		signIn(FAN, "体育迷", true);
		ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class, profileOf(XIAOMING)).setup();
		UserInfoActivity activity = c.get();
		TextView nickname = (TextView) activity.findViewById(R.id.tv_user_info_nickname);
		Button add = (Button) activity.findViewById(R.id.btn_user_info_add);
		// The nickname is the first sign the profile reply has landed; the other fields are read
		// only after it.
		until(() -> "小明".equals(nickname.getText().toString()));
		assertEquals("上海 浦东新区", ((TextView) activity.findViewById(R.id.tv_user_info_location)).getText().toString());
		// One ranking shows the not_in_rank text and the other shows a place, so both the absent
		// and the present case are covered.
		assertEquals(activity.getString(R.string.not_in_rank), ((TextView) activity.findViewById(R.id.tv_user_info_nabob)).getText().toString());
		assertEquals("第5名", ((TextView) activity.findViewById(R.id.tv_user_info_champion)).getText().toString());
		assertEquals(activity.getString(R.string.add_friend), add.getText().toString());

		add.performClick();
		// The button stops being clickable straight away, before the server replies.
		assertFalse(add.isClickable());
		until(() -> activity.getString(R.string.invite_friend_success).equals(lastToast()));
		JSONArray inbox = messages(server, XIAOMING);
		// The request is the newest entry in the recipient's stored messages; it names the sender
		// in user_id, and its noticeId is what accepting needs.
		JSONObject request = inbox.getJSONObject(inbox.length() - 1);
		assertEquals(FAN, request.getString("user_id"));

		// 小明 accepts; back on the profile it offers a chat.
		URLHelper.USER_ID = XIAOMING;
		// The static user id decides who accepts, so it is the recipient's only for this call and
		// the sender's again after it.
		FriendService.getService().addFriend(activity, FAN, request.getString("noticeId"));
		URLHelper.USER_ID = FAN;
		// Pausing and resuming makes the screen load the profile again, and that reload turns the
		// button to start_chat.
		c.pause().resume();
		until(() -> activity.getString(R.string.start_chat).equals(add.getText().toString()));
		add.performClick();
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatsActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(XIAOMING, chat.getStringExtra("intent_name_chatroom_id"));
		assertEquals("小明", chat.getStringExtra("intent_name_chatroom"));
		// The default of true in this lookup makes a missing extra fail as well as a wrong one.
		assertFalse(chat.getBooleanExtra("intent_is_chat_multiple", true));
	}

	@Test
	public void withoutWeiboTheAddButtonAsksForLogin() throws Exception {
		// Signed in with an empty nickname and the bound-account flag off.
		signIn(FAN, "", false);
		UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, profileOf(XIAOMING)).setup().get();
		Button add = (Button) activity.findViewById(R.id.btn_user_info_add);
		until(() -> activity.getString(R.string.add_friend).equals(add.getText().toString()));
		add.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The tap starts LoginActivity instead, and the recipient's message list stays empty, so
		// no request was sent.
		assertEquals(0, messages(server, XIAOMING).length());
	}
	@Test
	public void aChatUserOpenedAgainFromTheRoomShowsTheNewOne() throws Exception {
		signIn(FAN, "体育迷", true);
		Intent first = profileOf(XIAOMING);
		// SINGLE_TOP matches how the room's list starts the screen, so newIntent below reaches
		// this same instance.
		first.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class, first).setup();
		TextView nickname = (TextView) c.get().findViewById(R.id.tv_user_info_nickname);
		until(() -> "小明".equals(nickname.getText().toString()));
		// onCreate and onResume both ask for the account: let the second reply land before the next user.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// The room's list reuses the screen on top for the next sender.
		Intent next = profileOf("100003");
		next.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		c.newIntent(next);
		c.pause().resume();
		// The nickname view shared by both loads must end on the new user's name, so the earlier
		// account reply did not overwrite it.
		until(() -> "阿明".equals(nickname.getText().toString()));
	}

	@Test
	public void theAvatarOpensLargeAndBackClosesItFirst() throws Exception {
		signIn(FAN, "体育迷", true);
		UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, profileOf(XIAOMING)).setup().get();
		TextView nickname = (TextView) activity.findViewById(R.id.tv_user_info_nickname);
		until(() -> "小明".equals(nickname.getText().toString()));
		View large = activity.findViewById(R.id.iv_user_info_avatar_original);
		activity.findViewById(R.id.iv_user_info_avatar).performClick();
		assertEquals(View.VISIBLE, large.getVisibility());
		// Back goes to onKeyDown directly; with the large avatar open it only hides it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, large.getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theAvatarTappedBeforeTheProfileArrivesOpensNothingUntilItDoes() throws Exception {
		signIn(FAN, "体育迷", true);
		// Only create() runs, so the profile request made during creation is still in flight.
		UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, profileOf(XIAOMING)).create().get();
		View avatar = activity.findViewById(R.id.iv_user_info_avatar);
		View large = activity.findViewById(R.id.iv_user_info_avatar_original);
		avatar.performClick();
		// A tap before the profile reply changes nothing.
		assertEquals(View.GONE, large.getVisibility());
		TextView nickname = (TextView) activity.findViewById(R.id.tv_user_info_nickname);
		until(() -> "小明".equals(nickname.getText().toString()));
		avatar.performClick();
		// After the reply the same tap opens the large view.
		assertEquals(View.VISIBLE, large.getVisibility());
	}
}
