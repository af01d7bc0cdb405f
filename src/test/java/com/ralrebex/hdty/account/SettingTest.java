/*
 * Covers the settings screen with user 100001 signed in and that user's server-side settings JSON
 * kept in a field. Tests can preset values there before opening the screen and later read back
 * what the app pushed. server.on replaces one endpoint's reply to provoke a failure. Local effects
 * are checked on files, preferences and the app account. Dialogs and child screens are found
 * through Robolectric's latest-dialog and next-started-activity records.
 */
package com.ralrebex.hdty.account;

import static com.ralrebex.hdty.account.ETestSupport.app;
import static com.ralrebex.hdty.account.ETestSupport.signIn;
import static com.ralrebex.hdty.account.ETestSupport.toast;
import static com.ralrebex.hdty.account.ETestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.SettingActivity;
import com.ralrebex.hdty.activity.SettingAppOfferActivity;
import com.ralrebex.hdty.activity.SettingPrivacyagreementActivity;
import com.ralrebex.hdty.activity.WebViewActivity;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.URLHelper;
import com.ralrebex.hdty.widget.ShareDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.AccountApi;
import stubserver.StubServer;

/** The settings page: push switches, feedback, cache, logout, partner apps, privacy. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private StubServer server;
	private JSONObject settings;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
		signIn("100001", "体育迷", true, false);
		// The settings are keyed by strings; the switch test shows that "1" tracks the notify box
		// and "2" the order box.
		settings = AccountApi.account("100001").getJSONObject("settings");
	}

	@After
	public void tearDown() {
		server.stop();
		URLHelper.USER_ID = "";
	}

	private SettingActivity open() {
		// AccountSettingActivity, PersonalLoginViewUtil and MainActivity start it with no extras.
		return Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
	}

	@Test
	public void switchesArePushedAndReadBack() throws Exception {
		// With notify off in the preferences and order on at the server, opening the screen must
		// push notify "0" up and show the order box checked.
		PreferenceUtil.getInstance(app()).putBoolean("key_notify_check", false);
		settings.put("2", "1");
		SettingActivity setting = open();
		CheckBox notify = (CheckBox) setting.findViewById(R.id.checkbox_setting_notify);
		CheckBox order = (CheckBox) setting.findViewById(R.id.checkbox_setting_order);
		waitUntil(() -> "0".equals(settings.getString("1")) && order.isChecked());
		assertFalse(notify.isChecked());

		order.performClick();
		waitUntil(() -> "0".equals(settings.getString("2")));
		// Unchecking order also writes false to key_order_check; the default of true makes a
		// missing write fail the check.
		assertFalse(PreferenceUtil.getInstance(setting).getBoolean("key_order_check", true));

		// A refused update is reported.
		server.on("userSetting/update", (req, resp) -> "3107");
		// With the update endpoint now answering "3107", toggling notify must show
		// setting_failed_tip.
		notify.performClick();
		waitUntil(() -> setting.getString(R.string.setting_failed_tip).equals(toast()));
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		SettingActivity setting = open();
		setting.findViewById(R.id.setting_feedback).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.feedback_edittext)).setText("希望增加网球节目");
		dialog.findViewById(R.id.feedback_btnright).performClick();

		waitUntil(() -> "发送成功！".equals(toast()));
		// Exactly one feedback entry arrives, carrying the text and the signed-in user's id.
		assertEquals(1, AccountApi.feedback.size());
		assertEquals("希望增加网球节目", AccountApi.feedback.get(0).getString("content"));
		assertEquals("100001", AccountApi.feedback.get(0).getString("user_id"));
		// A successful send closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void blankFeedbackIsNotSent() throws Exception {
		SettingActivity setting = open();
		setting.findViewById(R.id.setting_feedback).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.feedback_edittext)).setText("   ");
		dialog.findViewById(R.id.feedback_btnright).performClick();

		// Text of only spaces counts as empty: the toast shows at once, the dialog stays open and
		// nothing is sent.
		assertEquals(setting.getString(R.string.ralrebex_input_none), toast());
		assertTrue(dialog.isShowing());
		assertTrue(AccountApi.feedback.isEmpty());
	}

	@Test
	public void clearCacheDeletesCachedFiles() throws Exception {
		SettingActivity setting = open();
		File cached = new File(setting.getCacheDir(), "img_1.png");
		// createNewFile returns false if the file already exists, so this guards against files
		// left over from earlier runs.
		assertTrue(cached.createNewFile());
		setting.findViewById(R.id.clear_cache).performClick();
		// Clearing the cache is asynchronous, hence the wait; clearing the databases below
		// completes within the click.
		waitUntil(() -> setting.getString(R.string.clear_cache_success).equals(toast()));
		assertFalse(cached.exists());
	}

	@Test
	public void clearDatabaseDeletesTheDatabases() throws Exception {
		SettingActivity setting = open();
		File db = setting.getDatabasePath("cache_test.db");
		// The databases folder may not exist yet in a fresh sandbox.
		db.getParentFile().mkdirs();
		assertTrue(db.createNewFile());
		setting.findViewById(R.id.clear_database).performClick();
		assertFalse(db.exists());
		assertEquals(setting.getString(R.string.clear_cache_success), toast());
	}

	@Test
	public void logoutClearsTheAccount() throws Exception {
		SettingActivity setting = open();
		setting.findViewById(R.id.button_logout).performClick();
		// Logout is confirmed in an alert dialog, and idling the looper lets the work it posts
		// run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(setting.isFinishing());
		assertEquals("", app().account.userId);
		assertFalse(app().account.isWeiboBind());
		assertEquals("", URLHelper.USER_ID);
		// The default "x" proves the key was written as empty, not merely left absent.
		assertEquals("", PreferenceUtil.getInstance(setting).getString("key_uid", "x"));
	}

	@Test
	public void partnerAppsOpenTheirStorePage() throws Exception {
		SettingActivity setting = open();
		setting.findViewById(R.id.setting_offer).performClick();
		Intent started = shadowOf(setting).getNextStartedActivity();
		SettingAppOfferActivity offers = Robolectric.buildActivity(SettingAppOfferActivity.class, started).setup().get();
		ListView list = (ListView) offers.findViewById(R.id.setting_offer_list);
		// The wait holds until the server's list has reached the adapter with two entries.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		// Clicks position 1 with id 1, which is the second partner app.
		list.performItemClick(null, 1, 1);
		Intent web = shadowOf(offers).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("intent_url").startsWith(
				"http://tvapi.vendor.example/tv_api/apps/download?app=fans&APIVersion="));
		// The user id sits among the download URL's other query parameters.
		assertTrue(web.getStringExtra("intent_url").contains("&user_id=100001&"));
	}

	@Test
	public void privacyPageOpensAndCloses() {
		SettingActivity setting = open();
		setting.findViewById(R.id.setting_privacy).performClick();
		Intent started = shadowOf(setting).getNextStartedActivity();
		SettingPrivacyagreementActivity privacy = Robolectric.buildActivity(SettingPrivacyagreementActivity.class,
				started).setup().get();
		// The back button closes the privacy page.
		privacy.findViewById(R.id.ImageButton01).performClick();
		assertTrue(privacy.isFinishing());
	}

	@Test
	public void recommendingTheAppOpensTheShareDialog() {
		SettingActivity setting = open();
		setting.findViewById(R.id.setting_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The share dialog must be showing, with the recommend title and the default share text
		// filled in.
		assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
		assertEquals(setting.getString(R.string.ralrebex_setting_tuijian),
				((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(setting.getString(R.string.share_content),
				((EditText) dialog.findViewById(R.id.edit_input)).getText().toString());
	}
}
