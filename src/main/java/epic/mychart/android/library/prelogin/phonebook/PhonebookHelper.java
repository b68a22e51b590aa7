/*
 * Keeps one in-memory phonebook list for the whole app, filled by loadPhonebook and cleared by
 * refresh. A load first returns the kept list, marked as cached. If none is kept, it builds the
 * list from the branded server, or for a custom phonebook downloads and parses it on a new thread,
 * then keeps a copy and reports it as not cached. Download results are posted to the main looper,
 * so callbacks from that path run on the main thread.
 */
package epic.mychart.android.library.prelogin.phonebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ResultSet;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.PreferencesStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the phonebook: the organizations (web servers) the user can log in to. A custom phonebook (an .xml location set
 * in the preferences) is downloaded and read; otherwise the phonebook is the app's branded server. The result is kept
 * until {@link #refresh()}.
 */
public final class PhonebookHelper {
    private static final PhonebookHelper s_instance = new PhonebookHelper();

    /**
     * null means nothing is loaded yet. An empty list is a loaded phonebook with no organizations.
     */
    private List<WebServer> servers;

    public interface PhonebookLoadCallback {
        void onPhonebookLoaded(ResultSet<WebServer> webServers, boolean isCachedResults);

        void onPhonebookLoadFailed(ServiceError serviceError);
    }

    private PhonebookHelper() {
    }

    public static PhonebookHelper getInstance() {
        return s_instance;
    }

    /**
     * @return The servers of the last loaded phonebook (empty if none was loaded).
     */
    public synchronized List<WebServer> getServers() {
        // Returns a copy, so callers can change the returned list without touching the kept one.
        return servers == null ? new ArrayList<>() : new ArrayList<>(servers);
    }

    /**
     * Forgets the loaded phonebook so the next load reads it again.
     */
    public static synchronized void refresh() {
        s_instance.servers = null;
    }

    public static void loadOrganizations(Context context, PhonebookLoadCallback callback) {
        loadPhonebook(context, callback);
    }

    public static void loadPhonebook(final Context context, final PhonebookLoadCallback callback) {
        final List<WebServer> cached;
        // The kept list is read under the same class lock that onLoaded and refresh use.
        synchronized (PhonebookHelper.class) {
            cached = s_instance.servers;
        }
        if (cached != null) {
            // A cached result is delivered at once, on the calling thread, before loadPhonebook
            // returns.
            callback.onPhonebookLoaded(toResultSet(cached), true);
            return;
        }
        if (WebServer.getCustomServerType() != WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            // Without a custom phonebook, the list holds the branded server in a branded app and
            // is empty otherwise. Either way it is kept like a downloaded one.
            List<WebServer> branded = new ArrayList<>();
            if (MyChartManager.isBrandedApp()) {
                branded.add(WebServer.createBrandedServer(context));
            }
            onLoaded(branded, callback);
            return;
        }
        final String location = PreferencesStore.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                ResultSet<WebServer> result = JsonUtil.fromJsonResultSet(download(location), "WebServer", WebServer.class);
                mainHandler.post(() -> onLoaded(result.getItems(), callback));
            } catch (IOException e) {
                // A failed download keeps nothing, so the next load tries again.
                mainHandler.post(() -> callback.onPhonebookLoadFailed(new ServiceError(e)));
            }
        }).start();
    }

    private static void onLoaded(List<WebServer> loaded, PhonebookLoadCallback callback) {
        synchronized (PhonebookHelper.class) {
            // The list is copied before being kept, so later changes to loaded do not reach the
            // kept list.
            s_instance.servers = new ArrayList<>(loaded);
        }
        callback.onPhonebookLoaded(toResultSet(loaded), false);
    }

    private static ResultSet<WebServer> toResultSet(List<WebServer> servers) {
        ResultSet<WebServer> resultSet = new ResultSet<>();
        resultSet.getItems().addAll(servers);
        return resultSet;
    }

    private static String download(String location) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // Only status codes 200 to 299 are accepted. Anything else becomes an IOException,
            // which loadPhonebook reports as a load failure.
            if (connection.getResponseCode() < 200 || connection.getResponseCode() >= 300) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + location);
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            // Reads 8192-byte chunks until read returns -1 at the end of the stream, then decodes
            // the whole body as UTF-8.
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            // The connection is released whether the read worked or threw.
            connection.disconnect();
        }
    }
}
