package com.brivitra.patientengagement.core.mychartweb;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Web session modes, each with the last path segments that identify it and the segments to ignore.
 */
enum WebSessionModeEnum {
    /**
     * INIT_MODE shares the "keepalive" key with KEEP_ALIVE but cannot cache, so
     * getCachedRedirectURL returns null for it even after KEEP_ALIVE caches a URL.
     */
    INIT_MODE("keepalive",
            new String[]{"inside.asp", "keepalive"},
            false,
            "communityCookieCheck.asp", "mobilepassthrough"),
    LOGOUT("logout",
            new String[]{"default.asp"},
            false,
            "bye.asp"),
    KEEP_ALIVE("keepalive",
            new String[]{"keepalive"},
            true),
    KEEP_ALIVE_ASP("keepaliveasp",
            new String[]{"keepalive.asp"},
            true);

    /**
     * Static map keyed by the mode string and shared by all constants. Modes with the same string
     * share one entry, so INIT_MODE.cacheDirectUrl overwrites KEEP_ALIVE's entry.
     */
    private static Map<String, String> _cachedDirectUrls = new HashMap<>();

    private final boolean _canCacheDirectUrl;
    @NonNull
    private final String _mode;
    @NonNull
    private final String[] _lastPathSegments;
    @NonNull
    private final String[] _ignorePathSegments;

    WebSessionModeEnum(@NonNull String mode, @NonNull String[] lastPathSegments, boolean canCacheDirectUrl, @NonNull String... ignoreLastPathSegments) {
        _mode = mode;
        _lastPathSegments = lastPathSegments;
        _canCacheDirectUrl = canCacheDirectUrl;
        _ignorePathSegments = ignoreLastPathSegments;
    }

    /**Returns a URL cached by {@link WebSessionModeEnum#cacheDirectUrl(String)}, or null if {@link WebSessionModeEnum#hasCachedDirectUrl()}
     * is false.
     */
    public String getCachedRedirectURL() {
        if (!hasCachedDirectUrl()) {
            return null;
        }
        return _cachedDirectUrls.get(_mode);
    }

    /**Clears all direct URLs cached by {@link WebSessionModeEnum#cacheDirectUrl(String)}.
     */
    public static void clearCachedDirectUrls() {
        _cachedDirectUrls.clear();
    }

    /**Stores the given URL as the direct URL for this mode.
     * @param url The URL to cache for this mode.
     */
    public void cacheDirectUrl(String url) {
        // Stores the URL even for a mode that cannot cache. Such an entry is read only through a
        // mode with the same key that can cache.
        _cachedDirectUrls.put(_mode, url);
    }

    /**
     * @return The path segments to ignore for this mode.
     */
    @NonNull
    public String[] getIgnorePathSegments() {
        return _ignorePathSegments;
    }

    /**@return The last path segments that belong to this mode.
     */
    @NonNull
    public String[] getLastPathSegments() {
        return _lastPathSegments;
    }

    @NonNull
    public String getMode() {
        return _mode;
    }

    public boolean hasCachedDirectUrl() {
        return _canCacheDirectUrl && _cachedDirectUrls.containsKey(_mode);
    }
}
