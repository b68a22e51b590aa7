/*
 * Hosts a WebView that loads one URL taken from the launching intent, either as a GET with extra
 * request headers or as a POST body, and mediates what the page may do from there. Navigation to
 * disallowed hosts or .txt files needs confirmation before opening in the external browser. PDFs
 * go to a PDF viewer, deep-link scheme URLs go to the deep-link component, and other schemes go to
 * outside apps. File inputs, camera capture, web permission requests and geolocation prompts are
 * bridged to activity-result launchers, runtime permissions and location services. Shared fields
 * carry a pending request between the step that starts it and the callback that completes it. For
 * WebRTC video visits, the page is asked whether a call is connected before the activity is
 * allowed to close.
 */
package epic.mychart.android.library.customactivities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartJavascriptInterface;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.PrintUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsHelper;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.general.DeepLinkHandler;
import epic.mychart.android.library.location.interfaces.LocationConnectionListener;
import epic.mychart.android.library.location.LocationTracker;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.IntentFactory;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;
import epic.mychart.android.library.utilities.UrlUtil;
import epic.mychart.android.library.webapp.WebAppUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

/**
 * A MyChartActivity designed to work with loading a web page.
 */
public class TitledWebViewActivity extends TitledMyChartActivity implements FileUtil.FileChooserTypeSelectionListener, LocationConnectionListener, MyChartJavascriptInterface.Listener
{
    /**
     * When non-empty, startLoading sends this string as a POST body (its bytes in the platform
     * default charset) instead of doing a GET; it is also saved and restored with the instance
     * state.
     */
    protected String postData = null;
    /**
     * When non-empty, startLoading sets it as the activity title, and onReceivedTitle then leaves
     * the title alone instead of copying the page's title into it.
     */
    protected String customTitle = null;

    /**
     * Kept apart from the WebView so setWebViewCacheMode can be called before the WebView exists;
     * startLoading reapplies the stored value once the WebView is found.
     */
    private int cacheMode = WebSettings.LOAD_NO_CACHE;

    /**
     * Reset to false at the start of each web permission request and set to true by whichever
     * callback fires first, so that only the first outcome (grant or denial alike) answers the
     * request.
     */
    private boolean geoPermissionGranted = false;

    /**
     * Marks whether this is an embedded WebRTC call.
     */
    private boolean isWebRtc = false;

    /**
     * Marks whether the warning popup should be shown when trying to leave a WebRTC video visit.
     */
    private boolean showWebRtcWarning = false;

    /**
     * A private {@link ValueCallback} for file-choose action.
     */
    private ValueCallback<Uri[]> filePathCallback = null;

    /**
     * A private set of user specified accept file types.
     */
    private String[] fileAcceptTypes = null;

    /**
     * The connection whose input stream is handed to the WebView as an HTML response body. It
     * stays open until onPageFinished closes it or the next handleHtmlContent call replaces it.
     */
    private HttpURLConnection activeConnection;

    /**
     * Set just before a capture intent is launched and read back in handleFileResult, because
     * image and video capture intents write to this URI rather than returning a data URI.
     */
    private Uri cameraOutputUri;

    /**
     * Stays null until startLoading finds it in the layout; many methods check for null because
     * menu, back and lifecycle callbacks can arrive before then.
     */
    protected WebView webView = null;
    protected String baseUrl;
    /**
     * Holds a URL waiting for the user to confirm opening it in the external browser; the three
     * dialog-action methods reset it to an empty string.
     */
    protected String outUrl;
    /**
     * While false, any answer to the external-browser dialog finishes the activity, because no
     * page has been shown that the user could return to.
     */
    protected boolean didLoadOnce = false;
    /**
     * Hosts the page may stay on; passed to WebUtil.shouldOpenExternally and may be null when the
     * intent supplied no list or an empty one.
     */
    protected ArrayList<String> allowedHosts = null;
    /**
     * Chooses the single toolbar menu item in onCreateOptionsMenu: 1 close, 2 finish later, 3
     * help, 4 back; 0 (the default) or any other value adds none.
     */
    protected int buttonType;
    protected String geoOrigin = null;
    /**
     * Stored only after the location permission is granted, so onLocationServicesEnabled or
     * onLocationServicesDisabled can later answer the page's geolocation prompt for geoOrigin.
     */
    protected GeolocationPermissions.Callback geoCallback = null;
    protected boolean printEnabled = false;
    /**
     * When set, the next URL that handleUrlOverride claims is not stopped in the WebView, and the
     * flag is cleared again in shouldOverrideUrlLoading.
     */
    protected boolean ignoreNextOverride = false;
    protected boolean pendingFlag = false;
    /**
     * Guards the one-time collapse of the app bar in checkScrollPosition; no code here resets it.
     */
    private boolean isActive = false;

