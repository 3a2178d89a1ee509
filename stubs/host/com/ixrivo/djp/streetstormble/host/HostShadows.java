package com.ixrivo.djp.streetstormble.host;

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
 * Host set-up, not the app: Robolectric fakes TabActivity and TabHost by default, so these empty
 * shadows (registered in robolectric.properties) let Android's own tab code run, and the
 * SDK-sandbox check that a tab's activity start meets on SDK 34+ answers no.
 */
public class HostShadows {
    @Implements(ActivityGroup.class)
    public static class ShadowRealActivityGroup extends ShadowActivity {}

    @Implements(TabActivity.class)
    public static class ShadowRealTabActivity extends ShadowRealActivityGroup {}

    @Implements(TabHost.class)
    public static class ShadowRealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {}

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false, minSdk = 34)
    public static class ShadowSdkSandboxActivityAuthority {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // This is always false here, whatever the intent, while Android's own method returns
            // true for an intent that starts an SDK-sandbox activity.
            return false;
        }
    }
}
