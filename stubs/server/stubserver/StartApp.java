package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The start command (see README): starts the stand-in server, launches the launcher activity of the
 * manifest on Robolectric, follows it (declining the update offer, paging through the first-run tour)
 * to the tab screen and prints the activity reached and the texts on screen. Not a test: surefire
 * only runs it when asked for with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.ParentOfTabs.class,
		RealTabHost.NoSandbox.class})
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.startProxy();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			System.out.println("launcher: " + launch.getComponent().getClassName());
			Activity activity = start(launch);
			for (int step = 0; step < 6 && !activity.getClass().getSimpleName().equals("TabActivity"); step++) {
				Intent next = follow(activity);
				if (next == null) break;
				System.out.println("-> " + next.getComponent().getClassName());
				activity = start(next);
			}
			// Let the tab screen's first requests come back.
			for (int i = 0; i < 40; i++) {
				idle(250);
			}
			System.out.println("activity reached: " + activity.getClass().getName());
			Set<String> texts = new LinkedHashSet<>();
			collect(activity.getWindow().getDecorView(), texts);
			System.out.println("texts on screen:");
			for (String t : texts) System.out.println("  " + t);
		} finally {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		return controller.get();
	}

	/** Waits for the activity to start the next one, answering its dialogs and paging its tour. */
	private static Intent follow(Activity activity) throws Exception {
		for (int i = 0; i < 120; i++) {
			idle(250);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) return next;
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				CharSequence message = shadowOf(dialog).getMessage();
				System.out.println("dialog: " + message + " -> " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			}
			View tour = activity.findViewById(activity.getResources().getIdentifier("features", "id",
					activity.getPackageName()));
			if (tour != null && tour.getVisibility() == View.VISIBLE) {
				pageTour(activity, (ViewGroup) tour);
			}
		}
		return null;
	}

	/** The first-run tour: drags through its pages and past the last one. */
	private static void pageTour(Activity activity, ViewGroup pager) {
		System.out.println("first-run tour");
		int width = Math.max(pager.getWidth(), 320);
		for (int page = 0; page < 5; page++) {
			long t = android.os.SystemClock.uptimeMillis();
			pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN,
					width - 10, 100, 0));
			for (int x = width - 10; x > 10; x -= 20) {
				pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE,
						x, 100, 0));
			}
			pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP,
					10, 100, 0));
			idle(600);
		}
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void collect(View view, Set<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
		}
	}
}
