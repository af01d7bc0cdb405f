package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** J2: after the idle period the Waiter dims the resumed activity and slows the polls; a touch restores both. */
@RunWith(RobolectricTestRunner.class)
public class IdleDimTest {

	public static class ScreenActivity extends BaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(new android.widget.TextView(this));
		}

		@Override
		public void findView() {
		}

		@Override
		public void init() {
		}

		@Override
		public void setListener() {
		}
	}

	@Test
	public void idleDimsAndTouchRestores() throws Exception {
		ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
		assertEquals(5000L, activity.application.sysMsgIntervalTime);

		// The last touch was 61 s ago; wake the Waiter so its next pass sees it.
		Field field = activity.application.getClass().getDeclaredField("waiter");
		field.setAccessible(true);
		Object waiter = field.get(activity.application);
		Field lastUsed = waiter.getClass().getDeclaredField("lastUsed");
		lastUsed.setAccessible(true);
		lastUsed.setLong(waiter, System.currentTimeMillis() - 61000L);
		Method interrupt = waiter.getClass().getDeclaredMethod("forceInterrupt");
		interrupt.setAccessible(true);
		interrupt.invoke(waiter);

		for (int i = 0; i < 100 && !"1".equals(activity.application.screenMode); i++) Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", activity.application.screenMode);
		assertEquals(60000L, activity.application.sysMsgIntervalTime);
		assertEquals(60000L, activity.application.liveStreamIntervalTime);
		assertEquals(0.039f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

		activity.onUserInteraction();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", activity.application.screenMode);
		assertEquals(5000L, activity.application.sysMsgIntervalTime);
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
				activity.getWindow().getAttributes().screenBrightness, 0.001f);
	}
}
