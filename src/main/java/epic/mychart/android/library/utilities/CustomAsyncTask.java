/*
 * Runs one HTTP call to a versioned web service on AsyncTask's thread pool and reports the outcome
 * on the main thread. The public call methods only build a relative path (optional patient index,
 * method name, URL-encoded parameters) and an optional XML body, then start the task.
 * doInBackground joins the configured server base, a version suffix and that path into a URL,
 * sends GET or POST, and returns the response text, an object read by JsonUtil.fromXml, or the
 * caught exception. onPostExecute sorts that single Object into onSuccess or onFailure. Setters
 * such as setNamespace must run before a call method, since the call starts the task at once and
 * an AsyncTask can run only once.
 */
package epic.mychart.android.library.utilities;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServiceError;

/**
 * Calls a MyChart XML web service on the current server in the background and hands the response
 * (the raw text, or an object read from it) to a {@link ResultCallback} on the main thread.
 */
public class CustomAsyncTask<T> extends AsyncTask<Void, Void, Object> {

    /** The versions of the MyChart web services. */
    public enum Namespace {
        MyChart_2010_Service(2010),
        MyChart_2011_Service(2011),
        MyChart_2014_Service(2014),
        MyChart_2016_Service(2016),
        MyChart_2017_Service(2017),
        MyChart_2018_Service(2018),
        MyChart_2019_Service(2019);

        private final int year;

        Namespace(int year) {
            this.year = year;
        }

        public int getYear() {
            return year;
        }
    }

    /**
     * May be null, in which case the result of the call is dropped.
     */
    private final ResultCallback<T> callback;
    /**
     * Defaults to the 2010 services, which use the base URL with no year suffix.
     */
    private Namespace namespace = Namespace.MyChart_2010_Service;
    private boolean showProgress = true;
    private String path;
    private String body;
    /**
     * Set only by executeWebMethodForObject; while it stays null the raw response string is the
     * result passed to onSuccess.
     */
    private Class<?> resultClass;
    private String resultTag;

    public CustomAsyncTask(ResultCallback<T> callback) {
        this.callback = callback;
    }

    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    /**
     * Kept for the callers that ask for no progress: the task is given no screen, so it has nothing to show
     * progress on.
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /** Calls method/param1/param2..., for the patient at patientIndex when it is 0 or more. */
    public void callService(String method, int patientIndex, String[] params) {
        start(buildPath(method, patientIndex, params), null);
    }

    public void executeWebMethod(String method, int patientIndex) {
        callService(method, patientIndex, null);
    }

    /** Calls the method and reads the rootTag element of the response into a new object of the class. */
    public void executeWebMethodForObject(String method, String[] params, Class<T> clazz, String rootTag, int patientIndex) {
        // These fields must be set before callService, because start launches the background work
        // that reads them.
        resultClass = clazz;
        resultTag = rootTag;
        callService(method, patientIndex, params);
    }

    public void executeForOrganization(String orgId) {
        // Sends no patient index; a null orgId gives the bare refTasks path with no parameter
        // segment.
        callService("refTasks", -1, orgId == null ? null : new String[]{orgId});
    }

    /** Posts the XML body to the method. */
    public void callWebService(String method, String body) {
        start(buildPath(method, -1, null), body);
    }

    public void executeWebMethodWithBody(String method, String body) {
        callWebService(method, body);
    }

    public void callPatientService(String functionId, String contentXml, int patientIndex) {
        start(buildPath(functionId, patientIndex, null), contentXml);
    }

    /**
     * Example: method "getX", index 2, params {"a b", null} gives "2/getX/a%20b/"; a negative
     * index adds no prefix and a null parameter becomes an empty segment.
     */
    private static String buildPath(String method, int patientIndex, String[] params) {
        StringBuilder builder = new StringBuilder();
        if (patientIndex >= 0) {
            builder.append(patientIndex).append('/');
        }
        builder.append(method);
        if (params != null) {
            for (String param : params) {
                builder.append('/').append(Uri.encode(param == null ? "" : param));
            }
        }
        return builder.toString();
    }

    /**
     * Path and body are kept in fields because doInBackground takes no arguments; a null body
     * later selects GET.
     */
    private void start(String path, String body) {
        this.path = path;
        this.body = body;
        // THREAD_POOL_EXECUTOR lets several calls run in parallel instead of on AsyncTask's
        // default serial executor; starting the same task a second time throws
        // IllegalStateException.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Object doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            String base = MyChartManager.getUrlForWebServices(null);
            // With no configured server the call fails through the same exception path as an HTTP
            // error, so the callback still hears about it.
            if (StringHelper.isNullOrEmpty(base)) {
                throw new IOException("No server to call " + path);
            }
            // the services of a later version than 2010 are at {url}_{year}
            if (namespace.getYear() > Namespace.MyChart_2010_Service.getYear()) {
                // Example: base "host/ws/" with the 2018 namespace becomes "host/ws_2018"; the
                // trailing slash is dropped first so the suffix attaches to the last path segment.
                base = (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + "_" + namespace.getYear();
            }
            // A slash is added only when the base lacks one, so base and path are never joined
            // with a double slash.
            connection = (HttpURLConnection) new URL(base.endsWith("/") ? base + path : base + "/" + path).openConnection();
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            String websiteName = Session.getWebsiteName();
            if (!StringHelper.isNullOrEmpty(websiteName)) {
                connection.setRequestProperty("X-Epic-WebsiteName", websiteName);
            }
            // The Authorization header is sent only when a token exists; otherwise the request
            // goes without it.
            String token = TokenUtil.getMyChartToken();
            if (token != null) {
                connection.setRequestProperty("Authorization", "MyChart " + token);
            }
            connection.setRequestMethod(body == null ? "GET" : "POST");
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request; any status outside 200 to 299, e.g. 404 or 500,
            // becomes an IOException so it reaches onFailure.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + path);
            }
            String response;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                // Reads 8 KB at a time into one buffer and decodes only at the end, so a
                // multi-byte UTF-8 character split across two chunks is still decoded correctly.
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
                response = buffer.toString("UTF-8");
            }
            // With a result class, fromXml returns the first matching element or null, so
            // onSuccess can receive null when the tag is absent.
            return resultClass == null ? response : JsonUtil.fromXml(response, resultTag, resultClass);
        } catch (Exception e) {
            // Every failure, parse errors included, is returned as the result rather than thrown,
            // so onPostExecute can tell it apart by type.
            return e;
        } finally {
            if (connection != null) {
                // Runs after success and failure alike, so the connection is released either way.
                connection.disconnect();
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object result) {
        if (callback == null) {
            return;
        }
        try {
            // Exceptions were returned as values, so instanceof picks the branch; the cast to T is
            // unchecked and nothing here verifies that the result really is a T.
            if (result instanceof Exception) {
                callback.onFailure(new ServiceError((Exception) result));
            } else {
                callback.onSuccess((T) result);
            }
        } catch (Throwable t) {
            Log.e("CustomAsyncTask", "Callback failed for " + path, t);
        }
    }
}
