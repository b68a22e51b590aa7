/*
 * Hosts a web page inside an Android screen and drives its multi-step workflows from native code
 * through a JavaScript bridge exposed to the page as "Android". Start-up runs in two stages: a
 * start*Login method registers a one-shot web-session listener, which asks for a ready-made web
 * URL or falls back to exchanging a login token; either way loadRedirectUrl records the base URL
 * and allowed hosts, and a second listener calls setupWebView to wire the bridge. After that,
 * navigation callbacks keep shared flags current: pageLoaded, onLogoutPage, inErrorState and
 * backPending. Back, close and finish-later presses run chains of injected scripts that ask the
 * bridge whether a button exists, then click it or fall through to the next fallback, ending in
 * logout and finish. Timers on worker threads enforce a page-load timeout and a delayed loading
 * overlay, and always post their UI work back to the main thread.
 */
package epic.mychart.android.library.customactivities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.mychartweb.GetMyChartUrlResponse;
import com.brivitra.patientengagement.core.mychartweb.IGooglePayListener;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.mychartweb.WebSessionWebServiceAPIHelper;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;
import epic.mychart.android.library.utilities.UrlUtil;
import epic.mychart.android.library.webapp.GetLoginTokenResponse;
import epic.mychart.android.library.webapp.JavaScriptBridge;
import epic.mychart.android.library.webapp.Parameter;
import epic.mychart.android.library.webapp.WebAppHelper;
import epic.mychart.android.library.webapp.WebAppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides all common functionality to handle JavaScript in a WebView.
 */

public class JavaScriptWebViewActivity extends TitledWebViewActivity implements JavaScriptBridge.Listener {
    //JavaScript
    protected String startUrl;

    /**
     * Created fresh in each setupWebView call, so it is null until the web session first reports
     * ready; logoutAndFinish checks for null, while the other workflow helpers assume setup has
     * already run.
     */
    protected JavaScriptBridge javaScriptBridge;

    //Others
    protected boolean inErrorState; //used for checking errors on pages

    /**
     * Set by onPageDone on the first successful load and reset by markWorkflowIncomplete; while
     * false, back, close and finish-later simply finish the activity instead of running the
     * page-side workflow scripts.
     */
    protected boolean pageLoaded = false;
    /**
     * Set in handleUrlOverride once a logout URL is seen; after that, the next overridden
     * navigation or page finish closes the activity, and onPageStart skips arming the load
     * timeout.
     */
    protected boolean onLogoutPage = false;

    /**
     * Read by showToolbarButton; checkWorkflowState flips it to match whether a continue-later
     * button is on the page and invalidates the menu only when the value actually changes.
     */
    protected boolean optionsMenuEnabled = true;

    //Protected IDs for the Loading View
    protected RelativeLayout webViewContainer;
    /**
     * Found in initLoadingViews and shown or hidden by onProgress, so that override must run
     * before any progress callback arrives.
     */
    protected View loadingContainer;

    /**
     * True while the download confirmation dialog is open; onLoadError ignores errors reported
     * during that window.
     */
    protected boolean downloading = false;

    /**
     * Called by the dialog's "No" button; the dismiss listener also clears the flag, so either
     * path leaves it false.
     */
    private void cancelDownload() {
        downloading = false;
    }

    /**
     * Guards the back and finish-later flows so only one script chain runs at a time:
     * compareAndSet-style getAndSet(true) lets the first press through, and evaluateScript or
     * goBackOrCancel set it back to false once a step has been dispatched.
     */
    protected final AtomicBoolean backPending;

    /**
     * Starts as an empty object and is only ever replaced by non-null values (intent parameter,
     * login-token response, loadRedirectUrl argument), which is why bindOrgInfo can call isValid
     * without a null check.
     */
    protected OrganizationInfo organizationInfo = new OrganizationInfo();

    private LinearLayout orgInfoView;
    private ImageView orgIconView;
    private TextView orgNameView;

    /**
     * Set true when the page is loaded from a web-session URL, so that the first authentication
     * redirect afterwards falls back to requestLoginToken once instead of failing.
     */
    private boolean pendingTokenRequest;
    /**
     * Captured when the web session completes and consumed by requestLoginToken; a null value
     * there means no request is available, and the screen shows a server-error toast and finishes.
     */
    private PendingRequest pendingRequest;
    private WebSessionManager.IWebSessionEventListener sessionListener;
    private WebSessionManager.IWebSessionEventListener pendingSessionListener;
    private String baseUrl2;
    /**
     * Armed in onPageStart and cancelled in onPageDone and onDestroy; it fires on a worker thread.
     */
    private Timer loadTimeoutTimer = null;
    /**
     * Non-null only while a page is below 100 percent progress; its presence stops onProgress from
     * starting a second delayed-overlay timer.
     */
    private Timer progressTimer = null;

    /**
     * True only when the web-session service is enabled and no organization info is used; it
     * decides whether logout just finishes and whether onDestroy clears the session or the
     * cookies.
     */
    private boolean webSessionActive = false;
    protected boolean resultFlag = false;

    /**
     * backPending is created here and never reassigned, so every flow shares the same atomic flag.
     */
    public JavaScriptWebViewActivity() {
        backPending = new AtomicBoolean(false);
    }

    /**
     * Subclasses may override this; the value is passed to WebAppHelper.initialize, compared with
     * the active session type in shouldUseWebSession and used when clearing the session in
     * onDestroy.
     */
    protected int getSessionType() {
        return Session.getLocalUserIndex();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wp_web_view_with_loader;
    }

    //Cancel out super classes loading views
    @Override
    protected void initLoadingViews() {
        // The superclass version is deliberately not called here; setupWebView calls it later,
        // once the web session is ready.
        loadingContainer = findViewById(R.id.Loading_Container);
        // Registering here means setupWebView waits for WebSessionManager to signal completion
        // rather than running during layout.
        registerSessionListener();
    }

    //Sets up the WebView once the web session is ready
    protected final void registerSessionListener() {
        // Each call adds another listener and overwrites the field; the method is called from
        // initLoadingViews and again from loadRedirectUrl, and each listener that fires runs
        // setupWebView, which builds a new bridge.
        WebSessionManager.addListener(sessionListener = new WebSessionManager.IWebSessionEventListener() {
            @Override
            public void onComplete(boolean isNewContext) {
                setupWebView();
            }
        });
    }

