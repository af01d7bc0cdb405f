/*
 * Opens InterActionActivity with interaction data under the "data_sent_by_intent" key. It checks
 * that the screen broadcasts an open action and loads the interaction page of the host named in
 * that data. The page the stub serves for that URL must carry the question and a close call
 * through the AndroidSportsGo bridge. The close icon finishes the screen with result 3012.
 */
package com.ralrebex.hdty.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.InterActionActivity;
import com.ralrebex.hdty.model.ActionNeededData;
import com.ralrebex.hdty.util.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.ActionApi;
import stubserver.StubServer;

/** The web interaction screen on the interaction's own host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterActionActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
		URLHelper.USER_ID = "u1";
	}

	@After
	public void tearDown() {
		server.stop();
		URLHelper.USER_ID = "";
	}

	@Test
	public void loadsTheInteractionPageOfItsHostAndClosesWith3012() throws Exception {
		// Step 2 is set so the served page contains the question text.
		ActionApi.of(server).interaction("501").goTo(2, 0);
		ActionNeededData data = new ActionNeededData();
		data.mActionId = "501";
		data.mActionHostUrl = "http://act.vendor.example";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterActionActivity.class);
		intent.putExtra("data_sent_by_intent", data);
		ActivityController<InterActionActivity> controller = Robolectric.buildActivity(InterActionActivity.class, intent).setup();
		Activity activity = controller.get();

		assertEquals("intent.open.action.activity",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
		// The page URL is the data's host, a fixed path, the interaction id and the user id set in
		// setUp.
		assertEquals("http://act.vendor.example/tv_api/interaction.html?id=501&user_id=u1", url);
		String page;
		// Fetches the same URL through the stub to check what a WebView would receive.
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The page is the failure message, so a mismatch prints what was served.
		assertTrue(page, page.contains("第一节谁先得分？") && page.contains("AndroidSportsGo.closeInteraction()"));

		activity.findViewById(R.id.iv_close).performClick();
		assertEquals(3012, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}
