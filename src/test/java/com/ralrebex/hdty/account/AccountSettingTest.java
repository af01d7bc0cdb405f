/*
 * Robolectric tests of the Me tab, AccountSettingActivity, against StubServer's proxy. For a
 * signed-in user they check the nickname, signature and score loaded from the server, and the
 * activity that each entry starts. Unread counts handed in from outside show badges, and opening
 * the message list clears its badge. A guest sees the guest panel and can sign in from it. The
 * activity fills its views asynchronously, so the tests wait with waitUntil before asserting. Each
 * test starts a fresh proxy, and tearDown clears the static USER_ID.
 */
package com.ralrebex.hdty.account;

import static com.ralrebex.hdty.account.ETestSupport.app;
import static com.ralrebex.hdty.account.ETestSupport.signIn;
import static com.ralrebex.hdty.account.ETestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.AccountSettingActivity;
import com.ralrebex.hdty.activity.SettingActivity;
import com.ralrebex.hdty.activity.SystemMessageActivity;
import com.ralrebex.hdty.activity.UserAttentionActivity;
import com.ralrebex.hdty.activity.WebViewActivity;
import com.ralrebex.hdty.model.UnReadCount;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.URLHelper;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountApi;
import stubserver.StubServer;

/** The Me tab, logged in and as a guest who signs in from it. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
	}

	@After
	public void tearDown() {
		server.stop();
		URLHelper.USER_ID = "";
	}

	/**
	 * Casts the view to TextView and reads its text; the view must exist, or the call throws.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAccountOfTheSignedInUser() throws Exception {
		signIn("100001", "体育迷", true, false);
		// MainActivity opens it standalone with no extras.
		AccountSettingActivity me = Robolectric.buildActivity(AccountSettingActivity.class, new Intent()).setup().get();
		waitUntil(() -> "体育迷".equals(text(me, R.id.tv_account_nickname)));

		assertEquals("看球最快乐", text(me, R.id.tv_account_sign));
		// The score is shown with a thousands separator.
		assertEquals("12,345", text(me, R.id.tv_account_score));
		me.findViewById(R.id.ib_app_setting).performClick();
		// getNextStartedActivity removes the intent from the queue, so the later checks see only
		// activities started after this one.
		assertEquals(SettingActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());

		// The 365 entry opens the page the server names.
		me.findViewById(R.id.rl_account_sporttery).performClick();
		// The address comes from the server asynchronously, so the test first waits with peek,
		// which leaves the intent queued for the get that follows.
		waitUntil(() -> shadowOf(me).peekNextStartedActivity() != null);
		Intent web = shadowOf(me).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("intent_url").endsWith("?user_id=100001"));
	}

	@Test
	public void unreadCountsShowBadgesUntilOpened() throws Exception {
		signIn("100001", "体育迷", true, false);
		AccountSettingActivity me = Robolectric.buildActivity(AccountSettingActivity.class, new Intent()).setup().get();
		waitUntil(() -> "体育迷".equals(text(me, R.id.tv_account_nickname)));

		// TabActivity hands on the count it polls.
		me.unReadMsgCountUpdate(UnReadCount.json2UnReadCount(me,
				new JSONObject("{\"count\":\"2\",\"isMessageRead\":0,\"isMallUpdate\":1,\"user_id\":\"100001\"}")));
		// With this count the messages and store badges show, and the friends badge stays hidden.
		assertEquals(View.VISIBLE, me.findViewById(R.id.iv_account_messages_unread).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.iv_account_friends_unread).getVisibility());
		assertEquals(View.VISIBLE, me.findViewById(R.id.iv_account_store_unread).getVisibility());

		me.findViewById(R.id.rl_account_messages).performClick();
		// The message list is started for a result, so it is read from the for-result queue; its
		// badge is hidden as soon as the click happens.
		assertEquals(SystemMessageActivity.class.getName(),
				shadowOf(me).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(View.GONE, me.findViewById(R.id.iv_account_messages_unread).getVisibility());
	}

	@Test
	public void guestSignsInWithSinaAndSeesTheAccount() throws Exception {
		AccountSettingActivity me = Robolectric.buildActivity(AccountSettingActivity.class, new Intent()).setup().get();
		// A guest with no account sees a score of "0".
		assertEquals("0", text(me, R.id.personal_login_score));

		me.findViewById(R.id.login_sina).performClick();
		// While the guest panel is shown the nickname view may not exist, so it is checked for
		// null before text() casts and reads it.
		waitUntil(() -> me.findViewById(R.id.tv_account_nickname) != null
				&& text(me, R.id.tv_account_nickname).length() > 0);

		assertTrue(app().account.isSweiboCheck);
		// The app now holds the user id from the sign-in, and the nickname shown must match the
		// one the server stores for that id.
		assertEquals(AccountApi.account(app().account.userId).getString("nick_name"), text(me, R.id.tv_account_nickname));
	}

	@Test
	public void storeOpensTheScorePageAndFollowedColumns() throws Exception {
		signIn("100001", "体育迷", true, false);
		// LoadingActivity keeps the mall's address from clientVerify.
		PreferenceUtil.getInstance(app()).putString("user_score_path", "http://tvapi.vendor.example/mall/score.html");
		AccountSettingActivity me = Robolectric.buildActivity(AccountSettingActivity.class, new Intent()).setup().get();

		me.findViewById(R.id.rl_account_store).performClick();
		Intent web = shadowOf(me).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The stored store address gets a query appended after '?', and that query carries the
		// user id.
		assertTrue(web.getStringExtra("intent_url").startsWith("http://tvapi.vendor.example/mall/score.html?"));
		assertTrue(web.getStringExtra("intent_url").contains("user_id=100001"));

		me.findViewById(R.id.rl_account_attentions).performClick();
		assertEquals(UserAttentionActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guestPanelShowsTheGuestAndOpensSettings() throws Exception {
		// Setting only an id, without signIn, leaves the activity on the guest panel, which shows
		// that id as it is.
		app().account.userId = "guest-7";
		AccountSettingActivity me = Robolectric.buildActivity(AccountSettingActivity.class, new Intent()).setup().get();
		assertEquals("guest-7", text(me, R.id.guest_id));

		me.findViewById(R.id.ib_app_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
	}
}
