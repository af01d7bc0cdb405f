package com.ralrebex.hdty.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers of the area F tests: the microphone's sound and waiting for background replies. */
final class GuideTestSupport {
	private GuideTestSupport() {
	}

	/**
	 * Feeds the recorder a 500 Hz tone (sound) or zeros (silence), at twice the real rate of
	 * 8 kHz 16-bit mono.
	 */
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

	/** Runs the main looper until the condition holds (at most about 20 s). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(40);
		}
		throw new AssertionError("timed out");
	}
}
