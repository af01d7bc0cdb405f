package com.ralrebex.hdty.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralrebex.hdty.model.EPGIdentify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The identification under the two screens: the microphone (Robolectric's recorder, fed sound or
 * silence) is uploaded in WAV chunks to the stand-in, which matches sound to the programmes on air.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentifyThreadTest {
	private StubServer server;
	private AudioRecordManager recorder;
	private final List<Message> results = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			results.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
	}

	@After
	public void tearDown() {
		recorder.release();
		ShadowAudioRecord.clearSource();
		if (server != null) server.stop();
	}

	/** A 500 Hz tone (sound) or zeros, at twice the real rate of 8 kHz 16-bit mono. */
	static void microphone(final boolean sound) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int t;

			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i + 1 < size; i += 2) {
					short v = sound ? (short) (6000 * Math.sin(2 * Math.PI * 500 * t++ / 8000.0)) : 0;
					buffer[offset + i] = (byte) v;
					buffer[offset + i + 1] = (byte) (v >> 8);
				}
				try {
					Thread.sleep(size / 32);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

	private Message identify(boolean sound) throws InterruptedException {
		microphone(sound);
		recorder = new AudioRecordManager();
		assertEquals(true, recorder.isInitialized());
		new IdentifyThread(recorder, handler).start();
		for (int i = 0; i < 300 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(40);
		}
		assertEquals(1, results.size());
		return results.get(0);
	}

	@Test
	public void soundMatchesTheProgrammesOnAir() throws Exception {
		Message result = identify(true);
		assertEquals(201, result.what);
		EPGIdentify identify = (EPGIdentify) result.obj;
		assertEquals(3, identify.list.size());
		assertEquals("CCTV-5", identify.list.get(0).name);
		assertEquals("NBA 湖人-火箭", identify.list.get(0).columns.columns.get(0).name);
	}

	@Test
	public void silenceMatchesNothing() throws Exception {
		assertEquals(202, identify(false).what);
	}

	@Test
	public void withoutNetworkItEndsAsANetworkFailure() throws Exception {
		server.stop();
		server = null;
		assertEquals(203, identify(true).what);
	}
}
