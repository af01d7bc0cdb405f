/*
 * Exercises the about screen against a StubServer proxy, opening it with an empty intent in each
 * test. The update check must show the seed's client updateMessage in a dialog. Accepting it must
 * download the package and start an install intent. Following the official account works only for
 * a user with the Sina flag set.
 */
package com.ralrebex.hdty.account;

import static com.ralrebex.hdty.account.ETestSupport.signIn;
import static com.ralrebex.hdty.account.ETestSupport.toast;
import static com.ralrebex.hdty.account.ETestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.SettingAboutActivity;
import com.ralrebex.hdty.util.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AccountApi;
import stubserver.StubServer;

/** The about page: version check and following the official Sina account. */
@RunWith(RobolectricTestRunner.class)
public class SettingAboutTest {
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

	private SettingAboutActivity open() {
		// SettingActivity starts it with no extras.
		return Robolectric.buildActivity(SettingAboutActivity.class, new Intent()).setup().get();
	}

	@Test
	public void versionCheckOffersTheNewVersion() throws Exception {
		SettingAboutActivity about = open();
		assertEquals("v2.1.1", ((android.widget.TextView) about.findViewById(R.id.setting_about_tips2)).getText().toString());
		about.findViewById(R.id.setting_about_update).performClick();
		// A ProgressDialog is itself an AlertDialog, so the wait must skip it and hold until the
		// real update prompt appears.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(server.store.seed.getJSONObject("client").getString("updateMessage"),
				org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
		assertTrue(dialog.isShowing());

		// Yes downloads the package and hands it to the installer.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download runs in the background, so the wait holds until the install intent has been
		// started.
		waitUntil(() -> org.robolectric.Shadows.shadowOf(about).peekNextStartedActivity() != null);
		Intent install = org.robolectric.Shadows.shadowOf(about).getNextStartedActivity();
		// This MIME type marks the intent as a package install.
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data points at the saved file, whose bytes must equal the server's response
		// body exactly.
		assertEquals("PK update /download/SportsGo-2.2.0.apk",
				new String(java.nio.file.Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void followsTheOfficialSinaAccount() throws Exception {
		signIn("100001", "体育迷", true, false);
		SettingAboutActivity about = open();
		about.findViewById(R.id.setting_about_sina).performClick();
		waitUntil(() -> about.getString(R.string.info_attention_success).equals(toast()));
		// The server records the follow as the entry "100001:1" in AccountApi.following.
		assertTrue(AccountApi.following.contains("100001:1"));
	}

	@Test
	public void followNeedsASinaBinding() {
		// User 100002 has only the QQ flag set.
		signIn("100002", "小明", false, true);
		SettingAboutActivity about = open();
		about.findViewById(R.id.setting_about_sina).performClick();
		// Checked right after the click with no wait, so the refusal must happen at once, and no
		// follow entry may appear.
		assertEquals(about.getString(R.string.bind_weibo_first), toast());
		assertFalse(AccountApi.following.contains("100002:1"));
	}
}