    //region Workflow State Management
    protected void checkWorkflowState() {
        //Looks for a "Continue Later" button to decide if options menu is enabled
        if (buttonType == 2) {
            // Any earlier element callback is replaced, so only the latest findElement request
            // gets an answer routed to this code.
            javaScriptBridge.setElementCallback(new JavaScriptBridge.ElementCallback() {

                @Override
                public void onFound() {
                    // Only toggles on a change, so repeated page loads with the same button state
                    // do not redraw the menu.
                    if (!optionsMenuEnabled) {
                        optionsMenuEnabled = true;
                        invalidateMenu();
                    }
                }

                @Override
                public void onNotFound() {
                    if (optionsMenuEnabled) {
                        optionsMenuEnabled = false;
                        invalidateMenu();
                    }
                }
            });

            // The injected script passes the number of continue-later buttons to
            // Android.findElement; the bridge answers through the callback installed just above.
            String checkScript = "javascript:(function(){" +
                    "Android.findElement(" + getContinueLaterScript() + ");" +
                    "})()";
            evaluateScript(checkScript);
        }
    }
    //endregion

    //region Session Fetching Tasks
    // Uses the WebSession service to start the workflow.
    protected void startWebSession(String url, List<Parameter> params, boolean requiresAuth, int sessionType, boolean useOrgInfo, String orgId) {
        // Clears any earlier request so a stale one cannot be used if the session callback has not
        // fired yet.
        pendingRequest = null;

        // The whole start-up decision is deferred until WebSessionManager reports that its session
        // is ready.
        pendingSessionListener = new WebSessionManager.IWebSessionEventListener() {
            @Override
            public void onComplete(boolean isNewContext) {
                // Saved before any branch so that every fallback to requestLoginToken can read it.
                pendingRequest = new PendingRequest(url, params, requiresAuth, sessionType, useOrgInfo, orgId);
                // Example: useOrgInfo false with sessions enabled gives true; an organization
                // login always gives false, even when sessions are on.
                webSessionActive = !useOrgInfo && WebAppHelper.isSessionEnabled();

                // Both must hold: shouldUseWebSession also needs an active user whose session type
                // matches getSessionType.
                if (shouldUseWebSession(useOrgInfo) && webSessionActive) {
                    //requests a web session
                    UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());
                    PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getPatientAccess(sessionType));
                    // A null parameter list stays null; otherwise each local Parameter is copied
                    // into the core library's Parameter type with the same name and value.
                    ArrayList<com.brivitra.patientengagement.core.mychartweb.Parameter> myChartWebParams = null;
                    if (params != null) {
                        myChartWebParams = new ArrayList<>();
                        for (Parameter param : params) {
                            myChartWebParams.add(new com.brivitra.patientengagement.core.mychartweb.Parameter(param.getName(), param.getValue()));
                        }
                    }
                    // A null request falls through to the login-token path below.
                    IWebService<GetMyChartUrlResponse> request = WebSessionWebServiceAPIHelper.getMyChartUrl(new MyChartWebArgs(userContext, patientContext, url, myChartWebParams));
                    if (request != null) {
                        request.onComplete(new OnWebServiceCompleteListener<GetMyChartUrlResponse>() {
                            @Override
                            public void onWebServiceComplete(GetMyChartUrlResponse getMyChartUrlResponse) {
                                if (isApiLoggedIn()) {
                                    setPrintEnabled(true);
                                }
                                // An empty URL from the service means no ready web URL, so the
                                // login-token exchange is used instead.
                                if (StringUtils.isNullOrEmpty(getMyChartUrlResponse.getUrl())) {
                                    requestLoginToken();
                                } else {
                                    // Lets handleAppUrl retry through requestLoginToken once if
                                    // this URL later redirects back to a login page;
                                    // pendingRequest is still set at this point, so that retry has
                                    // a request to use.
                                    pendingTokenRequest = true;
                                    // Web-session URLs never use SSO POST data or organization
                                    // info, hence false, "" and null.
                                    loadRedirectUrl(getMyChartUrlResponse.getUrl(), getMyChartUrlResponse.getAllowedHosts(), false, "", null);
                                }
                            }
                        }).onError(new OnWebServiceErrorListener() {
                            @Override
                            public void onWebServiceError(WebServiceFailedException e) {
                                // Any service failure falls back to the login-token exchange
                                // rather than ending the screen.
                                requestLoginToken();
                            }
                        }).run();
                    } else {
                        requestLoginToken();
                    }
                } else {
                    requestLoginToken();
                }
            }
        };

        WebSessionManager.addListener(pendingSessionListener);
    }

    //Calls the GetLoginToken service to exchange the login token for cookies
    private void requestLoginToken() {
        // Read into a local so the callback works on this request even after the field is cleared
        // below.
        PendingRequest request = pendingRequest;
        if (request == null) {
            Toast.makeText(this, getResources().getString(R.string.wp_generic_servererror), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Cleared first so a later authentication redirect cannot trigger a second token request.
        pendingTokenRequest = false;
        try {
            // The request's patientId carries the session type given to startWebSession, and the
            // org flag and org ID pick the organization login path.
            WebAppUtil.fetchLoginToken(null, request.getUrl(), request.getParameters(), request.isRequireLogin(), request.getPatientId(), new WebAppUtil.LoginTokenListener() {
                @Override
                public void onSuccess(String responseString, boolean isNewContext) {
                    // The response string is JSON wrapped under the "GetMyChartLoginTokenResponse"
                    // key.
                    GetLoginTokenResponse loginTokenResponse = JsonUtil.fromJson(responseString, "GetMyChartLoginTokenResponse", GetLoginTokenResponse.class);

                    // Printing starts from the app's login state and is then turned off for a
                    // valid organization that does not allow redirects: logged in plus valid org
                    // plus isRedirectAllowed false gives false.
                    boolean enablePrint = isApiLoggedIn();
                    if (loginTokenResponse.getOrganizationInfo() != null) {
                        organizationInfo = loginTokenResponse.getOrganizationInfo();
                        bindOrgInfo();
                        if (organizationInfo != null && organizationInfo.isValid() && !loginTokenResponse.isRedirectAllowed()) {
                            enablePrint = false;
                        }
                    }
                    setPrintEnabled(enablePrint);

                    // Organization info is passed along again so loadRedirectUrl keeps the same
                    // object.
                    loadRedirectUrl(loginTokenResponse.getUrl(), loginTokenResponse.getAllowedHosts(), loginTokenResponse.isSsoPost(), loginTokenResponse.getUriEncodedSsoPostData(), loginTokenResponse.getOrganizationInfo());
                }

                @Override
                public void onError(ServiceError serviceError) {
                    handleServiceError(serviceError, true);
                }
            }, request.isOrgFlag(), request.getOrgId());
            // Only reached if fetchLoginToken did not throw, so a request is consumed once the
            // fetch has started; calling this method again afterwards hits the null check above.
            pendingRequest = null;
        } catch (IOException e) {
            // A synchronous IOException is wrapped in a ServiceError so it takes the same
            // handleServiceError path as asynchronous failures.
            ServiceError error = new ServiceError();
            error.setException(e);
            handleServiceError(error, true);
        }
    }

    //Loads the URL returned by the login services
    protected void loadRedirectUrl(String url, List<String> hosts, boolean isSsoPost, String postData, OrganizationInfo orgInfo) {
        // A null orgInfo keeps whatever was set from the intent or an earlier response.
        if (orgInfo != null) {
            organizationInfo = orgInfo;
        }

        // Hosts from the service are added before the URL's own host; addAllowedHost skips empty
        // entries and lowercases the rest.
        if (hosts != null) {
            for (String host : hosts) {
                addAllowedHost(host);
            }
        }

        // baseUrl is the reference for later same-host checks (authentication redirects,
        // downloads, logout URL building).
        baseUrl = url;
        addAllowedHost(Uri.parse(url).getHost());

        if (isSsoPost) {
            // postData is only replaced for SSO POST logins; otherwise any earlier value is left
            // as is.
            this.postData = postData;
        }

        WebUtil.setActiveUri(Uri.parse(url));

        // A valid URL waits for the session listener to run setupWebView; an invalid one goes
        // straight to showServerError, which toasts and logs out.
        if (URLUtil.isValidUrl(baseUrl)) {
            registerSessionListener();
        } else {
            showServerError();
        }
    }

    /**
     * Returns false when no application component is registered, so printing stays off in that
     * case.
     */
    private boolean isApiLoggedIn() {
        IApplicationComponentAPI app = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (app == null) return false;
        return app.isUserLoggedIn();
    }

    @Override
    protected void parseIntent(Intent intent) {
        // The superclass parses the intent first; this only adds the organization lookup.
        super.parseIntent(intent);
        //Parses the intent for an organization id.
        if (intent.hasExtra("queryparameters")) {
            // A missing or empty list leaves organizationInfo untouched.
            List<Parameter> queryParameters = intent.getParcelableArrayListExtra("queryparameters");
            if (queryParameters == null || queryParameters.isEmpty()) {
                return;
            }
            for (Parameter parameter : queryParameters) {
                // Case-insensitive name match; the first matching parameter wins because of the
                // break.
                if ("h2g_org_id".equalsIgnoreCase(parameter.getName())) {
                    organizationInfo = new OrganizationInfo(parameter.getValue(), "", true);
                    break;
                }
            }
        }
    }

    /**
     * Example: useOrgInfo false, sessions enabled, an active user, and an active session type
     * equal to getSessionType gives true; any one failing check gives false.
     */
    private boolean shouldUseWebSession(boolean useOrgInfo) {
        //Decides whether a web session should be requested or not.
        if (useOrgInfo) {
            return false;
        }
        if (!WebAppHelper.isSessionEnabled()) {
            return false;
        }
        if (!WebSessionManager.hasActiveUser()) {
            return false;
        }
        return WebAppHelper.getActiveSessionType() == getSessionType();
    }

    /**
     * Uses this screen's own session type for the login.
     */
    protected void startWebViewLogin(String url, List<Parameter> params, boolean requiresAuth) {
        startWebServiceLogin(url, params, requiresAuth, getSessionType());
    }

    /**
     * A non-empty org ID in organizationInfo selects the organization path, which also turns off
     * the web-session route in startWebSession.
     */
    protected void startWebServiceLogin(String url, List<Parameter> params, boolean requiresAuth, int sessionType) {
        OrganizationInfo info = organizationInfo;
        if (info != null && !StringHelper.isEmpty(info.getOrgId())) {
            startWebSession(url, params, requiresAuth, sessionType, true, organizationInfo.getOrgId());
        } else {
            startWebSession(url, params, requiresAuth, sessionType, false, "");
        }
    }

    /**
     * isOverride is passed on as the requiresAuth flag.
     */
    protected void startWebSessionLogin(String url, List<Parameter> params, boolean isOverride, boolean useOrgInfo, String orgId) {
        startWebSession(url, params, isOverride, getSessionType(), useOrgInfo, orgId);
    }

    //endregion

    //region Display Tasks
    @SuppressLint("NewApi")
    protected void setWebViewVisible(boolean visible) {
        // The view is made visible on any call; the argument only picks full opacity or half
        // opacity, which dims the page while loading.
        if (webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }

        webView.setAlpha(visible ? 1.0f : 0.5f);
    }

    //Binds the Views to the page
    private void bindOrgInfo() {
        // The views are looked up on every call; the org row is only ever made visible here and is
        // never hidden again by this method.
        orgInfoView = (LinearLayout) findViewById(R.id.webview_orgInfoView);
        orgIconView = (ImageView) findViewById(R.id.webview_orgIconView);
        orgNameView = (TextView) findViewById(R.id.webview_orgNameView);

        // organizationInfo cannot be null here because every assignment in this class uses a
        // non-null value.
        if (organizationInfo.isValid()) {
            orgInfoView.setVisibility(View.VISIBLE);
            CommunityUtil.loadOrgIcon(this, organizationInfo, orgIconView);
            orgNameView.setText(organizationInfo.getName());
        }
    }

    @Override
    public void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The container's bottom margin follows the app bar: with a measured height of 56 and an
        // offset of -20 the margin is 36, and it shrinks to 0 as the bar fully collapses.
        super.onAppBarOffsetChanged(appBarLayout, verticalOffset);
        RelativeLayout container = webViewContainer;
        // webViewContainer is null until setupWebView has run, so early offset callbacks do
        // nothing.
        if (container != null && appBarLayout != null) {
            ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            ((ViewGroup.MarginLayoutParams) webView.getLayoutParams()).setMargins(0, 0, 0, 0);
            // Needed so the margin change takes effect immediately.
            webViewContainer.requestLayout();
        }
    }

    //endregion

    //region Activity Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Session creation is locked and the helper initialized before the superclass onCreate
        // runs, so any set-up triggered from there sees them.
        WebSessionManager.lockSessionCreation();
        WebAppHelper.initialize(this, getSessionType());

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The superclass is torn down first; the cleanup below only uses fields and static
        // helpers.
        super.onDestroy();

        //Cancels the load timeout timer
        if (loadTimeoutTimer != null) {
            // Stops a pending timeout from posting an error to a destroyed activity.
            loadTimeoutTimer.cancel();
        }

        WebSessionManager.onWebViewDestroyed();
        // A web-session screen clears its session for baseUrl; other screens drop the cookies
        // scoped to baseUrl2.
        if (!webSessionActive) {
            clearCookies();
        } else {
            WebAppHelper.clearSession(getApplicationContext(), getSessionType(), baseUrl);
        }

        // Lets the home page react when this screen closes, if that component is registered.
        IHomePageComponentAPI componentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (componentAPI != null) {
            componentAPI.notifyWebViewClosed(this);
        }
    }

    @Override
    protected void onResume() {
        // The override flag is cleared on every return to this screen, before the superclass
        // resume runs.
        if (DeviceUtil.isOverrideEnabled()) {
            DeviceUtil.setOverrideEnabled(false);
        }

        super.onResume();
    }

    @SuppressLint("AddJavascriptInterface")
    protected void setupWebView() {
        // Runs the superclass loading-view setup skipped by the override of initLoadingViews.
        super.initLoadingViews();

        bindOrgInfo();

        webViewContainer = (RelativeLayout)findViewById(R.id.wp_web_view_container);

        //If no allowedHosts were passed, then we need to add whatever the current host is
        //This prevents subsequent redirects from being prohibited
        if (allowedHosts == null) {
            Uri uri = Uri.parse(this.baseUrl);
            if (uri != null) {
                String host = uri.getHost();
                if (!StringHelper.isEmpty(host)) {
                    allowedHosts = new ArrayList<>();
                    allowedHosts.add(host);
                }
            }
        }

        // A new bridge each time, with this activity as its listener for title changes.
        javaScriptBridge = new JavaScriptBridge(this);

        // isDownloadEnabled always returns true here, so downloads are on unless a subclass
        // overrides it.
        if (isDownloadEnabled()) {
            webView.setDownloadListener(createDownloadListener());
            javaScriptBridge.setDownloadsEnabled(true);
        }

        // The page's wallet status is echoed back into the page through the enable or disable
        // scripts.
        javaScriptBridge.setGooglePayListener(new IGooglePayListener() {
            @Override
            public void onGooglePayStatusChanged(boolean googlePayAdded) {
                if (googlePayAdded) {
                    enableGooglePay();
                } else {
                    disableGooglePay();
                }
            }
        });

        javaScriptBridge.setListener(this);

        // The name "Android" must match the object called by every injected script, such as
        // Android.findElement and Android.closeWindow.
        webView.addJavascriptInterface(javaScriptBridge, "Android");
    }

    @Override
    public void onTitleChanged(final String title) {
        // Bridge callbacks run on a background thread, so the title update is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTitle(title);
            }
        });
    }

    //endregion

    //region Back and Finish

    /**
     * Handle back button depending on current state
     *
     * @return true.
     */
    @Override
    public boolean handleBackKey() {
        // Before the first load, back closes the screen; after it, only one back chain may run,
        // and later presses are swallowed until backPending is cleared.
        if (!pageLoaded) {
            finish();
        } else if (!backPending.getAndSet(true)) {
            // Marks the page as in a transition until the next valid load resets it in onPageDone.
            inErrorState = true;
            checkMobileBack();
        }
        return true;
    }

    @Override
    protected void closeWebView() {
        // Unlike back and finish-later, closing does not check backPending, so it always starts
        // logout once a page has loaded.
        if (!pageLoaded) {
            finish();
        } else {
            inErrorState = true;
            logoutAndFinish();
        }
    }

    @Override
    protected void onFinishLater() {
        // Same gating as handleBackKey, but the chain tries the continue-later button first.
        if (!pageLoaded) {
            finish();
        } else if (!backPending.getAndSet(true)) {
            inErrorState = true;
            continueLaterWorkflow();
        }
    }

    @Override
    public boolean shouldHandleBack() {
        // Always true, so every back press goes through handleBackKey.
        return true;
    }
    //endregion

    //region JavaScript Controls
    protected boolean isValidPageUrl(String url) {
        // Example: ".../inside.asp?mode=error,timeout" gives modes[0] "error", so false;
        // ".../default.asp" with neither mode nor action is false; a URL with no path segment is
        // true.
        Uri uri = Uri.parse(url);
        String lastFragment = uri.getLastPathSegment();
        if (StringHelper.isEmpty(lastFragment)) {
            return true;
        }
        String mode = uri.getQueryParameter("mode");
        String action = uri.getQueryParameter("action");

        if (lastFragment.equalsIgnoreCase("err.asp")) {
            return false;
        }

        if (lastFragment.equalsIgnoreCase("default.asp") && mode == null && action == null) {
            return false;
        }

        if (lastFragment.equalsIgnoreCase("inside.asp") && mode != null) {
            String[] modes = mode.split(",");
            if (modes.length > 0 && modes[0].equalsIgnoreCase("error")) {
                return false;
            }
        }

        return true;
    }

    /**
     * Host names are lowercased with Locale.US, e.g. "Host.Example" becomes "host.example";
     * duplicates are appended again, and null or empty input returns false without changing the
     * list.
     */
    protected boolean addAllowedHost(String allowedHost) {
        if(StringUtils.isNullOrEmpty(allowedHost)) {
            return false;
        }

        if(allowedHosts == null) {
            allowedHosts = new ArrayList<>();
        }

        allowedHosts.add(allowedHost.toLowerCase(Locale.US));
        return true;
    }

    /**
     * Only http or https links with providerbio=true are taken, and only when shouldOpenInBrowser
     * says no; then the link opens in a new web screen with this screen's allowed hosts and the
     * origin of baseUrl, and true tells the caller the navigation is handled.
     */
    protected boolean tryProviderBioLink(String urlString) {
        Uri uri = Uri.parse(urlString);
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
                boolean isProvider = "true".equals(uri.getQueryParameter("providerbio"));
                if (isProvider) {
                    uri = UrlUtil.withQueryParameter(uri, "providerbio", "true");
                    urlString = uri.toString();
                    if(!shouldOpenInBrowser(urlString)) {
                        //Create a MyChart Web Fragment with the URL
                        MyChartWebViewFragment fragment = MyChartWebViewFragment.createWithDirectUrlDefaults(new DirectUrlArgs(urlString, this.allowedHosts, WebUtil.getOrigin(baseUrl), null));
                        Intent intent = ComponentActivity.createIntent(getBaseContext(), fragment);
                        this.startActivity(intent);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the moworkflow query value case-insensitively: "complete" calls
     * markWorkflowIncomplete, "completeandclose" logs out and finishes, and "start" records the
     * URL in startUrl; other values do nothing.
     */
    protected void handleWorkflowParam(String urlString) {
        Uri currentUri = Uri.parse(urlString);
        Set<String> parameterNames = currentUri.getQueryParameterNames();
        if (parameterNames.contains("moworkflow")) {
            String woParam = currentUri.getQueryParameter("moworkflow");

            if (woParam.equalsIgnoreCase("complete")) {
                markWorkflowIncomplete(currentUri);
            } else if (woParam.equalsIgnoreCase("completeandclose")) {
                closeWorkflow(currentUri);
            } else if (woParam.equalsIgnoreCase("start")) {
                startUrl = currentUri.toString();
            }
        }
    }

    /**
     * Resetting pageLoaded means the next back or close press finishes the activity directly
     * instead of running page scripts.
     */
    protected void markWorkflowIncomplete(Uri currentUri) {
        pageLoaded = false;
    }

    protected void closeWorkflow(Uri currentUri) {
        // Subclasses can override this to change how a closing workflow ends.
        logoutAndFinish();
    }

    // Dismisses overlays, like the normal EHI behavior.
    protected void dismissOverlays() {
        //Sets up Android to handle the callback
        javaScriptBridge.setElementCallback(new JavaScriptBridge.ElementCallback() {
            // When popups exist, each visible lightbox overlay is clicked; if the page script
            // fails, the bridge is told to close the window.
            @Override
            public void onFound() {
                //Page has overlays, close them
                evaluateScript("javascript:(function(){try{$(\".lightbox_overlay:visible\").each(function(index){$(this).click();});}catch(err){Android.closeWindow();}})()");
            }

            // No popups, so the back chain moves on to the previous-step button.
            @Override
            public void onNotFound() {
                //Element is not matching: Page has no overlays.
                //Move on to previous step
                previousStepWorkflow();
            }
        });

        //Attempts to find an element with the "Popup" class, which will mean it's a overlay
        evaluateScript("javascript:(function(){Android.findElement(" + popupCountScript + ");})()");
    }

    //Cancels the workflow if there is no where to go back.
    protected void cancelWorkflow() {
        // Step of the back chain after no previous-step button was found.
        javaScriptBridge.setElementCallback(new JavaScriptBridge.ElementCallback() {
            @Override
            public void onFound() {
                //Clicks the cancel workflow button
                evaluateScript("javascript:(function(){" + getCancelWorkflowScript() + "})()");
            }

            // The finish path touches the activity, so it is posted to the UI thread because the
            // bridge calls back on a background thread.
            @Override
            public void onNotFound() {
                //Element is not matching, there's no way to go back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelWorkflowAndFinish();
                    }
                });
            }
        });

        // The count goes through getCancelWorkflowCountScript so subclasses can change the
        // selector.
        evaluateScript("javascript:(function(){Android.findElement(" + getCancelWorkflowCountScript() + ");})()");
    }

    // Attempts to logout of the current workflow
    protected void cancelWorkflowAndFinish() {
        logoutAndFinish();
    }

    //Logs out of the current workflow
    protected void logoutAndFinish() {
        //Sets up the bridge's callback to read the logout link
        if (javaScriptBridge != null) {
            javaScriptBridge.setLogoutCallback(new JavaScriptBridge.LogoutCallback() {
                @Override
                public void onPathReceived(String uriPath) {
                    Uri currentUri = Uri.parse(baseUrl);
                    String logoutUrl = currentUri.getScheme() + "://" + currentUri.getHost() + uriPath;
                    evaluateScript(logoutUrl);
                }

                @Override
                public void onFinished() {
                    // The bridge signals when logout has finished, and only then is the activity
                    // closed.
                    finish();
                }
            });
        }

        // Web-session screens finish at once, since onDestroy clears the session; other screens
        // first run the page's logout link.
        if (webSessionActive) {
            finish();
        } else {
            // The script triggers the logout link, then passes the same link to Android.getUriPath
            // so the path reaches the callback above.
            evaluateScript("javascript:(function(){" + logoutScript + "Android.getUriPath(" + logoutLinkScript + ");})()");
        }
    }

    //Clicks the "Continue Later" button if there is one, otherwise logs out
    protected void continueLaterWorkflow() {
        // Back-chain variant for finish-later: the continue-later button is clicked if present,
        // otherwise the user is logged out.
        javaScriptBridge.setElementCallback(new JavaScriptBridge.ElementCallback() {
            @Override
            public void onFound() {
                evaluateScript("javascript:(function(){" + clickContinueLaterScript + "})()");
            }

            @Override
            public void onNotFound() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logoutAndFinish();
                    }
                });
            }
        });

        evaluateScript("javascript:(function(){Android.findElement(" + continueLaterCountScript + ");})()");
    }

    //Goes to the previous step in the workflow
    protected void previousStepWorkflow() {
        // When no visible previous-step button exists, the chain falls through to cancelWorkflow.
        javaScriptBridge.setElementCallback(new JavaScriptBridge.ElementCallback() {
            @Override
            public void onFound() {
                //Clicks the visible previous step button
                evaluateScript("javascript:(function(){" + clickPreviousStepScript + "})()");
            }

            @Override
            public void onNotFound() {
                //Element is not matching, cancel the workflow instead.
                cancelWorkflow();
            }
        });

        // previousStepVisibleScript returns 1 only if a previous-step button is visible and not
        // display:none, otherwise 0 or 0 on a script error.
        evaluateScript("javascript:(function(){Android.findElement(" + previousStepVisibleScript + ");})()");
    }

    //Triggers the page's mobile_back handler if it has one, otherwise goes back
    protected void checkMobileBack() {
        // evaluateJavascript must be called on the UI thread, and it returns its value
        // asynchronously.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(mobileBackCheckScript, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String valueString) {
                        // evaluateJavascript returns a JSON-encoded result, so the JavaScript
                        // string "true" arrives as "\"true\""; anything else, including "null"
                        // when no handler exists, takes the native back path.
                        if (!StringHelper.isEmpty(valueString) && valueString.equals("\"true\"")) {
                            evaluateScript("javascript:(function(){" + mobileBackTriggerScript + "})()");
                        } else {
                            goBackOrCancel();
                        }
                    }
                });
            }
        });
    }

    //endregion

    //region Epic Checks
    // Try to determine if this is a logout URL
    protected boolean isLogoutUrl(String newUrl) {
        // Example: ".../bye.asp" is true, and ".../Home?action=LogOut" is true because the whole
        // URL is lowercased; a URL with no path segment is false even when it has action=logout.
        Uri uri = Uri.parse(newUrl);
        String lastPathSegment = uri.getLastPathSegment();
        if (StringHelper.isEmpty(lastPathSegment)) {
            return false;
        }

        if (lastPathSegment.equalsIgnoreCase("bye.asp")) {
            return true;
        }
        return StringHelper.toLowerCaseUs(newUrl).contains("action=logout");
    }

    /**
     * Only http or https URLs are checked; a matching authentication redirect is always consumed
     * (returns true), either by one token retry or by a toast and finish.
     */
    protected boolean handleAppUrl(String urlString) {
        Uri uri = Uri.parse(urlString);
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
                boolean isAuthRedirect = isAuthRedirect(uri);
                if (isAuthRedirect) {
                    // The flag allows one retry: it is cleared here and again at the start of
                    // requestLoginToken.
                    if (pendingTokenRequest) {
                        pendingTokenRequest = false;
                        requestLoginToken();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.wp_generic_servererror), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Login and default.asp pages count only on the same host as baseUrl, while a status of
     * ErrorDuringLogin counts on any host.
     */
    private boolean isAuthRedirect(Uri targetUri) {
        if (baseUrl != null) {
            Uri baseUri = Uri.parse(baseUrl);
            if (baseUri != null && baseUri.getHost().equalsIgnoreCase(targetUri.getHost())) {
                if (isLoginTokenUrl(targetUri)) {
                    return true;
                }

                if (isDefaultAspTokenUrl(targetUri)) {
                    return true;
                }
            }
        }

        if (hasLoginErrorStatus(targetUri)) {
            return true;
        }

        return false;
    }

    private boolean isLoginTokenUrl(Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        if (StringHelper.isEmpty(lastPathSegment)) {
            return false;
        }

        String token = uri.getQueryParameter("token");
        String action = uri.getQueryParameter("action");

        // Example: ".../Login" with no token and no logout action is true; ".../Login?token=abc"
        // or ".../Login?action=logout" is false.
        return lastPathSegment.equalsIgnoreCase("login") && !"logout".equalsIgnoreCase(action) && StringUtils.isNullOrEmpty(token);
    }

    private boolean isDefaultAspTokenUrl(Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        if (StringHelper.isEmpty(lastPathSegment)) {
            return false;
        }

        String token = uri.getQueryParameter("token");
        String action = uri.getQueryParameter("action");

        return lastPathSegment.equalsIgnoreCase("default.asp") && !"logout".equalsIgnoreCase(action) && StringUtils.isNullOrEmpty(token);
    }

    /**
     * All values of a repeated "status" parameter are checked; any one equal to ErrorDuringLogin,
     * ignoring case, is enough.
     */
    private boolean hasLoginErrorStatus(Uri uri) {
        List<String> statusParams = uri.getQueryParameters("status");
        if (statusParams == null) {
            return false;
        }

        for (String status : statusParams) {
            if (!StringUtils.isNullOrEmpty(status)) {
                if ("ErrorDuringLogin".equalsIgnoreCase(status)) {
                    return true;
                }
            }
        }

        return false;
    }

    //endregion

    //region Options Menu
    public void invalidateMenu() {
        // Makes the toolbar ask showToolbarButton again.
        invalidateOptionsMenu();
    }

    //Decides if the options menu is available or not
    @Override
    protected boolean showToolbarButton() {
        return optionsMenuEnabled;
    }

    //endregion

    //region Other Utility Methods
    //Clicks the element matching "button cancelworkflow"
    protected String getCancelWorkflowScript() {
        // If no such button exists, the click throws and the catch asks the bridge to close the
        // window.
        return "try{document.getElementsByClassName('button cancelworkflow')[0].click();}catch(err){Android.closeWindow();}";
    }

    //A simple check to see if an element with class "button cancelworkflow" exists
    protected String getCancelWorkflowCountScript() {
        return "document.getElementsByClassName('button cancelworkflow').length";
    }

    protected String getContinueLaterScript() {
        return "document.getElementsByClassName('button continuelater').length";
    }

    //Sets the result for opening the MyChart view
    protected void setActivityResult(boolean result, Intent data) {
        // result false maps to 0, which is RESULT_CANCELED, and true maps to RESULT_OK; resultFlag
        // keeps the raw value for subclasses.
        resultFlag = result;

        int requestResult = 0;
        if (result) {
            requestResult = RESULT_OK;
        }

        if (data == null) {
            setResult(requestResult);
        } else {
            setResult(requestResult, data);
        }
    }

    /**
     * Same as setActivityResult without result data.
     */
    protected void setResultFlag(boolean result) {
        setActivityResult(result, null);
    }

    //Shows server error when the page doesn't load.
    @Override
    protected void showServerError() {
        // Every server error in this class ends the screen: a toast, then the logout path.
        Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        logoutAndFinish();
    }

    protected void goBackOrCancel() {
        // History navigation clears backPending here because it does not go through
        // evaluateScript; with no history the workflow's previous-step chain takes over.
        if (webView.canGoBack()) {
            webView.goBack();
            backPending.set(false);
        } else {
            previousStepWorkflow();
        }
    }

    /**
     * Scripts are "javascript:" URLs run through loadUrl on the UI thread; backPending is cleared
     * after each dispatch so the next back press is accepted.
     */
    protected void evaluateScript(final String script) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) webView.loadUrl(script);
                backPending.set(false);
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles from the page may contain HTML, which is stripped before display.
        super.setTitle(StringHelper.stripHtml(title.toString()));
    }

    protected boolean isDownloadEnabled() {
        // Subclasses return false to skip the download listener and bridge download support.
        return true;
    }

    protected DownloadListener createDownloadListener() {
        //This is when a user tries to download a file from the webview.
        return new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Null URLs and customer-service pages are ignored, and only links on the same
                // host as baseUrl prompt for download.
                if (url == null) return;
                Uri uri = Uri.parse(url);
                if (uri == null) return;

                if (DeepLinkFeatureIdentifier.CUSTOMER_SERVICE.getFeatureString().equalsIgnoreCase(uri.getQueryParameter("mode"))) return;
                String uriHost = uri.getHost();
                if (!StringHelper.isEmpty(uriHost) && uriHost.equalsIgnoreCase(Uri.parse(baseUrl).getHost())) {
                    // Set before the dialog shows, so WebView errors raised by the download
                    // navigation are ignored in onLoadError.
                    downloading = true;
                    //Prompts the user if they want to download the file
                    AlertDialog.Builder builder = new AlertDialog.Builder(JavaScriptWebViewActivity.this);
                    final FileDownloadArgs downloadArgs = new FileDownloadArgs(uri, userAgent, contentDisposition, mimeType, contentLength);
                    final OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
                    builder.setMessage(getString(R.string.wp_webview_download_prompt)).setPositiveButton(getString(R.string.wp_generic_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The download request is built from the page's URL, headers and the
                            // current organization context, then handed to the system
                            // DownloadManager.
                            DownloadManager.Request downloadRequest = downloadArgs.createDownloadRequest(JavaScriptWebViewActivity.this, orgContext);
                            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                            dm.enqueue(downloadRequest);
                            //Give the user a toast saying the download is starting
                            Toast.makeText(JavaScriptWebViewActivity.this, getString(R.string.wp_webview_downloading_toast), Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton(getString(R.string.wp_generic_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            cancelDownload();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Any way of closing the dialog, including after "Yes", clears the
                            // flag.
                            downloading = false;
                        }
                    });
                    builder.show();
                }
            }
        };
    }
    //endregion

    //region Google Pay
    protected void enableGooglePay() {
        // Pushes the wallet support flag into the page's payment settings when they exist; script
        // errors are returned as strings and not acted on.
        evaluateScript("javascript:(function(){" + enableGooglePayScript + "})()");
    }

    protected void disableGooglePay() {
        evaluateScript("javascript:(function(){" + disableGooglePayScript + "})()");
    }
    //endregion

    //region WebSessionArtifacts
    private class PendingRequest {
        private String url;
        private List<Parameter> parameters;
        private boolean requireLogin;
        private int patientId;
        private boolean orgFlag;
        private String orgId;

        /**
         * isOverride is stored as requireLogin and the session type as patientId.
         */
        public PendingRequest(String url, List<Parameter> params, boolean isOverride, int patient, boolean useOrgInfo, String orgId) {
            this.url = url;
            this.parameters = params;
            this.requireLogin = isOverride;
            this.patientId = patient;
            this.orgFlag = useOrgInfo;
            this.orgId = orgId;
        }

        public boolean isRequireLogin() {
            return requireLogin;
        }

        public String getUrl() {
            return url;
        }

        public String getOrgId() {
            return orgId;
        }

        public List<Parameter> getParameters() {
            return parameters;
        }

        public int getPatientId() {
            return patientId;
        }

        public boolean isOrgFlag() {
            return orgFlag;
        }
    }

    /**
     * Uses baseUrl2, the scheme and host of the first valid page load, as the cookie scope.
     */
    private void clearCookies() {
        //Clears all the cookies
        UrlUtil.clearCookies(baseUrl2, true);
    }
    //endregion

    @Override
    protected boolean handleUrlOverride(WebView view, String urlString) {
        //We have to handle the login token before calling onPageStarted.
        boolean handled = handleAppUrl(urlString);
        if (!handled) {
            handled = super.handleUrlOverride(view, urlString);
        }

        //If we hit the logout page we're going to ignore all further commands and events.
        if(!handled) {
            // Once the logout URL has been seen, the next navigation closes the screen.
            if (onLogoutPage) {
                finish();
            } else {
                // Only navigations left unhandled can set the logout flag or run workflow
                // parameters.
                onLogoutPage = isLogoutUrl(urlString);
                handleWorkflowParam(urlString);
            }
        }
        return handled;
    }

    /**
     * Each new page replaces the previous timer, so only the latest load can time out.
     */
    @Override
    protected void onPageStart(WebView view, String url, Bitmap favicon) {
        //If the logout flag is set, we're not going to bother restarting
        if (!onLogoutPage) {
            //Killing the old timer
            if (loadTimeoutTimer != null) {
                loadTimeoutTimer.cancel();
            }

            //Creating the time out counter
            loadTimeoutTimer = new Timer();

            //If the page doesn't finish loading in 20 seconds, just fail.
            loadTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Calls the superclass version, so a timeout skips this class's
                            // toast-and-logout override.
                            JavaScriptWebViewActivity.super.showServerError();
                        }
                    });
                }
            }, 20000L);
        }
    }

    /**
     * Timeout cancellation comes first so a finished page can never also time out.
     */
    @Override
    protected void onPageDone(WebView view, String url) {
        //Cancel the load timeout timer
        if (loadTimeoutTimer != null) {
            loadTimeoutTimer.cancel();
        }

        // An empty URL uses the superclass error handling, not this class's logout override.
        if (StringUtils.isNullOrEmpty(url)) {
            super.showServerError();
            return;
        }

        // Hiding the view keeps the logout page from showing while the activity finishes.
        if (onLogoutPage) {
            webView.setVisibility(View.GONE);
            //If the logout flag is set, finish the Activity!
            finish();
        } else {
            if (!pageLoaded) {
                pageLoaded = true;
            }
            // didLoadOnce is inherited and set on every completed non-logout page.
            didLoadOnce = true;

            // Pages such as err.asp can load with HTTP 200, so the URL itself is checked.
            if(!isValidPageUrl(url)) {
                //Show server error, the loading endpoint returns 200 even though there is a server error.
                showServerError();
            } else {
                inErrorState = false;

                // Runs the continue-later check on each valid page so the menu follows the current
                // step.
                checkWorkflowState();
                if (StringHelper.isEmpty(baseUrl2)) {
                    Uri uri = Uri.parse(url);
                    baseUrl2 = uri.getScheme() + "://" + uri.getHost();
                }
            }
        }
    }

    /**
     * A load that reaches 100 within one second never shows the overlay; e.g. progress 30 starts a
     * 1000 ms timer, and 100 at 600 ms cancels it.
     */
    @Override
    protected void onProgress(final WebView view, int newProgress) {
        //Callback on load progress
        if (newProgress == 100) {
            // Cancelled and nulled together so the next load can start a new timer.
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }

            if (loadingContainer.getVisibility() == View.VISIBLE) {
                //Show the website by hiding the loading screen.
                loadingContainer.setVisibility(View.GONE);
                setWebViewVisible(true);
            }

            // Touches on the page are blocked from the first partial progress until it reaches
            // 100.
            view.setClickable(true);
        } else {
            if (progressTimer == null) {
                view.setClickable(false);
                progressTimer = new Timer();

                //Run a timer for animations and display purposes
                progressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setWebViewVisible(false);
                                //Hides the browser and shows the loading screen
                                loadingContainer.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }, 1000L);
            }
        }
    }

    @Override
    protected void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Any HTTP error reported for any request ends the screen through the toast-and-logout
        // path.
        showServerError();
    }

    @Override
    protected void onLoadError(WebView view, int errorCode, String description, String failingUrl) {
        //Callback on errors
        if (downloading) {
            Log.d("JavaScriptWebView", "ReceivedError called while downloading:" + description);
            //Errors reported while a download is in progress are ignored
            return;
        }

        if (errorCode == -2) {
            //Deals with hostNotFound errors
            //A hostNotFound error is a Network Error, IE there is no internet connection or navigation to host is impossible
            showErrorState(true, new ServiceError(), false);
        } else {
            //Any other error: show a toast, then log out and finish
            showServerError();
        }
    }

    //SCRIPTS
    protected final String previousStepVisibleScript = "(function(){try{var n=0;$(\'.button.previousstep\').filter(':visible').each(function(){if($(this).css('display')!=='none'){n=1;return;}});return n;}catch(err){return 0;}})()";
    /**
     * Clicks only the first visible previous-step button, since returning false stops the each
     * loop; a script error asks the bridge to close the window.
     */
    protected final String clickPreviousStepScript = "try{$(\'.button.previousstep\').filter(':visible').each(function(){if($(this).css('display')==='none'){return;}$(this).click();return false;});}catch(err){Android.closeWindow();}";
    /**
     * Same selector as getCancelWorkflowCountScript.
     */
    protected final String cancelWorkflowCountScript = "document.getElementsByClassName('button cancelworkflow').length";
    protected final String clickCancelWorkflowScript = "try{document.getElementsByClassName('button cancelworkflow')[0].click();}catch(err){Android.closeWindow();}";
    protected final String continueLaterCountScript = "document.getElementsByClassName('button continuelater').length";
    protected final String clickContinueLaterScript = "try{document.getElementsByClassName('button continuelater')[0].click();}catch(err){Android.closeWindow();}";
    /**
     * Counts elements with class "Popup" for dismissOverlays.
     */
    protected final String popupCountScript = "document.getElementsByClassName('Popup').length";
    protected final String closeOverlaysScript = "try{$(\".lightbox_overlay:visible\").each(function(index){$(this).click();});}catch(err){Android.closeWindow();}";
    /**
     * Used in logoutAndFinish before asking for the link path; a failure asks the bridge to close
     * the window.
     */
    protected final String logoutScript = "try{makeLink('Home/Logout?skipCommunityLogout=1');}catch(err){Android.closeWindow();}";
    /**
     * Passed to Android.getUriPath so the bridge receives the logout path.
     */
    protected final String logoutLinkScript = "makeLink('Home/Logout?skipCommunityLogout=1')";
    /**
     * Fires the page's mobile_back event through the page's own jQuery instance.
     */
    protected final String mobileBackTriggerScript = "$afe.jq(window).trigger(\"mobile_back\");";
    /**
     * Looks in jQuery's event registry for a mobile_back handler and returns the string "true"
     * only when one exists, otherwise undefined.
     */
    protected final String mobileBackCheckScript = "(function(){if($._data(window, \"events\") && $._data(window, \"events\")['mobile_back']) {return \"true\"}})();";
    protected final String mobileBackAvailableScript = "(function(){if(window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onMobileBack) { return true } return false})();";
    protected final String mobileBackInvokeScript = "window.EpicPx.MobileIntegration.onMobileBack()";
    /**
     * Only pushes an entry when the page defines the wallet list; otherwise nothing changes.
     */
    private final String enableGooglePayScript = "try {" +
            "if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {" +
            "$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: 2, isSupported: true});" +
            "}" +
            "} catch(err) { return String(err); }";

    /**
     * Same as the enable script but pushes isSupported false.
     */
    private final String disableGooglePayScript = "try {" +
            "if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {" +
            "$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: 2, isSupported: false});" +
            "}" +
            "} catch(err) { return String(err); }";
    //SCRIPTS END

}
