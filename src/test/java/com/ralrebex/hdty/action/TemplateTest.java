/*
 * Starts InteractionService for interaction 501 and checks what its handler receives. Message 309
 * carries the directory where the template zip was unpacked, and message 1 carries the first
 * step's Action. The test also checks that the four template pictures in that directory decode as
 * bitmaps. setUp clears the singleton service beforehand, and tearDown stops it before the server,
 * so no fetch outlives the test.
 */
package com.ralrebex.hdty.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralrebex.hdty.model.Action;
import com.ralrebex.hdty.model.ActionPreloadData;
import com.ralrebex.hdty.service.InteractionService;
import com.ralrebex.hdty.util.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.ActionApi;
import stubserver.StubServer;

/** InteractionService fetches an interaction's template and unpacks its zip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemplateTest {
	private StubServer server;
	private final List<Message> messages = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
		URLHelper.USER_ID = "u1";
		Services.reset();
	}

	@After
	public void tearDown() throws Exception {
		// getService returns the singleton created in the test, so this stops the same service
		// that was started.
		InteractionService.getService(RuntimeEnvironment.getApplication()).stop();
		server.stop();
		URLHelper.USER_ID = "";
	}

	/**
	 * Returns the first reply with the given what code, or null; replies of other codes may arrive
	 * in between.
	 */
	private Message first(int what) {
		for (Message m : messages) if (m.what == what) return m;
		return null;
	}

	@Test
	public void startFetchesTheTemplateUnpacksItAndReportsTheFirstStep() throws Exception {
		ActionApi.of(server).interaction("501").goTo(1, -1);
		InteractionService service = InteractionService.getService(RuntimeEnvironment.getApplication());
		// start returns true when the service accepts the request.
		assertTrue(service.start("501", "http://act.vendor.example", handler));

		Wait.until("template and first step", 15000, () -> first(309) != null && first(1) != null);
		String dir = (String) first(309).obj;
		// The unpack directory is built under the application's files dir and ends in the
		// template's file name, which the cache also records as "nba".
		assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/AD/7/nba/", dir);
		for (String name : new String[] {"templet_icon.png", "templet_tile.png", "templet_circle.png", "templet_rectangle.png"}) {
			assertTrue(name, new File(dir, name).length() > 0);
			// Decoding proves each file is an image, not just a non-empty file.
			assertNotNull(name, BitmapFactory.decodeFile(new File(dir, name).getPath()));
		}
		assertEquals("nba", ActionPreloadData.getInstance().getData("501").file_name);
		assertEquals("竞猜即将开始", ((Action) first(1).obj).show_desc);
		// A second start of the same screen is refused while the first holds the service.
		assertTrue(!service.start("502", "", handler));
	}
}
