/*
 * Checks ShareDialog's share paths against the test server and the WeChat SDK classes. The column
 * share text from GetColumnShareRunnable goes to the WeChat timeline, and a bound Sina weibo
 * account posts through the server and gets a success toast. An account the server no longer binds
 * gets the re-authorisation alert, and sharing with no platform chosen only toasts. Platform
 * buttons are children of linearlayout_share_mainlayout, with WeChat at index 0 and Sina weibo at
 * index 1.
 */
package com.ralrebex.hdty.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.runnable.GetColumnShareRunnable;
import com.ralrebex.hdty.util.URLHelper;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApiStandIn;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The share dialog and the column share text. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.startProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Idles the main looper and sleeps 20 ms per round for up to 500 rounds, about 10 s, so
	 * background threads can post to it. On timeout it returns without failing and leaves the
	 * assertions after it to report. The final idle runs whatever the last round let through.
	 */
	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void columnShareTextGoesToWeChatTimeline() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The column's share text, as MainActivity receives it (what 305).
		List<Message> replies = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a message once handleMessage returns, so a copy is kept
				// instead of the message itself.
				replies.add(Message.obtain(msg));
			}
		};
		// Runs on its own thread, and its reply reaches the handler only when waitFor idles the
		// main looper.
		new Thread(new GetColumnShareRunnable(host, handler, "101")).start();
		waitFor(() -> !replies.isEmpty());
		assertEquals(305, replies.get(0).what);
		String text = (String) replies.get(0).obj;
		assertEquals("我正在看《中超 北京-上海》，快来一起边看边聊！", text);

		// What MainAdapter.sendShare does with it.
		ShareDialog dialog = new ShareDialog(host);
		dialog.show();
		// Puts the text into the dialog's input, the text that is then shared.
		dialog.refreshDialog(text);
		LinearLayout platforms = dialog.findViewById(R.id.linearlayout_share_mainlayout);
		// WeChat (the stand-in counts as installed) comes first; tap it, then share.
		platforms.getChildAt(0).performClick();
		dialog.findViewById(R.id.button_share).performClick();

		SendMessageToWX.Req req = (SendMessageToWX.Req) WXApiStandIn.lastRequest();
		// The request kept by WXApiStandIn shows which scene and which text were sent.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(text, ((WXTextObject) req.message.mediaObject).text);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void boundSinaWeiboPostsThroughTheServer() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RalreBexApplication app = (RalreBexApplication) host.getApplication();
		URLHelper.USER_ID = "100001";
		app.account.userId = "100001";
		app.account.nickName = "小明";
		app.account.isSweiboCheck = true;
		try {
			ShareDialog dialog = new ShareDialog(host);
			dialog.show();
			dialog.refreshDialog("边看边聊");
			// WeChat first, then the bound Sina weibo.
			LinearLayout platforms = dialog.findViewById(R.id.linearlayout_share_mainlayout);
			platforms.getChildAt(1).performClick();
			dialog.findViewById(R.id.button_share).performClick();

			// The server keeps the posted shares in this seed array.
			JSONArray shared = server.store.seed.getJSONObject("G").getJSONArray("shared");
			// Waits for both the stored post and the toast so neither check races the background
			// send.
			waitFor(() -> shared.length() > 0 && ShadowToast.getLatestToast() != null);
			assertEquals("1", shared.getJSONObject(0).getString("weibo_type"));
			assertEquals("边看边聊", shared.getJSONObject(0).getString("content"));
			assertEquals(host.getString(R.string.share_sucsess), toastText());
		} finally {
			// USER_ID is static; resetting it in finally keeps later tests from inheriting the
			// user even when an assertion fails.
			URLHelper.USER_ID = "";
		}
	}

	@Test
	public void unboundWeiboOffersNewAuthorisation() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RalreBexApplication app = (RalreBexApplication) host.getApplication();
		// The app still believes Sina is bound; the server's account (100002) no longer has it.
		URLHelper.USER_ID = "100002";
		app.account.userId = "100002";
		app.account.nickName = "小明";
		app.account.isSweiboCheck = true;
		try {
			ShareDialog dialog = new ShareDialog(host);
			dialog.show();
			dialog.refreshDialog("边看边聊");
			((LinearLayout) dialog.findViewById(R.id.linearlayout_share_mainlayout)).getChildAt(1).performClick();
			dialog.findViewById(R.id.button_share).performClick();

			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(host.getString(R.string.sinaweibo_timeout),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// The shared list is still empty, so the failed share posted nothing.
			assertEquals(0, server.store.seed.getJSONObject("G").getJSONArray("shared").length());
		} finally {
			URLHelper.USER_ID = "";
		}
	}

	private static String toastText() {
		// Toasts here use a custom view, so the text is read from its toast_text view.
		return ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	@Test
	public void shareWithoutPlatformKeepsTheDialog() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ShareDialog dialog = new ShareDialog(host);
		dialog.show();
		dialog.refreshDialog("一起看球");
		assertEquals("一起看球", ((EditText) dialog.findViewById(R.id.edit_input)).getText().toString());

		dialog.findViewById(R.id.button_share).performClick();
		// Runs the posted toast before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(host.getString(R.string.share_nochoice), toastText());
		// With no platform chosen, the dialog stays open so one can still be picked.
		assertEquals(true, dialog.isShowing());
	}
}
