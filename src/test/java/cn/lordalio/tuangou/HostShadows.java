package cn.lordalio.tuangou;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part for MainTabActivity under Robolectric (robolectric.properties names these):
 * Robolectric's own shadows keep tabs in a list and start no tab activity; these let TabActivity,
 * TabHost and LocalActivityManager run as on Android.
 */
public class HostShadows {
	/** The TabHost of the activity's layout, not a detached one. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
		@RealObject
		private TabActivity realActivity;

		@Implementation
		protected TabHost getTabHost() {
			return reflector(TabActivityReflector.class, realActivity).getTabHost();
		}

		@ForType(TabActivity.class)
		interface TabActivityReflector {
			@Direct
			TabHost getTabHost();
		}
	}

	/** TabHost's own code: tabs start their activities. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** ActivityThread asks the package manager for an SDK sandbox that Robolectric lacks. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