    /**
     * Launchers are registered in field initializers so registration happens before the activity
     * reaches STARTED, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<IntentSenderRequest> intentSenderLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), this::onIntentSenderResult);
    private final ActivityResultLauncher<Intent> pdfLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPdfResult);
    /**
     * Each picker type has its own launcher so the result callback knows which FileChooserType
     * produced the result without inspecting the returned intent.
     */
    private final ActivityResultLauncher<Intent> imageTakerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onImageTakerResult);
    private final ActivityResultLauncher<Intent> imageChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onImageChooserResult);
    private final ActivityResultLauncher<Intent> videoTakerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onVideoTakerResult);
    private final ActivityResultLauncher<Intent> videoChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onVideoChooserResult);
    private final ActivityResultLauncher<Intent> fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFileChooserResult);

    //region file chooser

    /**
     * Internal Util method to start a file-chooser action for the given accept types
     *
     * @return boolean to indicate whether or not if we are engaged in file-chooser action.
     */
    private boolean handleFileChooser(@NonNull ValueCallback<Uri[]> valueCallback, @Nullable String[] acceptTypes)
    {
        // If null or empty then do nothing and not handle by file-chooser
        if (acceptTypes == null || acceptTypes.length == 0)
        {
            // The callback is not stored or invoked on this path; the page's accept attribute is
            // missing or empty, so no chooser is offered.
            return false;
        }

        // set our pending callback and pick file
        filePathCallback = valueCallback;
        // Kept so onUserChoseType can pass the same accept types to the image and video chooser
        // intents after the user picks a source.
        fileAcceptTypes = acceptTypes;
        Set<FileChooserType> allowedFileChooserTypes = FileUtil.getAllowedFileChooserTypes(acceptTypes);
        // If none of the accept types maps to a supported source, the user sees a toast and the
        // callback is answered with an empty array; true is still returned because the callback
        // has been consumed.
        if (allowedFileChooserTypes.isEmpty())
        {
            Toast.makeText(this, R.string.wp_no_attachment_allowed_error, Toast.LENGTH_SHORT).show();
            cancelFileChooser();
        }
        else
        {
            // The user's pick comes back asynchronously through onUserChoseType.
            FileUtil.showFileChooserTypeDialog(this, allowedFileChooserTypes);
        }
        return true;
    }

    /**
     * Util method to clear out a potentially pending file-chooser action
     */
    private void cancelFileChooser()
    {
        if (filePathCallback != null)
        {
            // An empty array resolves the page's pending file input as "nothing selected"; nulling
            // the field afterwards keeps the callback from being invoked a second time.
            filePathCallback.onReceiveValue(new Uri[0]);
            filePathCallback = null;
        }
        fileAcceptTypes = null;
    }
    //endregion

    //region VideoVisits

    /**
     * Show warning popup if the user taps "Close" button or try to leave the current WebRTC video visit page.
     */
    private void confirmLeaveVideoVisit(@Nullable final Context context, final MenuItem item) {
        // The dialog and the later finish call need an Activity; any other context, or null,
        // leaves the call running with no prompt.
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        DialogHelper.showAlertDialog(
                context,
                getString(R.string.wp_leaving_video_visit_warning_title),
                getString(R.string.wp_leaving_video_visit_warning_message),
                getString(R.string.wp_leaving_video_visit_warning_leave_button),
                getString(R.string.wp_leaving_video_visit_warning_stay_button),
                new DialogHelper.TwoButtonDialogListener() {
                    @Override
                    public void onPositiveButtonClick(DialogInterface dialog, int which) {
                        // Choosing to leave stops and destroys the WebView first, which tears down
                        // the page running the call. A null item then finishes the activity, and
                        // the logout and server-select items carry on with the action that raised
                        // the prompt.
                        webView.stopLoading();
                        webView.destroy();
                        if (item == null) {
                            ((Activity) context).finish();
                        } else if (item.getItemId() == R.id.myc_postloginmenu_logout) {
                            logout();
                        } else if (item.getItemId() == R.id.LoginMenu_ServerSelect) {
                            showServerSelect();
                        }
                    }

                    @Override
                    public void onNegativeButtonClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Do nothing.
                    }
                }
        );
    }

    //endregion

    private String probeContentType(Uri uri) {
        // Sends a HEAD request so only headers are fetched, then reports the Content-Type. The
        // result is null for any status other than 200 or for an I/O failure; the connection is
        // always disconnected in finally. It blocks, so it is only called from
        // shouldInterceptRequest, which WebView runs off the UI thread.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(uri.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("HEAD"); // HEAD to minimize bytes
            conn.connect();

            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return null;
            }

            // May be null if not provided by the server
            String ct = conn.getContentType();

            // Null when the server sends no Content-Type header; interceptPdfRequest treats that
            // the same as a failed probe.
            return ct;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    private WebResourceResponse interceptPdfRequest(WebResourceRequest req) {
        Uri uri = req.getUrl();
        String url = uri.toString().toLowerCase();

        if (!(url.contains("webblobfile.asp?") || url.contains(".pdf"))) {
            return null;
        }

        String ct = probeContentType(uri);
        if (ct == null) {
            return null;
        }

        // The header is compared whole, so a value with parameters such as "text/html;
        // charset=utf-8" matches neither branch and yields null, leaving the WebView to fetch the
        // URL itself. A PDF gets an empty body; shouldInterceptRequest then stops the load and
        // opens the viewer.
        if (isPdfMime(ct)) {
            // PDFs are handed an empty response; the PDF viewer is started separately.
            return new WebResourceResponse(null, null, new ByteArrayInputStream(new byte[] {}));
        }
        else if (isHtmlMime(ct)) {
            // An HTML result is fetched again with GET and streamed to the WebView, so the URL is
            // requested twice: HEAD, then GET.
            return handleHtmlContent(req, ct);
        }
        return null;
    }

    private boolean isHtmlMime(String ct) {
        return ct != null && ct.equalsIgnoreCase("text/html");
    }

    private boolean isPdfMime(String ct) {
        return ct != null && ct.equalsIgnoreCase("application/pdf");
    }

    /**
     * Receives the outcome of the location-settings resolution started in onConnectionFailed. It
     * is only acted on while a user is logged in; otherwise the stored geolocation callback is
     * left unanswered.
     */
    private void onIntentSenderResult(ActivityResult result) {
        if (Session.getUser() != null && Session.getUser().isLoggedIn())
        {
            if (result.getResultCode() == RESULT_OK) {
                onLocationServicesEnabled();
            } else {
                onLocationServicesDisabled();
            }
        }
    }

    /**
     * The PDF viewer was launched in place of this page, so returning from it closes this activity
     * too, but only while a user is still logged in.
     */
    private void onPdfResult(ActivityResult result) {
        if (Session.getUser() != null && Session.getUser().isLoggedIn())
        {
            finish();
        }
    }

    private WebResourceResponse handleHtmlContent(WebResourceRequest req, String contentType) {
        try {
            // Any earlier streaming connection is dropped first, because activeConnection holds
            // only one and its stream would otherwise stay open.
            if (activeConnection != null) {
                activeConnection.disconnect();
            }
            activeConnection = (HttpURLConnection)new URL(req.getUrl().toString()).openConnection();
            activeConnection.setRequestMethod("GET");
            activeConnection.connect();

            int statusCode = activeConnection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // The connection's live stream becomes the response body with no encoding given;
                // the connection is left open until onPageFinished. A non-200 status or an
                // IOException returns null, and the WebView then loads the URL normally.
                return new WebResourceResponse(contentType, null, activeConnection.getInputStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("SameParameterValue")
    public static Intent createIntent(Context context, String url, ArrayList<String> allowedHosts)
    {
        // Returns null for a null context or an empty URL, so callers must check the result before
        // starting the activity.
        if (context == null || StringHelper.isEmpty(url))
        {
            return null;
        }

        Intent intent = new Intent(context, TitledWebViewActivity.class);
        intent.putExtra("titled web url", url);
        // Button type 1 makes onCreateOptionsMenu add the close item.
        intent.putExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#button", 1);

        if (allowedHosts != null)
        {
            intent.putExtra("titled web allowed hosts", allowedHosts);
        }

        return intent;
    }

    protected void setWebViewCacheMode(int mode) {
        // The value is stored even when there is no WebView yet; startLoading applies it later.
        cacheMode = mode;
        if (webView != null) {
            webView.getSettings().setCacheMode(cacheMode);
        }
    }

    private boolean isSameHost(WebResourceRequest req) {
        if (req == null) {
            return false;
        }
        if (req.getUrl() == null) {
            return false;
        }
        if (req.getUrl().getHost() == null) {
            return false;
        }
        // Hosts are compared case-insensitively with baseUrl's host; for example "HOST.example"
        // matches "host.example". If baseUrl has no host, equalsIgnoreCase(null) gives false, so
        // nothing is intercepted.
        return req.getUrl().getHost().equalsIgnoreCase(Uri.parse(baseUrl).getHost());
    }

    protected boolean openPdfIfNeeded(Uri uri)
    {
        final String url = uri.toString().toLowerCase();
        if (url.endsWith(".pdf")) {
            PdfFragment fragment = PdfFragment.newInstance(uri, null, true);
            startActivity(ComponentActivity.makeIntent(getBaseContext(), fragment));
            return true;
        }
        return false;
    }

    @Override
    public void onWindowClose()
    {
        // Called through the JavaScript interface listener when the page closes its window.
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onLocationServicesEnabled()
    {
        try
        {
            // The third argument, false, means the grant is not retained, so the page asks again
            // next time. Refreshing the tracker gives the page a current fix; any exception from
            // either call is swallowed.
            if (geoCallback != null && geoOrigin != null)
            {
                geoCallback.invoke(geoOrigin, true, false);
                LocationTracker.getInstance(this).refresh();
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLocationServicesDisabled()
    {
        // Answers the stored geolocation prompt with a denial; it does nothing if no prompt has
        // been stored through the permission grant path.
        if (geoCallback != null && geoOrigin != null)
        {
            geoCallback.invoke(geoOrigin, false, false);
        }
    }

    protected void setPrintEnabled(boolean enable)
    {
        printEnabled = enable;

        // Enabling print may first show an onboarding screen supplied by PrintUtil for the current
        // user context; disabling skips that. invalidateOptionsMenu then makes onCreateOptionsMenu
        // run again, which adds the print item when printing is enabled.
        if (enable && Session.getUserContext() != null)
        {
            Fragment fragment = PrintUtil.Companion.getOnboardingFragment(Session.getUserContext());
            if (fragment != null)
            {
                startActivity(ComponentActivity.makeIntent(this, fragment));
            }
        }

        invalidateOptionsMenu();
    }

    @Override
    public void onWebViewActive() {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null) {
            // The notification is forwarded only when an application component is registered;
            // otherwise it is dropped.
            applicationComponentAPI.notifyWebViewActive();
        }
    }

    /**
     * The remaining JavaScript interface listener callbacks do nothing in this activity.
     */
    @Override
    public void onWebViewTitleChanged(final String title) { }

    @Override
    public void onWebViewStateChanged(String state) { }

    @Override
    public void disableCloseButton2() { }

    @Override
    public void reenableCloseButton2() { }

    @Override
    protected int getLayoutId()
    {
        return R.layout.wp_web_view_with_toolbar;
    }

    @Override
    public void onFirstDialogAction()
    {
        // Opens the pending URL in the external browser and clears it. If no page has loaded, the
        // activity has nothing to show, so it finishes.
        WebUtil.openInBrowser(this, outUrl);

        outUrl = "";

        if (!didLoadOnce)
        {
            finish();
        }
    }

    @Override
    public void onSecondDialogAction()
    {
        // Declining leaves the current page in place, or finishes the activity when nothing has
        // loaded yet.
        outUrl = "";

        if (!didLoadOnce)
        {
            finish();
        }
    }

    @Override
    protected boolean isLoadComplete()
    {
        // There is no separate data fetch; the content comes only from the WebView, so loading
        // always counts as complete and data as available.
        return true;
    }

    @Override
    protected boolean isDataAvailable()
    {
        return true;
    }

    @Override
    protected void onDataReady()
    {
    }

    @Override
    protected void loadData()
    {
    }

    @Override
    protected void onCancelDialogAction()
    {
        // Cancelling the external-browser dialog behaves the same as declining it.
        outUrl = "";

        if (!didLoadOnce)
        {
            finish();
        }
    }

    @Override
    protected void saveCustomState(Bundle savedState)
    {
        // Saves what restoreFromBundle reads back. postData is written only when non-null, and
        // allowedHosts is stored as a Serializable ArrayList, which may be null.
        savedState.putString("epic.mychart.android.library.customactivities.TitledWebViewActivity#baseurl", baseUrl);
        savedState.putString("epic.mychart.android.library.customactivities.TitledWebViewActivity#outurl", outUrl);
        savedState.putBoolean("epic.mychart.android.library.customactivities.TitledWebViewActivity#didloadonce", didLoadOnce);

        if (postData != null)
        {
            savedState.putString("epic.mychart.android.library.customactivities.TitledWebViewActivity#postdata", postData);
        }

        savedState.putSerializable("epic.mychart.android.library.customactivities.TitledWebViewActivity#allowedhosts", allowedHosts);
    }

    @Override
    protected Object retainCustomState()
    {
        return null;
    }

    @Override
    protected boolean restoreCustomState(Object previousState)
    {
        return false;
    }

    @Override
    protected void restoreFromBundle(Bundle savedState)
    {
        // A key that is absent, such as postData when it was null at save time, yields null here.
        baseUrl = savedState.getString("epic.mychart.android.library.customactivities.TitledWebViewActivity#baseurl");
        outUrl = savedState.getString("epic.mychart.android.library.customactivities.TitledWebViewActivity#outurl");
        didLoadOnce = savedState.getBoolean("epic.mychart.android.library.customactivities.TitledWebViewActivity#didloadonce");
        postData = savedState.getString("epic.mychart.android.library.customactivities.TitledWebViewActivity#postdata");
        allowedHosts = (ArrayList<String>)savedState.getSerializable("epic.mychart.android.library.customactivities.TitledWebViewActivity#allowedhosts");
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset)
    {
        super.onOffsetChanged(appBarLayout, offset);
        // The bottom margin is set to the app bar's height plus the offset, which is 0 when the
        // bar is fully shown and negative as it collapses. For example, with a 168 px bar, offset
        // 0 gives a 168 px margin and offset -168 gives 0, so the WebView shrinks by however much
        // of the bar is still on screen.
        if (webView != null && appBarLayout != null)
        {
            // Re-calculates webview height
            ((ViewGroup.MarginLayoutParams)webView.getLayoutParams()).setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + offset);
            webView.requestLayout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent currentIntent = getIntent();
        if (currentIntent != null)
        {
            // Fields come from the intent on every creation, including recreation after a
            // configuration change.
            parseIntent(currentIntent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUserChoseType(@Nullable FileChooserType fileChooserType)
    {
        // A null choice returns without calling cancelFileChooser, so the page's file callback
        // stays pending.
        if (fileChooserType == null)
        {
            return;
        }

        switch (fileChooserType)
        {
            case ImageTaker:
                // Capture needs a destination URI created up front; if it can't be made, the
                // pending file request is cancelled with an empty result.
                cameraOutputUri = FileUtil.createImageFileUri(this);
                if (cameraOutputUri != null)
                {
                    imageTakerLauncher.launch(FileUtil.getImageCaptureIntent(cameraOutputUri));
                }
                else
                {
                    cancelFileChooser();
                }
                break;
            case ImageChooser:
                imageChooserLauncher.launch(FileUtil.getImageChooserIntent(fileAcceptTypes));
                break;
            case VideoTaker:
                cameraOutputUri = FileUtil.createVideoFileUri(this);
                if (cameraOutputUri != null)
                {
                    videoTakerLauncher.launch(FileUtil.getVideoCaptureIntent(cameraOutputUri));
                }
                else
                {
                    cancelFileChooser();
                }
                break;
            case VideoChooser:
                videoChooserLauncher.launch(FileUtil.getVideoChooserIntent(fileAcceptTypes));
                break;
            case FileChooser:
                // The generic file chooser is built without the stored accept types.
                fileChooserLauncher.launch(FileUtil.getFileChooserIntent());
                break;
        }
    }

    protected void parseIntent(Intent currentIntent)
    {
        // The URL is normalized before use, and that normalized form is what isSameHost and the
        // error handlers compare against.
        baseUrl = UrlUtil.normalize(currentIntent.getStringExtra("titled web url"));
        customTitle = currentIntent.getStringExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#title");
        // Defaults to 0 when the extra is missing, which adds no toolbar button.
        buttonType = currentIntent.getIntExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#button", 0);
        showWebRtcWarning = currentIntent.getBooleanExtra("show popup warning for embedded WebRTC", false);

        final ArrayList<String> intentAllowedHosts = currentIntent.getStringArrayListExtra("titled web allowed hosts");
        // The list is copied only when it is non-empty, so an empty list leaves allowedHosts at
        // its previous value, null on a fresh start.
        if (intentAllowedHosts != null && !intentAllowedHosts.isEmpty())
        {
            allowedHosts = new ArrayList<>(intentAllowedHosts.size());
            allowedHosts.addAll(intentAllowedHosts);
        }

        postData = currentIntent.getStringExtra("titled web post data");

        if (currentIntent.getBooleanExtra("is WebRTC", false)) {
            isWebRtc = true;

            // Starting a video visit is reported to the application component here, and onDestroy
            // reports the end, so the two notifications come in pairs for a WebRTC activity.
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponentAPI != null) {
                applicationComponentAPI.onVideoVisitStarted();
            }
        }
    }

    @Override
    public boolean shouldFinishOnBack()
    {
        // Override super's behavior of calling finish
        if (webView != null && webView.canGoBack())
        {
            // Back walks the WebView's history first. With no history, a WebRTC visit with the
            // warning enabled asks the page about the call; otherwise the superclass decides.
            // Returning true means the back press was handled here.
            webView.goBack();
        } else if (isWebRtc && webView != null && showWebRtcWarning) {
            closeVideoCallIfNeeded(null);
        } else {
            return super.shouldFinishOnBack();
        }

        return true;
    }

    protected boolean showToolbarButton()
    {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu theMenu)
    {
        // Show the print menu item when printing is enabled
        if (printEnabled && theMenu.findItem(R.id.wp_mychartweb_print) == null)
        {
            // findItem guards against inflating the same menu twice when the menu is rebuilt after
            // invalidateOptionsMenu.
            getMenuInflater().inflate(R.menu.wp_mychart_print, theMenu);
        }

        if (showToolbarButton())
        {
            // Only one button type is inflated; its selection is handled in onOptionsItemSelected.
            switch (buttonType)
            {
                case 1:
                    if (theMenu.findItem(R.id.wp_webview_close) == null)
                    {
                        getMenuInflater().inflate(R.menu.wp_web_view_close, theMenu);
                    }

                    break;
                case 2:
                    if (theMenu.findItem(R.id.wp_webview_finishlater) == null)
                    {
                        getMenuInflater().inflate(R.menu.wp_web_view_finish_later, theMenu);
                    }

                    break;
                case 3:
                    if (theMenu.findItem(R.id.wp_webview_help) == null)
                    {
                        getMenuInflater().inflate(R.menu.wp_web_view_help, theMenu);
                    }

                    break;
                case 4:
                    if (theMenu.findItem(R.id.wp_webview_back) == null)
                    {
                        getMenuInflater().inflate(R.menu.wp_web_view_back, theMenu);
                    }

                    break;
            }
        }

        return super.onCreateOptionsMenu(theMenu);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Ends the video visit that parseIntent reported as started.
        if (isWebRtc) {
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponentAPI != null) {
                applicationComponentAPI.onVideoVisitEnded();
            }
        }

        if (webView != null)
        {
            // Stopping and destroying the WebView releases the page and its media when the
            // activity goes away.
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.wp_webview_close)
        {
            closeWebView();
        }
        else if (itemId == R.id.wp_webview_finishlater)
        {
            onFinishLater();
        }
        else if (itemId == R.id.wp_webview_help)
        {
            onHelpClicked();
        }
        else if (itemId == R.id.wp_webview_back)
        {
            // The back item goes through the same back-press callback as the system back button,
            // so history navigation and the video-visit check both apply.
            backPressedCallback.handleOnBackPressed();
        }
        else if (itemId == R.id.wp_mychartweb_print)
        {
            printPage();
        }

        // Every selection is also passed to the superclass, including the items handled above.
        return super.onOptionsItemSelected(item);
    }

    protected void closeWebView()
    {
        // During a WebRTC visit with the warning enabled, closing asks the page whether a call is
        // connected; otherwise the activity finishes at once.
        if (isWebRtc && webView != null && showWebRtcWarning) {
            closeVideoCallIfNeeded(null);
        } else {
            finish();
        }
    }

    protected void onFinishLater()
    {
        finish();
    }

    protected void onHelpClicked()
    {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A user context is built from the current session; FileUtil handles the file-related
        // permission results only when a context exists.
        UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());
        if (userContext != null)
        {
            FileUtil.handlePermissionsResult(requestCode, permissions, grantResults, this, userContext);
        }
    }

    // Need to override this so we can request focus on an html text field in a web view control if one exists
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                // Activity.onTouchEvent runs only for touches no view consumed. Down and up events
                // are used to put focus back on the WebView so an HTML text field can take
                // keyboard input, and they are reported as handled.
                runOnUiThread(this::focusWebView);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void focusWebView()
    {
        if (webView != null)
        {
            webView.requestFocus();
        }
    }

    public boolean isEpicLogoShown()
    {
        // True only for a WebRTC visit when the branding boolean resource is set; it hides the
        // toolbar in startLoading and blocks the app bar collapse on scroll.
        return isWebRtc && this.getApplicationContext().getResources().getBoolean(R.bool.Branding_ShowEpicLogo);
    }

    @Override
    protected void onSupportedLifecycle(MenuItem item) {
        // Logout and server-select actions during a WebRTC visit with the warning enabled are
        // routed through the call check; in any other case this override does nothing.
        if (isWebRtc && (webView != null) && showWebRtcWarning) {
            closeVideoCallIfNeeded(item);
        }
    }

    protected void printPage()
    {
        // The page title goes into the print job name, so a missing WebView or an empty title
        // shows the print error instead.
        if (webView == null || StringUtils.isNullOrEmpty(getTitle()))
        {
            PrintUtil.Companion.showPrintError(this);
            return;
        }

        // The job name combines the brand name from Session with the page title.
        String titleOfJob = getString(R.string.wp_webview_print_job_name, Session.getMyChartBrandName(), getTitle());
        PrintUtil.Companion.printWebView(this, webView, titleOfJob);
    }

    protected boolean handleUrlOverride(WebView view, String url)
    {
        Uri uri = Uri.parse(url);

        if (uri != null)
        {
            String scheme = uri.getScheme();

            if (scheme != null && (scheme.equals("http") || scheme.equals("https")))
            {
                if (shouldOpenInBrowser(url))
                {
                    // The URL is kept so the dialog actions can open it; the dialog shows the URL
                    // and the app name.
                    outUrl = url;
                    showConfirmationDialog(R.string.wp_web_gotobrowser, 0, R.string.wp_web_yes, R.string.wp_web_no, url, getString(R.string.app_name));

                    return true;
                }

                // Check if PDF and handle accordingly
                // for a PDF link, it will be opened in the PDF viewer activity, otherwise will render the link as web view
                if (openPdfIfNeeded(uri))
                {
                    return true;
                }
            }
            else if (scheme != null && scheme.startsWith("epichttp"))
            {
                // Handle epichttp by passing it to the deep link component
                IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
                if (deepLinkComponentAPI != null) {
                    // Any scheme that starts with the deep-link prefix is claimed, even when no
                    // deep-link component is registered to execute it.
                    deepLinkComponentAPI.executeDeepLink(view.getContext(), url);
                }
                return true;
            }
            else
            {
                // Intent to open anything else in other apps
                ActivityUtil.launchIntent(this, IntentFactory.createViewFileIntent(uri, null), "UNKNOWN", false, 0, CustomFeature.WPFeatureType.UNKNOWN);
                return true;
            }
        }

        // Reaching here means the WebView will load the URL itself, so the dialog actions no
        // longer finish the activity.
        didLoadOnce = true;
        return false;
    }

    @Override
    public void onConnectionFailed(@NonNull ResolvableApiException connectionResult)
    {
        // The location service's resolution, typically a prompt to turn on location, is launched;
        // its outcome returns through onIntentSenderResult.
        IntentSenderRequest request = new IntentSenderRequest.Builder(connectionResult.getResolution().getIntentSender()).build();
        intentSenderLauncher.launch(request);
    }

    @Override
    public void onLocationChanged(@NonNull Location location)
    {
    }

    public void requestLocationPermission(MyChartActivity activity, final String origin, final GeolocationPermissions.Callback callback)
    {
        // On a grant, the page's callback and origin are stored and location tracking starts if
        // location services are on. The location listener methods later answer the page. Every
        // denial or cancellation answers the page at once with a non-retained refusal.
        PermissionUtil.requestPermission(activity, PermissionGroup.LOCATION, PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN, 0, 0, new PermissionUtil.PermissionCallback()
        {
            @Override
            public void onPermissionGranted()
            {
                geoCallback = callback;
                geoOrigin = origin;
                if (AccountSettingsHelper.checkLocationServices(TitledWebViewActivity.this, true))
                {
                    LocationTracker.getInstance(TitledWebViewActivity.this).startTracking(TitledWebViewActivity.this);
                }
            }

            @Override
            public void onPermissionDenied()
            {
                callback.invoke(origin, false, false);
            }

            @Override
            public void onPermissionDeniedPermanently()
            {
                callback.invoke(origin, false, false);
            }

            @Override
            public void onPermissionRequestCancelled()
            {
                callback.invoke(origin, false, false);
            }
        });
    }

    @Override
    protected boolean isInactivityTimeoutEnabled() {
        // The inactivity timeout is switched off for the whole lifetime of a WebRTC visit.
        return !isWebRtc;
    }

    protected boolean shouldOpenInBrowser(String url)
    {
        return WebUtil.shouldOpenExternally(url, allowedHosts) || url.toLowerCase().endsWith(".txt");
    }

    /**
     * Factory method for creating the web view chrome client
     *
     * @return new WebChromeClient which can be assigned to the web view
     */
    protected WebChromeClient createChromeClient()
    {
        return new WebChromeClient()
        {
            @Override
            public void onCloseWindow(WebView window)
            {
                // A page closing its own window closes this activity.
                super.onCloseWindow(window);
                finish();
            }

            @Override
            public void onPermissionRequest(PermissionRequest request)
            {
                // Cleared for each request so that request's first callback is the one that
                // responds.
                geoPermissionGranted = false;

                PermissionUtil.requestWebViewPermissions(TitledWebViewActivity.this,
                        request.getResources(),
                        new PermissionUtil.PermissionCallback()
                        {
                            @Override
                            public void onPermissionDenied()
                            {
                                // respondToPermissionRequest decides what to grant; the flag makes
                                // sure it runs at most once per request whatever the outcome.
                                if (!geoPermissionGranted)
                                {
                                    PermissionUtil.respondToPermissionRequest(TitledWebViewActivity.this, request);
                                }
                                geoPermissionGranted = true;
                            }

                            @Override
                            public void onPermissionDeniedPermanently()
                            {
                                if (!geoPermissionGranted)
                                {
                                    PermissionUtil.respondToPermissionRequest(TitledWebViewActivity.this, request);
                                }
                                geoPermissionGranted = true;
                            }

                            @Override
                            public void onPermissionRequestCancelled()
                            {
                                if (!geoPermissionGranted)
                                {
                                    PermissionUtil.respondToPermissionRequest(TitledWebViewActivity.this, request);
                                }
                                geoPermissionGranted = true;
                            }

                            @Override
                            public void onPermissionGranted()
                            {
                                if (!geoPermissionGranted)
                                {
                                    PermissionUtil.respondToPermissionRequest(TitledWebViewActivity.this, request);
                                }
                                geoPermissionGranted = true;
                            }
                        });
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon)
            {
                super.onReceivedIcon(view, icon);

                // The page's favicon becomes the action bar icon when an action bar is present.
                if (actionBar != null)
                {
                    Drawable icon_small = new BitmapDrawable(getResources(), icon);
                    actionBar.setIcon(icon_small);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);
                // These seem to be the most reasonable way to determine when a 404, 505, etc has occurred
                if (title.matches("(^|.*\\D)[45]\\d\\d(\\D.*|$)") || title.equalsIgnoreCase("Service Unavailable"))
                {
                    // The pattern matches a three-digit number starting with 4 or 5 that has no
                    // digit on either side: "404 Not Found" and "Error 503" match, while "Order
                    // 1500" and "Room 4045" do not. Such a title, or "Service Unavailable" in any
                    // case, shows a toast and finishes the activity.
                    showServerError();
                }
                else if (StringHelper.isEmpty(customTitle))
                {
                    // A custom title was not given - set the title to the default page title
                    setTitle(title);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
            {
                // Geolocation prompts go through the runtime location permission flow in
                // requestLocationPermission.
                requestLocationPermission(TitledWebViewActivity.this, origin, callback);
            }

            @Override
            public void onProgressChanged(WebView theWebView, int theProgress)
            {
                // Progress is passed to the onProgress hook, which subclasses may override.
                onProgress(theWebView, theProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
            {
                // Returns false, leaving the callback untouched, when the page gives no accept
                // types.
                return handleFileChooser(filePathCallback, fileChooserParams.getAcceptTypes());
            }
        };
    }

    /**
     * Factory method for generating a web view client for the content web view
     *
     * @return new WebViewClient that can be assigned in the for the content web view
     */
    protected WebViewClient createWebViewClient()
    {
        return new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // onPageDone runs before the streaming connection is closed; after the page
                // finishes, the stream that fed it is closed and the connection dropped.
                onPageDone(view, url);

                if (activeConnection != null) {
                    try {
                        activeConnection.getInputStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    activeConnection.disconnect();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon)
            {
                super.onPageStarted(view, url, icon);
                onPageStart(view, url, icon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // The older error callback reports every error it receives, without the base-URL
                // filter used in the newer overload.
                onLoadError(view, errorCode, description, failingUrl);
            }

            @Override
            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);
                // Only errors for the main document are reported; a failing image or script on the
                // same page is ignored. The comparison is against baseUrl exactly, ignoring case,
                // so errors on pages reached later by navigation are not reported.
                if (baseUrl != null && request.getUrl() != null && request.getUrl().toString().equalsIgnoreCase(baseUrl))
                {
                    onLoadError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                super.onReceivedHttpError(view, request, errorResponse);
                // HTTP errors use the same base-URL filter as onReceivedError.
                if (baseUrl != null && request.getUrl() != null && request.getUrl().toString().equalsIgnoreCase(baseUrl))
                {
                    onHttpError(view, request, errorResponse);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // The SSL error is handed to onSslError together with its handler; the base
                // onSslError here is an empty hook.
                onSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // When handleUrlOverride claims the URL, true stops the WebView's own navigation,
                // and the load is also stopped explicitly unless the ignoreNextOverride flag is
                // consuming this one.
                if (handleUrlOverride(view, url))
                {
                    // If the next override should be ignored, clear the flag and leave the WebView loading.
                    if (ignoreNextOverride)
                    {
                        ignoreNextOverride = false;
                    }
                    else
                    {
                        // Stop the WebView from trying to load this URL since it wants to process it.
                        view.stopLoading();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Requests for other hosts are never probed and load normally.
                if (!isSameHost(request)) {
                    return super.shouldInterceptRequest(view, request);
                }

                WebResourceResponse resp = interceptPdfRequest(request);

                Uri uri = request.getUrl();
                if (resp != null) {
                    // An HTML response carries the live connection stream and is returned as is.
                    if (isHtmlMime(resp.getMimeType())) {
                        return resp;
                    }

                    // kill the current web request
                    new Handler(getMainLooper()).post(() -> {
                        // WebView methods must run on the UI thread, and this callback runs on a
                        // background thread, so the stop is posted to the main looper.
                        view.stopLoading();
                    });

                    // We return an empty stream here as the response and then
                    // start the PDF viewer.

                    PdfFragment fragment = PdfFragment.newInstance(uri, null, true);
                    // The viewer is launched for result so that closing it finishes this activity
                    // as well (see onPdfResult).
                    pdfLauncher.launch(ComponentActivity.makeIntent(TitledWebViewActivity.this, fragment));
                    return resp;
                }
                else {
                    // Customer service mode URLs are handled as deep links.
                    if (DeepLinkFeatureIdentifier.CUSTOMER_SERVICE.getFeatureString().equalsIgnoreCase(uri.getQueryParameter("mode"))) {
                        String deeplinkUrl = "epichttp://" + DeepLinkFeatureIdentifier.CUSTOMER_SERVICE.getFeatureString() + "?" + uri.getQuery();
                        WPAPIDeepLinkExecuteResult result = DeepLinkHandler.executeUrl(TitledWebViewActivity.this, deeplinkUrl);
                        if (result == WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
                            // stop loading the url
                            new Handler(getMainLooper()).post(() -> {
                                // After a successful deep link, the load is stopped on the main
                                // thread and an empty body is returned so the page shows nothing
                                // from this URL.
                                view.stopLoading();
                            });

                            return new WebResourceResponse(null, null, new ByteArrayInputStream(new byte[]{}));
                        }
                    }
                }

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            // Allow keyboard focus to move to links which are not underlined
            public void onUnhandledKeyEvent(WebView view, KeyEvent event)
            {
                // If the tap is the Enter key, give focus to the next element below
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                    {
                        // Enter hides the soft keyboard, then asks the WebView to move focus to
                        // the next element below.
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }

                    // Try to give focus to the next element below
                    webView.requestFocus(View.FOCUS_DOWN);
                }

                super.onUnhandledKeyEvent(view, event);
            }
        };
    }

    /**
     * Empty hooks for subclasses; the base activity ignores load, HTTP and SSL errors once they
     * pass the filters above.
     */
    protected void onLoadError(WebView view, int errorCode, String description, String failingUrl)
    {
    }

    protected void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
    }

    protected void onSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
    }

    /**
     * Also used by onReceivedTitle when the page title looks like an HTTP error.
     */
    protected void showServerError()
    {
        Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();

        finish();
    }

    protected void onPageDone(WebView view, String url)
    {
        // Subclasses that override this should keep setting didLoadOnce, since the dialog actions
        // decide whether to finish based on it.
        didLoadOnce = true;
    }

    protected void onPageStart(WebView view, String url, Bitmap icon)
    {
    }

    protected void onProgress(WebView theWebView, int theProgress)
    {
    }

    protected boolean isZoomControlsEnabled()
    {
        return true;
    }

    protected boolean isJavaScriptEnabled()
    {
        return true;
    }

    @Override
    protected void startLoading()
    {
        // An empty base URL finishes the activity.
        if (StringHelper.isEmpty(baseUrl))
        {
            finish();
        }

        // A base URL outside the allowed hosts is never loaded. The user is asked whether to open
        // it externally, and since didLoadOnce is still false, either answer finishes the
        // activity.
        if (WebUtil.shouldOpenExternally(baseUrl, allowedHosts))
        {
            // don't load the URL; it isn't allowed
            outUrl = baseUrl;
            showConfirmationDialog(R.string.wp_web_gotobrowser, 0, R.string.wp_web_yes, R.string.wp_web_no, outUrl, getString(R.string.app_name));
            return;
        }

        // Update the title if necessary.
        if (!StringHelper.isEmpty(customTitle))
        {
            // A custom title from the intent is applied here; onReceivedTitle then leaves it in
            // place.
            setTitle(customTitle);
        }

        // From here on webView is non-null; the null checks elsewhere cover callbacks that run
        // before this point.
        webView = findViewById(R.id.WebView_WebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(isJavaScriptEnabled());
        settings.setBuiltInZoomControls(isZoomControlsEnabled());
        settings.setDisplayZoomControls(false);
        // Compatibility mode lets the WebView decide case by case whether insecure content may
        // load inside a secure page.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setDomStorageEnabled(true);

        // Allow videos to play without a user gesture
        settings.setMediaPlaybackRequiresUserGesture(false);

        // Applies any cache mode set before the WebView existed.
        setWebViewCacheMode(cacheMode);

        MyChartJavascriptInterface jsInterface = new MyChartJavascriptInterface(this, webView, this);
        // Page scripts can reach the interface as "Android"; its listener callbacks, such as
        // onWindowClose and onWebViewActive, come back to this activity.
        webView.addJavascriptInterface(jsInterface, "Android");

        WebChromeClient chromeClient = createChromeClient();
        // The factories may return null in subclasses, which leaves the WebView's default client
        // in place.
        if (chromeClient != null)
        {
            webView.setWebChromeClient(chromeClient);
        }

        WebViewClient webViewClient = createWebViewClient();
        if (webViewClient != null)
        {
            webView.setWebViewClient(webViewClient);
        }

        if (StringHelper.isEmpty(postData))
        {
            // A GET carries the headers from WebAppUtil; the POST path sends only the body.
            webView.loadUrl(baseUrl, WebAppUtil.getRequestHeaders());
        }
        else
        {
            webView.postUrl(baseUrl, postData.getBytes());
        }

        // The scroll listener is attached after the first layout, and the layout listener removes
        // itself there, so the scroll listener is added only once.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                ViewTreeObserver webViewViewTreeObserver = webView.getViewTreeObserver();
                webViewViewTreeObserver.removeOnGlobalLayoutListener(this);
                webViewViewTreeObserver.addOnScrollChangedListener(this::checkScrollPosition);
            }

            // When scrolling down on a web page, hide the main toolbar once.
            private void checkScrollPosition()
            {
                // The first downward scroll collapses the app bar with animation; isActive then
                // keeps it from collapsing again. The collapse is skipped when the branding logo
                // is shown.
                if (appBarLayout != null && toolbar != null && webView.getScrollY() > 0 && !isActive && !isEpicLogoShown())
                {
                    isActive = true;
                    appBarLayout.setExpanded(false, true);
                }
            }
        });

        if (isEpicLogoShown()) {
            // With the branding logo shown, the toolbar and title container are hidden for the
            // whole session.
            toolbar.setVisibility(View.GONE);
            titleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Confirm with the user whether they really want to leave the video visit call or not when a call is ongoing.
     * @param item Menu item specifying whether the destination of Logout, back, or finish
     */
    private void closeVideoCallIfNeeded(final MenuItem item) {
        // evaluateJavascript returns a JSON-encoded result on the UI thread, so a JavaScript false
        // arrives as the string "false". Only that value leaves the activity straight away.
        // Anything else, such as "true" or "null" when the function is not defined, shows the
        // confirmation dialog.
        webView.evaluateJavascript(
                "window.IsConnectedToVideoCall()",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String isVisitCallPresent) {
                        if (isVisitCallPresent != null && isVisitCallPresent.equals("false")) {
                            webView.stopLoading();
                            webView.destroy();
                            if (item == null) {
                                finish();
                            } else if (item.getItemId() == R.id.myc_postloginmenu_logout) {
                                logout();
                            } else if (item.getItemId() == R.id.LoginMenu_ServerSelect) {
                                showServerSelect();
                            }
                        } else {
                            confirmLeaveVideoVisit(webView.getContext(), item);
                        }
                    }
                }
        );
    }

    /**
     * Each launcher callback tags its result with the source type so handleFileResult knows where
     * the URI comes from.
     */
    private void onImageTakerResult(ActivityResult result) {
        handleFileResult(FileChooserType.ImageTaker, result);
    }

    private void onImageChooserResult(ActivityResult result) {
        handleFileResult(FileChooserType.ImageChooser, result);
    }

    private void onVideoTakerResult(ActivityResult result) {
        handleFileResult(FileChooserType.VideoTaker, result);
    }

    private void onVideoChooserResult(ActivityResult result) {
        handleFileResult(FileChooserType.VideoChooser, result);
    }

    private void onFileChooserResult(ActivityResult result) {
        handleFileResult(FileChooserType.FileChooser, result);
    }

    private void handleFileResult(FileChooserType fileChooserType, ActivityResult result)
    {
        // When no user is logged in, the result is ignored and the page's file callback is left
        // pending.
        if (Session.getUser() == null || !Session.getUser().isLoggedIn())
        {
            return;
        }

        // A cancelled or failed pick resolves the page's input with an empty array.
        if (fileChooserType == null || result.getResultCode() != RESULT_OK)
        {
            cancelFileChooser();
            return;
        }

        // With no pending callback there is nowhere to deliver the file, so only a toast is shown.
        if (filePathCallback == null)
        {
            Toast.makeText(this, R.string.wp_attachment_generic_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // resultUri can be null in case where we are taking image/video
        // since the ACTION_CAPTURE will not pass back the data intent
        // we'll use the filePath to create the uri
        Uri resultUri;
        // Capture results come from the URI created before launch; chooser results come from the
        // returned intent's data, which may be missing.
        if (fileChooserType == FileChooserType.ImageTaker || fileChooserType == FileChooserType.VideoTaker)
        {
            resultUri = cameraOutputUri;
        }
        else
        {
            Intent data = result.getData();
            resultUri = data != null ? data.getData() : null;
        }

        // We need to convert the resultUri into an array of result.
        Uri[] uriToReturn;
        // The callback takes an array: one URI for a pick, or an empty array when no URI came
        // back.
        if (resultUri != null)
        {
            uriToReturn = new Uri[1];
            uriToReturn[0] = resultUri;
        } else {
            uriToReturn = new Uri[0];
        }

        // The callback is resolved exactly once, then the pending state is cleared so a later
        // chooser starts fresh.
        filePathCallback.onReceiveValue(uriToReturn);

        filePathCallback = null;
        fileAcceptTypes = null;
    }
}
