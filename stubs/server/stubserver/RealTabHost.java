package stubserver;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric (whose stock shadow neither starts a tab's activity
 * nor puts the indicators into the TabWidget), so TabActivity's tabs hold their activities as on a
 * device. Used with @Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.ParentOfTabs.class,
 * RealTabHost.NoSandbox.class}).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Likewise for the tab specs, so their indicator and content reach TabHost. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * A tab's activity gets the tab screen as its parent (getParent()), as on a device: Robolectric's
	 * Activity shadow only knows a parent that is set on it.
	 */
	@Implements(LocalActivityManager.class)
	public static class ParentOfTabs {
		@RealObject
		private LocalActivityManager real;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			Window window = reflector(Direct.class, real).startActivity(id, intent);
			Activity child = real.getActivity(id);
			Activity parent = ReflectionHelpers.getField(real, "mParent");
			if (child != null && child.getParent() == null) {
				((ShadowActivity) Shadow.extract(child)).setParent(parent);
			}
			return window;
		}

		@ForType(LocalActivityManager.class)
		interface Direct {
			@org.robolectric.util.reflector.Direct
			Window startActivity(String id, Intent intent);
		}
	}

	/**
	 * The tab's activity is launched through ActivityThread, whose check for SDK-sandbox activities
	 * reads a system context that Robolectric leaves unset; no activity here is one.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
