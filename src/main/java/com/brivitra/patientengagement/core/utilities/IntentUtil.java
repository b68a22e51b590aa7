/*
 * Builds intents that hand a URL or an app package off to other apps, and checks whether Google
 * Maps is installed for geo links. The browser intents go through createViewIntent and add the
 * browsable category. getAppLaunchIntent and needExtraGeoIntentHandling both query the package
 * manager: one for a launch intent, the other for package info.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

/** Intents that leave the app. */
public final class IntentUtil {
    private static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";

    private IntentUtil() {
    }

    public static Intent createViewIntent(Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static Intent createBrowserIntent(String url) {
        Intent intent = createViewIntent(Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }

    public static Intent getOpenUrlIntent(String url) {
        return createBrowserIntent(url);
    }

    /**
     * An intent that opens another app: "package=com.example.app" launches the app, any other URL is viewed.
     */
    public static Intent getAppLaunchIntent(Context context, String launchUrl) {
        // A "package=" prefix names an app, so "package=com.example.app" asks the package manager
        // for com.example.app's launch intent. That lookup gives null when the app has no launcher
        // entry.
        if (launchUrl != null && launchUrl.startsWith("package=")) {
            return context.getPackageManager().getLaunchIntentForPackage(launchUrl.substring("package=".length()));
        }
        // A null URL gives null rather than an intent, so callers must check the result before
        // starting it.
        return launchUrl == null ? null : createViewIntent(Uri.parse(launchUrl));
    }

    /** Whether geo: intents should be sent to Google Maps because it is installed. */
    public static boolean needExtraGeoIntentHandling() {
        // With no MyChart component registered, or no app context from it, the answer is false
        // rather than an error.
        IMyChartRefComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        Context context = api == null ? null : api.getAppContext();
        if (context == null) {
            return false;
        }
        try {
            // Flag 0 asks only for basic info because this is a presence check;
            // NameNotFoundException means the app is not installed.
            context.getPackageManager().getPackageInfo(GOOGLE_MAPS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
