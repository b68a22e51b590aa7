/*
 * Builds the style sheet URL, reuses the last loaded configuration when the URL matches, and
 * otherwise downloads the sheet on a new thread. The result is parsed by BrandingSettings.fromCss
 * and reported on the main thread through the listener. loadTheme adapts this to a phonebook
 * entry: WebServer entries get the configuration attached. The static lastLoaded is shared by all
 * calls and written from the background threads.
 */
package epic.mychart.android.library.general;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.StringHelper;

/**
 * Downloads an organization's branding style sheet in the background and reads it into a
 * {@link MyChartBrandingConfiguration}.
 */
public final class BrandingLoader {

    public interface BrandingListener {
        void onBrandingLoaded(MyChartBrandingConfiguration config);

        void onBrandingFailed();
    }

    /**
     * Single-entry cache keyed by the full URL, lang parameter included, and replaced only by a
     * successful load.
     */
    private static MyChartBrandingConfiguration lastLoaded;

    private BrandingLoader() {
    }

    /**
     * Loads the style sheet at brandingUrl (with the locale when the server looks branding paths up by locale);
     * the last one loaded from the same place is reused unless forceReload.
     */
    public static void load(final String brandingUrl, boolean pathsLookup, final String localeCode, boolean forceReload, final BrandingListener listener) {
        // Example: "a/b.css" with pathsLookup and localeCode "fr" becomes "a/b.css?lang=fr", so
        // each locale is cached and downloaded separately.
        final String url = pathsLookup && !StringHelper.isNullOrEmpty(localeCode)
                ? Uri.parse(brandingUrl).buildUpon().appendQueryParameter("lang", localeCode).build().toString()
                : brandingUrl;
        // Read into a local once, so the check and the callback use the same instance even if a
        // background load replaces the field meanwhile.
        MyChartBrandingConfiguration cached = lastLoaded;
        if (!forceReload && cached != null && url.equals(cached.getBrandingUrl())) {
            // A cache hit calls the listener synchronously on the caller's thread, not posted to
            // the main thread.
            listener.onBrandingLoaded(cached);
            return;
        }
        // Bound to the main looper so both callbacks run on the main thread whatever thread called
        // load.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            MyChartBrandingConfiguration config = null;
            try {
                String css = download(url);
                // The locale is stored even when it was not appended to the URL; no background
                // image URL is set here.
                config = new MyChartBrandingConfiguration(url, localeCode, BrandingSettings.fromCss(css), null);
                // Assigned only after download and parse both succeed, so a failure keeps the
                // previous cache.
                lastLoaded = config;
            } catch (IOException | RuntimeException ignored) {
                // reported below as a failure
            }
            final MyChartBrandingConfiguration result = config;
            // The listener gets exactly one callback: loaded when a configuration was built,
            // failed otherwise.
            main.post(() -> {
                if (result != null) {
                    listener.onBrandingLoaded(result);
                } else {
                    listener.onBrandingFailed();
                }
            });
        }, "BrandingLoader").start();
    }

    /** Loads the branding of the organization at login and hands it on as the theme to show. */
    public static void loadTheme(final IAuthenticationComponentAPI.IPhonebookEntry server, boolean isFavorite, String localeCode,
                                 final IAuthenticationComponentHostingApplication.IThemeListener listener) {
        // A null entry or missing branding URL fails immediately and synchronously, without any
        // download.
        String url = server == null ? null : server.getWebsiteBrandingUrl();
        if (StringHelper.isNullOrEmpty(url)) {
            listener.onThemeFailed();
            return;
        }
        // pathsLookup is false, so the locale is only recorded and never added to the URL; the
        // cache is honored.
        load(url, false, localeCode, false, new BrandingListener() {
            @Override
            public void onBrandingLoaded(MyChartBrandingConfiguration config) {
                if (server instanceof WebServer) {
                    ((WebServer) server).setBrandingConfiguration(config);
                    listener.onThemeLoaded((WebServer) server);
                } else {
                    listener.onThemeLoaded(config);
                }
            }

            @Override
            public void onBrandingFailed() {
                listener.onThemeFailed();
            }
        });
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 is turned into an IOException, which load reports as a
            // failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                // Copies the body in 8 KB chunks until read returns 0 or -1.
                for (int n; (n = in.read(chunk)) > 0; ) {
                    out.write(chunk, 0, n);
                }
                // Decoded as UTF-8 regardless of any charset the server declares.
                return out.toString("UTF-8");
            }
        } finally {
            // Runs in finally, so the connection is released on errors too.
            connection.disconnect();
        }
    }
}
