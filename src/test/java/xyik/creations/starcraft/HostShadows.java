/*
 * Robolectric shadows that step aside for the framework's own activity-group and tab code, so a
 * tab screen's LocalActivityManager really starts each building as its child. ParentActivity is
 * the base that the ActivityGroup and TabActivity shadows extend, so all of them keep the same
 * getParent() rule.
 */
package xyik.creations.starcraft;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test host setup, registered in robolectric.properties: Robolectric's own TabHost never starts a
 * tab's activity, so these shadows leave the tab classes to the framework's code and let
 * LocalActivityManager start each building with its tab screen as parent, as on a device.
 */
public class HostShadows {

	/** Answers getParent() with the framework's mParent, which LocalActivityManager sets. */
	@Implements(Activity.class)
	public static class ParentActivity extends ShadowActivity {
		@RealObject private Activity activity;

		@Implementation
		protected Activity getParent() {
			// mParent is the field where the framework stores a child's parent; reading it back
			// lets a building reach its tab screen and that screen's intent.
			return ReflectionHelpers.getField(activity, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class FrameworkActivityGroup extends ParentActivity {
	}

	@Implements(TabActivity.class)
	public static class FrameworkTabActivity extends FrameworkActivityGroup {
	}

	/**
	 * Shadows with no methods add nothing of their own, so the real TabHost and TabSpec code runs.
	 */
	@Implements(TabHost.class)
	public static class FrameworkTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {
	}

	/** Robolectric's package manager can't answer this hidden check; no intent here is one. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Answering false sends every start down the normal activity path.
			return false;
		}
	}
}
