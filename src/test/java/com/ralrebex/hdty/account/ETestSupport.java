package com.ralrebex.hdty.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.util.URLHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers of area E's tests: waiting for replies, the signed-in user, toasts, the web login pages. */
final class ETestSupport {
	private ETestSupport() {
	}

	/** Runs the main looper until the condition holds (background replies arrive), at most ~10 s. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(25);
		}
		assertTrue("condition not met in time", condition.call());
	}

	static RalreBexApplication app() {
		return (RalreBexApplication) RuntimeEnvironment.getApplication();
	}

	/** Signs in a seeded user as the app keeps it after a login. */
	static void signIn(String userId, String nickName, boolean sina, boolean qq) {
		RalreBexApplication app = app();
		app.account.userId = userId;
		app.account.nickName = nickName;
		app.account.isSweiboCheck = sina;
		app.account.isQweibocheck = qq;
		app.account.isQZonecheck = false;
		URLHelper.USER_ID = userId;
	}

	/** The text of the latest RalrebexToast, or null. */
	static String toast() {
		if (ShadowToast.getLatestToast() == null) return null;
		View view = ShadowToast.getLatestToast().getView();
		return ((TextView) view.findViewById(R.id.toast_text)).getText().toString();
	}

	/**
	 * What the user's browser does on a web login page: open it, type the name, send the form. Returns
	 * the hand-back URL the page redirects to.
	 */
	static String signInOnPage(String pageUrl, String name) throws Exception {
		String html = read(new URL(pageUrl));
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
		assertTrue(html, action.find());
		URL form = new URL(new URL(pageUrl), action.group(1) + "?copyRightId=29&name=" + URLEncoder.encode(name, "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) form.openConnection();
		c.setInstanceFollowRedirects(false);
		try {
			return c.getHeaderField("Location");
		} finally {
			c.disconnect();
		}
	}

	private static String read(URL url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
