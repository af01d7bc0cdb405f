/*
 * Drives the Sina sign-in on the column page by posting messages straight to MainActivity's
 * handler instead of clicking, then waits for isSweiboCheck. Message 60 with "sina" signs in with
 * no one signed in beforehand. Message 1004 binds Sina to the user already signed in and keeps
 * that user's other binding.
 */
package com.ralrebex.hdty.account;

import static com.ralrebex.hdty.account.ETestSupport.app;
import static com.ralrebex.hdty.account.ETestSupport.signIn;
import static com.ralrebex.hdty.account.ETestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralrebex.hdty.activity.MainActivity;
import com.ralrebex.hdty.util.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountApi;
import stubserver.StubServer;

/** The column page's Sina sign-in (SinaWeiboService): login when the authorisation is out, binding. */
@RunWith(RobolectricTestRunner.class)
public class SinaWeiboServiceTest {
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

	private MainActivity open() {
		// The screen is opened with a columnId extra.
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("columnId", "102")).setup().get();
	}

	@Test
	public void expiredSinaAuthorisationLogsInAgain() throws Exception {
		MainActivity main = open();
		// UserCommentWeiboRunnable reports an expired Sina authorisation as 60 "sina".
		main.handler.sendMessage(main.handler.obtainMessage(60, "sina"));
		// The sign-in runs in the background, so the wait holds until the app account shows the
		// Sina flag.
		waitUntil(() -> app().account.isSweiboCheck);

		assertEquals(AccountApi.account(app().account.userId).getString("nick_name"), app().account.nickName);
		assertEquals(app().account.userId, URLHelper.USER_ID);
	}

	@Test
	public void bindsSinaToTheSignedInUser() throws Exception {
		signIn("100002", "小明", false, true);
		MainActivity main = open();
		// After this message the user must still be 100002, with the QQ flag kept and the Sina
		// flag now also stored on the server.
		main.handler.sendMessage(main.handler.obtainMessage(1004, 1));
		waitUntil(() -> app().account.isSweiboCheck);

		assertEquals("1", AccountApi.account("100002").getString("is_sweibo_check"));
		assertEquals("100002", app().account.userId);
		assertTrue(app().account.isQweibocheck);
	}
}
