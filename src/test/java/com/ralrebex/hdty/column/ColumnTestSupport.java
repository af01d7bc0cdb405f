package com.ralrebex.hdty.column;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrebex.hdty.util.URLHelper;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stand-in server for each test and waits for the app's background replies. */
public abstract class ColumnTestSupport {
	/** the seeded user who follows 102 and 101, ordered 103 and keeps two favourites */
	static final String USER = "100001";
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.startProxy();
		URLHelper.USER_ID = USER;
	}

	@After
	public void stopServer() {
		server.stop();
		URLHelper.USER_ID = "";
	}

	/** Idles the main looper until the condition holds (at most 10 s). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
