/*
 * Checks how InviteActivity handles the choice of where to invite from, for column 101 passed as
 * an extra. Each test signs in through UsersTestSupport.signIn, taps one source row and reads the
 * Intent that is started. The ll_sina row binds first without starting anything and lists friends
 * on the next tap. ll_contacts opens the list at once. ll_tecent first opens BindWeiboActivity for
 * a result. The list learns its source through intent_name_from: 1, 2 or 3 for these three rows.
 */
package com.ralrebex.hdty.activity;

import static com.ralrebex.hdty.activity.UsersTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.util.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Choosing where to invite from; Sina is bound on the spot and then lists its friends. */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
	}

	@After
	public void tearDown() {
		server.stop();
		// USER_ID is static, so it is cleared after each test.
		URLHelper.USER_ID = "";
	}

	/** The Intent ChatsActivity's invite button builds. */
	private static Intent invite() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class);
		intent.putExtra("intent_name_column_id", "101");
		return intent;
	}

	@Test
	public void sinaIsBoundFirstThenTheNextTapListsItsFriends() throws Exception {
		signIn(XIAOMING, "小明", false);
		InviteActivity activity = Robolectric.buildActivity(InviteActivity.class, invite()).setup().get();
		activity.findViewById(R.id.ll_sina).performClick();
		// The first tap starts no activity. The binding happens in place and is awaited through
		// the account's flag.
		assertNull(shadowOf(activity).getNextStartedActivity());
		until(() -> activity.application.account.isSweiboCheck);

		activity.findViewById(R.id.ll_sina).performClick();
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(InviteListActivity.class.getName(), list.getComponent().getClassName());
		// Source 1 and the column id are both passed on to InviteListActivity.
		assertEquals(1, list.getIntExtra("intent_name_from", 0));
		assertEquals("101", list.getStringExtra("intent_name_column_id"));
	}

	@Test
	public void contactsOpenTheListOfPhoneContacts() throws Exception {
		signIn(FAN, "体育迷", true);
		InviteActivity activity = Robolectric.buildActivity(InviteActivity.class, invite()).setup().get();
		activity.findViewById(R.id.ll_contacts).performClick();
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(3, list.getIntExtra("intent_name_from", 0));
	}

	@Test
	public void tencentIsBoundOnTheWebThenTheNextTapListsItsFriends() throws Exception {
		signIn(FAN, "体育迷", true);
		InviteActivity activity = Robolectric.buildActivity(InviteActivity.class, invite()).setup().get();
		// The flag is cleared by hand so the tap takes the binding path whatever signIn set.
		activity.application.account.isQweibocheck = false;
		activity.findViewById(R.id.ll_tecent).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult bind = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BindWeiboActivity.class.getName(), bind.intent.getComponent().getClassName());
		assertEquals(1004, bind.requestCode);
		// The bind address must be the loginQ page.
		assertTrue(bind.intent.getStringExtra("intent_url_weibo_bind").contains("loginQ?"));

		// The bind page sets the account's flag and comes back.
		activity.application.account.isQweibocheck = true;
		// Delivers result code 3006 for the request started with bind.intent.
		shadowOf(activity).receiveResult(bind.intent, 3006, null);
		activity.findViewById(R.id.ll_tecent).performClick();
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(InviteListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(2, list.getIntExtra("intent_name_from", 0));
	}
}
