/*
 * Routes the navigation, download and resource callbacks of a WebView to a Client interface.
 * handleUrl may rewrite some links on the configured host to geo URIs, classifies the URL with
 * getDestination, and calls the matching Client method, stopping the load when the URL is handled.
 * Each page start arms a 20-second Timer whose expiry reports a timeout. Each page finish cancels
 * it and reports either a loaded page or, for error and home pages, the error page. For
 * webblobfile.asp requests on the configured host, a HEAD request probes the type: PDFs go to the
 * client, while HTML is fetched and streamed back, with the connection kept until the page
 * finishes.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

class MyChartWebViewClient extends WebViewClient implements DownloadListener {
    /**
     * Callbacks the owner implements. onLoadTimedOut arrives through the WebView's post, and
     * setBlobInterceptActive(true) is sent when an HTML blob response is streamed.
     */
    interface Client {
        void startDownload(FileDownloadArgs args);
        void onPageLoadStarted(String url);
        void onLoadTimedOut();
        void onLoadError();
        void onPageLoaded(String url);
        void onPageVisible(String url);
        void showErrorPage();
        boolean handleMyChartUrl(Uri myChartDestination, boolean showBackNavigation);
        void openEpicHttpLink(Uri epicHttpDestination);
        void openExternalApp(Uri externalAppDestination);
        void openWebsiteWithToken(Uri disallowedWebsiteDestination, GetLoginTokenResponse getLoginTokenResponse);
        void openPdf(Uri uri);
        void setBlobInterceptActive(boolean shouldIntercept);
        void handleLoginRedirect();
        void endSession();
        void abandonCurrentSession();
    }

    private final Client client;
    /**
     * Contents are replaced by setAllowedWebsites and checked by isUnallowedHost through
     * WebUtil.isDisallowedUrl.
     */
    private List<String> allowedWebsites = new ArrayList<>();
    /**
     * Compared case-insensitively with a URL's host in isMyChartHost; set through setMyChartHost.
     */
    private String myChartHost = "";
    /**
     * Connection whose stream was handed to the WebView in shouldInterceptRequest. It is kept so
     * onPageFinished can close and disconnect it, and it is disconnected and replaced on the next
     * HTML blob request.
     */
    private HttpURLConnection connection;
    /**
     * Pending page-load timeout; onPageStarted replaces it on each page start.
     */
    private Timer timer;

    MyChartWebViewClient(Client client) {
        this.client = client;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // A download with no URL, or one that Uri.parse cannot turn into a Uri, is dropped without
        // telling the client.
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url);

        if (uri == null) {
            return;
        }

        client.startDownload(new FileDownloadArgs(uri, userAgent, contentDisposition, mimeType, contentLength));
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        client.onPageVisible(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Stops the timeout; the field keeps the cancelled timer until onPageStarted replaces it
        // or cancelTimer clears it.
        if (timer != null) {
            timer.cancel();
        }

        Uri uri = Uri.parse(url);
        // Error pages and home pages are both reported through showErrorPage instead of
        // onPageLoaded; isErrorPage and isHomePage hold the rules.
        if (isErrorPage(uri) || isHomePage(uri)) {
            client.showErrorPage();
        } else {
            client.onPageLoaded(url);
        }

        // Releases the blob connection once the page has finished reading it. An IOException on
        // close is only printed, and disconnect still runs.
        if (connection != null) {
            try {
                connection.getInputStream().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            connection.disconnect();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The previous timer is cancelled before it is replaced, and only this method assigns the
        // field, so at most one timeout is pending at a time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The task runs on the Timer's own thread, so it posts the callback to the WebView's
        // thread. If no cancel comes within 20000 ms, onLoadTimedOut fires.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        client.onLoadTimedOut();
                    }
                });
            }
        }, 20000);//20 sec timeout

        client.onPageLoadStarted(url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        // This overload is called for failing subresources as well as the main page, so any failed
        // resource reports onLoadError.
        client.onLoadError();
    }

    /**
     * Cancels and drops the timeout so no onLoadTimedOut follows; a second call does nothing.
     */
    void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        // Only webblobfile.asp requests on the configured host are inspected; every other request
        // loads normally through super.
        if (isMyChartHost(url) && url.toString().toLowerCase().contains("webblobfile.asp?")) {
            // A blocking HEAD request. This callback runs off the WebView's main thread, so
            // stopLoading below is posted to the view rather than called directly.
            String mimeType = fetchContentType(url);
            if (isPdfMimeType(mimeType)) {
                view.post(view::stopLoading);
                client.openPdf(request.getUrl());
                // An empty body keeps the WebView from rendering the PDF, while the client opens
                // the same URL itself.
                return new WebResourceResponse(null, null, new ByteArrayInputStream(new byte[0]));
            } else if (isHtmlMimeType(mimeType)) {
                // Only one streamed blob connection is kept; an earlier one is disconnected before
                // it is replaced.
                if (connection != null) {
                    connection.disconnect();
                }

                try {
                    connection = (HttpURLConnection) new URL(request.getUrl().toString()).openConnection();
                    connection.setRequestMethod("GET");
                    connection.connect();
                    // On a status other than 200, or on an IOException, the request falls through
                    // to normal loading. The connection opened here then stays in the field until
                    // the next blob request or page finish.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        client.setBlobInterceptActive(true);
                        // The WebView reads the body straight from the connection's stream; the
                        // encoding is left null.
                        return new WebResourceResponse(mimeType,
                                null,
                                connection.getInputStream());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        return handleUrl(webView, request.getUrl());
    }

    /**
     * Both overloads go through handleUrl, so the string and request callbacks route the same way;
     * returning true tells the WebView not to load the URL itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return handleUrl(webView, Uri.parse(url));
    }

    private boolean isHtmlMimeType(String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase("text/html");
    }

    private boolean isPdfMimeType(String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase("application/pdf");
    }

    private boolean isPdfUri(Uri webUri) {
        // Decided by the URL text alone, so a query after the extension, as in file.pdf?x=1, does
        // not count as a PDF.
        return webUri.toString().toLowerCase().endsWith(".pdf");
    }

    /**
     * Returns the Content-Type of a HEAD request, or null on a status other than 200 or on any
     * IOException. The local connection is disconnected in the finally block.
     */
    private String fetchContentType(Uri url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod("HEAD");
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return connection.getContentType();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    private boolean handleUrl(WebView view, Uri url) {
        // The geo rewrite runs before classification, so a rewritten link, which is not a network
        // URL, becomes ExternalApp.
        url = toGeoUri(url);

        boolean handled = false;
        Destination destination = getDestination(url);
        // For MyChartWebsite, OtherAllowedWebsite and one LoginRedirect branch, the client's
        // return value decides whether the load is stopped; every other case counts as handled.
        switch (destination) {
            case MyChartWebsite:
                handled = client.handleMyChartUrl(url, true);
                break;
            case EpicHttp:
                client.openEpicHttpLink(url);
                handled = true;
                break;
            case OtherAllowedWebsite:
                handled = client.handleMyChartUrl(url, false);
                break;
            case DisallowedWebsite:
                // No login token response is passed on this path.
                client.openWebsiteWithToken(url, null);
                handled = true;
                break;
            case AllowedPdf:
                client.openPdf(url);
                handled = true;
                break;
            case DisallowedPdf:
            // DisallowedPdf shares the external-app branch.
            case ExternalApp:
                client.openExternalApp(url);
                handled = true;
                break;
            case Error:
                client.showErrorPage();
                handled = true;
                break;
            case LoginRedirectAbandonCurrent:
                client.abandonCurrentSession();
                handled = true;
                break;
            case LoginRedirect:
                // Worked cases: action=logout ends the session; default.asp without a token goes
                // to handleMyChartUrl; login, or bye.asp without skipAbandonCurrent, goes to
                // handleLoginRedirect.
                String lastPathSegment = url.getLastPathSegment();
                String tokenParam = url.getQueryParameter("token");
                String action = url.getQueryParameter("action");
                boolean isLogoutRedirect = !StringUtils.isNullOrEmpty(action) && "logout".equalsIgnoreCase(action);
                // handled first records whether the last segment is default.asp, and every branch
                // below uses or overwrites it.
                handled = !StringUtils.isNullOrEmpty(lastPathSegment) && "default.asp".equalsIgnoreCase(lastPathSegment);
                if (isLogoutRedirect) {
                    client.endSession();
                    handled = true;
                } else if (handled && StringUtils.isNullOrEmpty(tokenParam)) {
                    handled = client.handleMyChartUrl(url, true);
                } else {
                    client.handleLoginRedirect();
                    handled = true;
                }
                break;
        }

        // Stops a load already under way, in addition to returning true.
        if (handled) {
            view.stopLoading();
        }

        return handled;
    }

    private Uri toGeoUri(Uri url) {
        // Example: on the configured host, a link with destination=1 Main St becomes a geo URI
        // with q=1+Main+St, which getDestination then sends to ExternalApp. Links containing
        // askfrompatientinitiated?destination are left unchanged.
        if (isMyChartHost(url) && url.getQueryParameterNames().contains("destination")) {
            if (StringUtils.isNullOrEmpty(url.toString()) || !url.toString().toLowerCase().contains("askfrompatientinitiated?destination")) {
                String destination = url.getQueryParameter("destination");
                destination = destination != null ? destination.replaceAll(" ", "+") : destination;
                url = new Uri.Builder()
                        .scheme("geo")
                        .appendQueryParameter("q", destination)
                        .build();
            }
        }
        return url;
    }

    Destination getDestination(Uri url) {
        // Checks run in order and the first match wins: the epichttp scheme before the network-URL
        // test, .txt links before any host test, and, on the configured host, error pages before
        // redirects and redirects before PDFs.
        if (url.toString().toLowerCase().startsWith("epichttp://")) {
            return Destination.EpicHttp;
        } else if (!URLUtil.isNetworkUrl(url.toString())) {
            return Destination.ExternalApp;
        } else if (url.toString().toLowerCase().endsWith(".txt")) {
            return Destination.DisallowedWebsite;
        } else if (isMyChartHost(url)) {
            if (isErrorPage(url)) {
                return Destination.Error;
            } else if (isAbandonCurrentRedirect(url)) {
                return Destination.LoginRedirectAbandonCurrent;
            } else if (isLoginRedirect(url)) {
                return Destination.LoginRedirect;
            } else if (isPdfUri(url)) {
                return Destination.AllowedPdf;
            } else {
                return Destination.MyChartWebsite;
            }
        } else if (isUnallowedHost(url)) {
            if (isPdfUri(url)) {
                return Destination.AllowedPdf;
            } else {
                return Destination.OtherAllowedWebsite;
            }
        } else {
            return Destination.DisallowedWebsite;
        }
    }

    private boolean isErrorPage(Uri url) {
        String lastSegment = url.getLastPathSegment();
        String mode = null;
        // getQueryParameter throws on opaque URIs such as mailto links, so query values are read
        // only from hierarchical ones.
        if (url.isHierarchical()) {
            mode = url.getQueryParameter("mode");
        }

        if (lastSegment == null) {
            return false;
        } else if (lastSegment.equalsIgnoreCase("err.asp")) {
            return true;
        } else if (lastSegment.equalsIgnoreCase("inside.asp") && mode != null) {
            // Only the first comma-separated item counts. Example: inside.asp?mode=Error,12 is an
            // error page, but mode=home,error is not.
            String[] pathParams = mode.split(",");
            if (pathParams.length > 0) {
                String firstPathParam = pathParams[0];
                if (firstPathParam.equalsIgnoreCase("error")) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isAbandonCurrentRedirect(Uri url) {
        if (!isMyChartHost(url)) {
            return false;
        }
        String lastPathSegment = url.getLastPathSegment();
        if (StringUtils.isNullOrEmpty(lastPathSegment)) {
            return false;
        }

        String skipAbandonCurrentParam = null;
        if (url.isHierarchical()) {
            // getBooleanQueryParameter gives false when the parameter is absent; the result is
            // turned into a string here and parsed back below.
            skipAbandonCurrentParam = url.getBooleanQueryParameter("skipAbandonCurrent", false) + "";
        }

        return lastPathSegment.equalsIgnoreCase("bye.asp") && Boolean.parseBoolean(skipAbandonCurrentParam);
    }

    private boolean isLoginRedirect(Uri url) {
        if (!isMyChartHost(url)) {
            return false;
        }
        String lastPathSegment = url.getLastPathSegment();
        if (StringUtils.isNullOrEmpty(lastPathSegment)) {
            return false;
        }

        String tokenParam = null;
        String actionParam = null;
        if (url.isHierarchical()) {
            tokenParam = url.getQueryParameter("token");
            actionParam = url.getQueryParameter("action");
        }

        // Order matters: bye.asp and action=logout count even when a token is present, while a
        // token otherwise rules out login and default.asp. Example: default.asp?token=abc is not a
        // login redirect and loads as MyChartWebsite.
        if(lastPathSegment.equalsIgnoreCase("bye.asp")) {
            return true;
        }
        if("logout".equalsIgnoreCase(actionParam)) {
            return true;
        }
        if(!StringUtils.isNullOrEmpty(tokenParam)) {
            return false;
        }
        if (lastPathSegment.equalsIgnoreCase("login")) {
            return true;
        }
        return lastPathSegment.equalsIgnoreCase("default.asp");
    }

    private boolean isHomePage(Uri url) {
        String lastPathSegment = url.getLastPathSegment();
        String mode = null;
        String action = null;
        String moWorkflow = null;
        if (url.isHierarchical()) {
            mode = url.getQueryParameter("mode");
            action = url.getQueryParameter("action");
            moWorkflow = url.getQueryParameter("moworkflow");
        }

        if (StringUtils.isNullOrEmpty(lastPathSegment)) {
            return false;
        }

        // Example: inside.asp with no mode, action or moworkflow is a home page;
        // home?moworkflow=completeAndClose is not.
        boolean isInsideWithEmptyModeActionAndMoWorkflow =
                lastPathSegment.equalsIgnoreCase("inside.asp") && mode == null && action == null && moWorkflow == null;
        boolean isHome = lastPathSegment.equalsIgnoreCase("home");
        boolean isCompleteAndClose = moWorkflow != null && moWorkflow.equalsIgnoreCase("completeandclose");
        return isInsideWithEmptyModeActionAndMoWorkflow || (isHome && !isCompleteAndClose);
    }

    /**
     * True for the configured host; for any other URL, true only when WebUtil.isDisallowedUrl does
     * not reject it against allowedWebsites. In getDestination, that decides between the allowed
     * results and DisallowedWebsite.
     */
    private boolean isUnallowedHost(Uri url) {
        if (isMyChartHost(url)) {
            return true;
        }
        return !WebUtil.isDisallowedUrl(url.toString(), allowedWebsites);
    }

    private boolean isMyChartHost(Uri url) {
        if (url == null) {
            return false;
        }
        if (url.getHost() == null) {
            return false;
        }
        // Null URIs and URIs with no host, such as geo or mailto links, never match.
        return url.getHost().equalsIgnoreCase(myChartHost);
    }

    void setAllowedWebsites(Collection<String> allowedWebsites) {
        // Replaces the list's contents rather than the list itself; duplicates in the argument are
        // kept.
        this.allowedWebsites.clear();
        this.allowedWebsites.addAll(allowedWebsites);
    }

    Set<String> getAllowedWebsites() {
        // Returns a new set, so changing it does not touch this client's list, and duplicates
        // collapse.
        return new HashSet<>(allowedWebsites);
    }

    String getMyChartHost() {
        return myChartHost;
    }

    void setMyChartHost(String myChartHost) {
        this.myChartHost = myChartHost;
    }

    /**
     * Results of getDestination; handleUrl maps each one to a Client call.
     */
    enum Destination {
        MyChartWebsite,
        OtherAllowedWebsite,
        DisallowedWebsite,
        AllowedPdf,
        DisallowedPdf,
        ExternalApp,
        LoginRedirect,
        LoginRedirectAbandonCurrent,
        Error,
        EpicHttp
    }
}
