/*
 * Gives each chat test a running server, the live "D" object from its seed, and user 100001 signed
 * in before the test body runs; afterwards the server stops and the static user id is cleared. The
 * helpers poll the main looper, read the latest toast's text, flatten list rows into text, and
 * find a room in the seed by id.
 */
package com.ralrebex.hdty.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.util.URLHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.AccountApi;
import stubserver.StubServer;

/** Area D's tests: the stand-in server, a signed-in user (u1 of the seed) and a bounded wait. */
public abstract class ChatsTestSupport {
	protected StubServer server;
	/** The server's chat state (seed key "D"). */
	protected JSONObject d;

	@Before
	public void startServer() throws Exception {
		server = StubServer.startProxy();
		d = server.store.seed.getJSONObject("D");
		login("100001");
	}

	@After
	public void stopServer() {
		server.stop();
		// URLHelper.USER_ID is static and outlives the test instance, so it is reset here;
		// otherwise the next test would start with this test's user.
		URLHelper.USER_ID = "";
	}

	protected RalreBexApplication app() {
		return (RalreBexApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Sets the id in both URLHelper and the application's account. The nickname comes from
	 * AccountApi, or from the D seed's users entry when AccountApi has no account for that id.
	 * Tests may call this again to switch users.
	 */
	protected void login(String userId) throws Exception {
		URLHelper.USER_ID = userId;
		app().account.userId = userId;
		JSONObject account = AccountApi.account(userId);
		app().account.nickName = account != null ? account.getString("nick_name")
				: d.getJSONObject("users").getJSONObject(userId).getString("nickname");
		app().sysMsgIntervalTime = 100;
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 passes with a 20 ms sleep each give the 10 s bound; idling first lets callbacks
		// posted by background threads run before the condition is checked.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	protected static String latestToast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** The texts of a list's rows (header and footer rows left out). */
	protected static String rowsText(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return sb.toString();
	}

	protected static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				sb.append(texts(g.getChildAt(i)));
			}
		}
		return sb.toString();
	}

	protected JSONObject room(String id) throws Exception {
		JSONArray rooms = d.getJSONArray("rooms");
		for (int i = 0; i < rooms.length(); i++) {
			if (rooms.getJSONObject(i).getString("id").equals(id)) {
				return rooms.getJSONObject(i);
			}
		}
		return null;
	}
}
