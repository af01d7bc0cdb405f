/*
 * Checks the own-profile screen against a StubServer proxy, with user 100001 signed in on the app
 * side. The account JSON for that user is fetched from AccountApi once in setUp, and saves are
 * checked by reading that same object afterwards. The address and phone screens are built from the
 * intents the profile screen started and driven by hand. Their result code and intent are then fed
 * back through receiveResult, as the system would. Server replies come off the main thread, so
 * each step waits for a toast or a finishing activity before it checks any state.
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

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.PersonSettingAddressActivity;
import com.ralrebex.hdty.activity.PersonSettingPhoneActivity;
import com.ralrebex.hdty.activity.PersonalInformationActivity;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.URLHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import stubserver.AccountApi;
import stubserver.StubServer;

/** The own profile: load and save, address, phone binding by code, portrait upload. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInformationTest {
	private StubServer server;
	/**
	 * Read once in setUp; later assertions read this same object after the app's saves.
	 */
	private JSONObject account;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
		// Seeds only the app-side session fields and URLHelper.USER_ID; the server's record for
		// 100001 is fetched separately below.
		signIn("100001", "体育迷", true, false);
		account = AccountApi.account("100001");
	}

	@After
	public void tearDown() {
		server.stop();
		URLHelper.USER_ID = "";
	}

	private PersonalInformationActivity open() throws Exception {
		// SettingActivity starts it with no extras.
		PersonalInformationActivity info = Robolectric.buildActivity(PersonalInformationActivity.class, new Intent())
				.setup().get();
		// The profile loads asynchronously, and the scroll view becoming VISIBLE signals that the
		// reply has been bound to the fields.
		waitUntil(() -> info.findViewById(R.id.scrollview_personal_info).getVisibility() == View.VISIBLE);
		return info;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void loadsEditsAddressAndSaves() throws Exception {
		PersonalInformationActivity info = open();
		assertEquals("体育迷", text(info, R.id.edt_name));
		assertEquals("男", text(info, R.id.txt_sex));
		assertEquals("北京 朝阳区", text(info, R.id.txt_local));
		// The score is shown grouped by thousands with a comma.
		assertEquals("12,345", text(info, R.id.personal_info_userscore_value));
		assertEquals("身份证", text(info, R.id.txt_cardtype));

		info.findViewById(R.id.personal_info_address).performClick();
		ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		// The address editor is built from the exact intent the profile screen started, so it sees
		// the current address that intent carries.
		PersonSettingAddressActivity address = Robolectric.buildActivity(PersonSettingAddressActivity.class,
				started.intent).setup().get();
		EditText edit = (EditText) address.findViewById(R.id.person_address_edt);
		assertEquals("北京市朝阳区体育场路1号", edit.getText().toString());
		edit.setText("上海市徐汇区天钥桥路2号");
		// Back, not a save button, returns the edited address; the next line copies the result
		// code and intent across by hand.
		address.onBackPressed();
		shadowOf(info).receiveResult(started.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		// So far the new address is only shown on screen; it reaches the server with the submit
		// below.
		assertEquals("上海市徐汇区天钥桥路2号", text(info, R.id.txt_address));

		((EditText) info.findViewById(R.id.edt_name)).setText("球王");
		// One submit sends both the new name and the address edited above. The app's account
		// object and the key_nickname preference are updated too.
		info.findViewById(R.id.tv_submit).performClick();
		waitUntil(() -> "信息保存成功".equals(toast()));

		assertEquals("球王", account.getString("nick_name"));
		assertEquals("上海市徐汇区天钥桥路2号", account.getString("address"));
		assertEquals("球王", app().account.nickName);
		assertEquals("球王", PreferenceUtil.getInstance(info).getString("key_nickname", ""));
	}

	@Test
	public void sexAndCardTypeChoicesAreSaved() throws Exception {
		PersonalInformationActivity info = open();
		info.findViewById(R.id.personal_info_sex).performClick();
		// Item 1 of the sex dialog shows "女", which the server stores as "-1". Item 1 of the
		// card-type dialog shows "护照", stored as "1".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		info.findViewById(R.id.personal_info_cardtype).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", text(info, R.id.txt_sex));
		assertEquals("护照", text(info, R.id.txt_cardtype));

		info.findViewById(R.id.tv_submit).performClick();
		waitUntil(() -> "信息保存成功".equals(toast()));
		assertEquals("-1", account.getString("sex"));
		assertEquals("1", account.getString("card_type"));
	}

	@Test
	public void bindsPhoneWithCodeThenUnbinds() throws Exception {
		PersonalInformationActivity info = open();
		info.findViewById(R.id.personal_info_phone).performClick();
		ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		PersonSettingPhoneActivity phone = Robolectric.buildActivity(PersonSettingPhoneActivity.class, started.intent)
				.setup().get();

		((EditText) phone.findViewById(R.id.phone_edt_phone)).setText("13800138000");
		phone.findViewById(R.id.phone_btn_verification).performClick();
		// The server files each sent code in AccountApi.codes under "userId:phone", so the test
		// waits for that entry as well as the confirmation toast.
		waitUntil(() -> AccountApi.codes.containsKey("100001:13800138000") && "验证码已发送".equals(toast()));
		((EditText) phone.findViewById(R.id.phone_edt_verification)).setText(AccountApi.codes.get("100001:13800138000"));
		// Submits the very code the server generated, read from that map.
		phone.findViewById(R.id.phone_submit).performClick();
		waitUntil(phone::isFinishing);

		// The server has already bound the number before the result is handed back to the profile
		// screen.
		assertEquals("13800138000", account.getString("mobile"));
		shadowOf(info).receiveResult(started.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
		assertEquals("13800138000", text(info, R.id.txt_phone));
		// Once a number is bound, the unbind button shows and the bind row is hidden; unbinding
		// below reverses both.
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_personal_unbind_phone).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.personal_info_phone).getVisibility());

		info.findViewById(R.id.btn_personal_unbind_phone).performClick();
		waitUntil(() -> "解绑成功".equals(toast()));
		assertEquals("", account.getString("mobile"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.personal_info_phone).getVisibility());
	}

	@Test
	public void wrongCodeIsRefusedAndBackKeepsTheNumber() throws Exception {
		// Built directly with an empty phone extra, as for a user with no bound number.
		PersonSettingPhoneActivity phone = Robolectric.buildActivity(PersonSettingPhoneActivity.class,
				new Intent().putExtra("phone", "")).setup().get();
		((EditText) phone.findViewById(R.id.phone_edt_phone)).setText("13900139000");
		phone.findViewById(R.id.phone_btn_verification).performClick();
		waitUntil(() -> AccountApi.codes.containsKey("100001:13900139000") && "验证码已发送".equals(toast()));
		((EditText) phone.findViewById(R.id.phone_edt_verification)).setText("x");
		phone.findViewById(R.id.phone_submit).performClick();
		waitUntil(() -> "绑定失败".equals(toast()));

		// A refused code keeps the phone screen open so the user can try again.
		assertFalse(phone.isFinishing());
		assertEquals("", account.getString("mobile"));
		phone.onBackPressed();
		// Back returns the phone extra the screen was started with, here empty, not the number
		// typed but never bound.
		assertEquals("", shadowOf(phone).getResultIntent().getStringExtra("phone"));
	}

	@Test
	public void changesPortraitFromTheGallery() throws Exception {
		PersonalInformationActivity info = open();
		String before = account.getString("avatar");
		info.findViewById(R.id.user_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_local_photo).performClick();
		// The dialog click posts its work to the main looper; idling runs it so that the gallery
		// picker has been started.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult picker = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

		// A 120x90 bitmap of one colour, compressed to JPEG, gives the upload real image bytes.
		Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF2E9E44);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// Makes the JPEG bytes readable through the ContentResolver at this URI, as if the gallery
		// had returned it.
		shadowOf(info.getContentResolver()).registerInputStreamSupplier(uri,
				() -> new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(info).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new Intent().setData(uri));
		waitUntil(() -> info.getString(R.string.change_photo_success).equals(toast()));

		// The new avatar must lie under AccountApi.PORTRAIT_URL and differ from the old one, which
		// shows that a fresh upload was stored.
		assertTrue(account.getString("avatar").startsWith(AccountApi.PORTRAIT_URL));
		assertFalse(before.equals(account.getString("avatar")));
	}
}
