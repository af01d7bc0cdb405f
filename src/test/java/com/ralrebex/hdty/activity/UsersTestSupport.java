package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.util.URLHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Area U tests: the two seeded accounts, signing in as one of them, waiting for replies, the server's state. */
final class UsersTestSupport {
	static final String FAN = "100001";
	static final String XIAOMING = "100002";

	private UsersTestSupport() {
	}

	/** Signs in as a seeded account; Sina is bound as the seed says for 100001. */
	static void signIn(String userId, String nickName, boolean sina) {
		URLHelper.USER_ID = userId;
		RalreBexApplication app = (RalreBexApplication) RuntimeEnvironment.getApplication();
		app.account.userId = userId;
		app.account.nickName = nickName;
		app.account.isSweiboCheck = sina;
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/** Idles the main looper until the check holds (background replies included), at most 10 s. */
	static void until(Check check) throws Exception {
		for (int i = 0; i < 400 && !check.ok(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(check.ok());
	}

	static String lastToast() {
		if (ShadowToast.getLatestToast() == null) return null;
		View v = ShadowToast.getLatestToast().getView();
		return ((TextView) v.findViewById(R.id.toast_text)).getText().toString();
	}

	/** The messages the server holds for a user, oldest first. */
	static JSONArray messages(StubServer server, String user) throws Exception {
		JSONObject all = server.store.seed.getJSONObject("U").getJSONObject("messages");
		return all.has(user) ? all.getJSONArray(user) : new JSONArray();
	}

	/** The seed makes the two accounts friends for the chats area; these tests start with two strangers. */
	static void strangers(StubServer server) throws Exception {
		JSONObject friends = server.store.seed.getJSONObject("D").getJSONObject("friends");
		for (String[] pair : new String[][] { { FAN, XIAOMING }, { XIAOMING, FAN } }) {
			JSONArray list = friends.optJSONArray(pair[0]);
			for (int i = list == null ? -1 : list.length() - 1; i >= 0; i--) {
				if (list.getString(i).equals(pair[1])) list.remove(i);
			}
		}
	}

	static boolean friends(StubServer server, String a, String b) throws Exception {
		JSONArray list = server.store.seed.getJSONObject("D").getJSONObject("friends").optJSONArray(a);
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.getString(i).equals(b)) return true;
		}
		return false;
	}
}
