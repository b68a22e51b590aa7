/*
 * Decides whether URLs fall under a list of allowed hosts, derives origins and site roots, strips
 * query parameters and hands URLs to the browser. The four public host checks all return the
 * negation of isAllowedHost. A URL therefore counts as external or disallowed whenever its host is
 * missing or unmatched. Network state comes from ConnectivityHelper, and page loads go to the
 * debug log.
 */
package com.brivitra.patientengagement.core.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.List;

import epic.mychart.android.library.utilities.ConnectivityHelper;

/** URL checks and browser hand-offs for the web views. */
public final class WebUtil {
    private static final String TAG = "WebUtil";

    private WebUtil() {
    }

    /** Whether the URL's host is one of the hosts (or a subdomain of one). */
    private static boolean isAllowedHost(String url, List<String> allowedHosts) {
        // Matching uses only the host; scheme, port and path are ignored.
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null || allowedHosts == null) {
            return false;
        }
        host = host.toLowerCase();
        for (String allowed : allowedHosts) {
            if (allowed == null || allowed.isEmpty()) {
                continue;
            }
            String allowedHost = allowed.contains("://") ? Uri.parse(allowed).getHost() : allowed;
            if (allowedHost == null) {
                continue;
            }
            allowedHost = allowedHost.toLowerCase();
            // A suffix match needs a dot boundary: with example.org allowed, a.example.org matches
            // but badexample.org does not.
            if (host.equals(allowedHost) || host.endsWith("." + allowedHost)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExternalUrl(String url, List<String> allowedHosts) {
        return !isAllowedHost(url, allowedHosts);
    }

    public static boolean shouldOpenExternally(String url, List<String> allowedHosts) {
        return !isAllowedHost(url, allowedHosts);
    }

    public static boolean isUrlNotAllowed(String url, List<String> allowedHosts) {
        return !isAllowedHost(url, allowedHosts);
    }

    public static boolean isDisallowedUrl(String url, List<String> allowedWebsites) {
        return !isAllowedHost(url, allowedWebsites);
    }

    /** scheme://host[:port] of the URL. */
    public static String getOrigin(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        // Relative URLs and opaque ones such as mailto: lack a scheme or authority, so they yield
        // null.
        if (uri == null || uri.getScheme() == null || uri.getAuthority() == null) {
            return null;
        }
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    /** The site root of the URL: its origin and first path segment (e.g. https://host/MyChart/). */
    public static String getBaseUrl(String url) {
        String origin = getOrigin(url);
        if (origin == null) {
            return null;
        }
        List<String> segments = Uri.parse(url).getPathSegments();
        return segments.isEmpty() ? origin + "/" : origin + "/" + segments.get(0) + "/";
    }

    public static String removeQueryParameter(String url, String name) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // Opaque URIs have no query to edit and come back unchanged.
        if (!uri.isHierarchical()) {
            return url;
        }
        // The query is rebuilt from decoded names and values, so the remaining parameters are
        // re-encoded. Names are compared without regard to case, and every value of a repeated
        // parameter is kept.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String parameter : uri.getQueryParameterNames()) {
            if (!parameter.equalsIgnoreCase(name)) {
                for (String value : uri.getQueryParameters(parameter)) {
                    builder.appendQueryParameter(parameter, value);
                }
            }
        }
        return builder.build().toString();
    }

    public static void openInBrowser(Context context, String url) {
        openUrlInBrowser(context, url);
    }

    public static void openUrlInBrowser(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        try {
            Intent intent = IntentUtil.createBrowserIntent(url);
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No browser for " + url);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // Only an Activity can be checked; any other context, including null, reports no network.
        return context instanceof Activity && ConnectivityHelper.isConnected((Activity) context);
    }

    /** Notes the page the web view is on, for the debug log. */
    public static void setActiveUri(Uri uri) {

        logUri(uri);
    }

    public static void logUri(Uri uri) {
        if (uri != null) {
            // Only the scheme, host and path are logged; the query and fragment are left out.
            Log.d(TAG, "Loading " + uri.getScheme() + "://" + uri.getHost() + uri.getPath());
        }
    }
}
