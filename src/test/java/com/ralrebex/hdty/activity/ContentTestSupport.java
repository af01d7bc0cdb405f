package com.ralrebex.hdty.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Area G's tests: the stand-in server (seed key "G") and a bounded wait for background replies. */
public abstract class ContentTestSupport {
	protected StubServer server;
	protected JSONObject g;

	@Before
	public void startServer() throws Exception {
		server = StubServer.startProxy();
		g = server.store.seed.getJSONObject("G");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
