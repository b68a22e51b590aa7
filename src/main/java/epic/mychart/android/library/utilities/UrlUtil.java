package epic.mychart.android.library.utilities;

import android.net.Uri;
import android.webkit.CookieManager;

/**
 * Small helpers for the URLs of the MyChart server and its web pages.
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    /** The URL trimmed, without trailing slashes. */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        String result = url.trim();
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public static String normalize(String url) {
        return normalizeUrl(url);
    }

    /** The URI with the query parameter key set to value, replacing any earlier value. */
    public static Uri withQueryParameter(Uri uri, String key, String value) {
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals(key)) {
                for (String existing : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, existing);
                }
            }
        }
        return builder.appendQueryParameter(key, value).build();
    }

    /** Clears every web cookie, or (all false) only those of the url. */
    public static void clearCookies(String url, boolean all) {
        CookieManager manager = CookieManager.getInstance();
        if (all) {
            manager.removeAllCookies(null);
        } else if (url != null) {
            String cookies = manager.getCookie(url);
            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    String name = cookie.split("=", 2)[0].trim();
                    manager.setCookie(url, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
                }
            }
        }
        manager.flush();
    }
}
