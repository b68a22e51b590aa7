package epic.mychart.android.library.utilities;

import android.net.Uri;

import java.util.List;

/**
 * URL helpers for web links.
 */
public final class UrlHelper {
    private UrlHelper() {
    }

    /** @return the URL with its %-escapes decoded, or null for null. */
    public static String decodeUrl(String url) {
        return url == null ? null : Uri.decode(url);
    }

    /** Adds the host of the URL to the allowed hosts, if it has one not there yet. */
    public static void addAllowedHostsFrom(String url, List<String> allowedHosts) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (!StringHelper.isNullOrEmpty(host) && !allowedHosts.contains(host)) {
            allowedHosts.add(host);
        }
    }
}
