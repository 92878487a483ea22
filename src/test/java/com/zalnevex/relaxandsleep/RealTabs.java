package com.zalnevex.relaxandsleep;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's shadows of the tab classes only record the tabs and create no tab's activity.
 * These empty ones put the real framework back, so that TabbedTimerActivity runs its tabs.
 */
public final class RealTabs {

    private RealTabs() {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    /**
     * TabActivity extends ActivityGroup, so its shadow extends the one above to match.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    /** The real ActivityThread asks this when it launches a tab's activity. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
