/*
 * Keeps one background WebView signed in to a MyChart web session for the current user, patient
 * and encounter, through a singleton that the static methods reach via getInstance. Requests
 * become WebSessionEvents that enqueueEvent runs one at a time through runEvent; each handler's
 * completion listener calls processNextEvent, which starts the next queued event or, once the
 * queue is empty, notifies waiting listeners. Each handler ends in fireWebViewWithParams, which
 * gets a direct url or login token from a web service, loads it into a freshly built WebView and
 * reports success when the finishing page's last path segment matches the mode. A successful init
 * or keep alive posts the next keep alive on the Handler, so the session keeps being pinged until
 * the user times out, the jump lock is set or the session is reset. requestId discards stale page
 * loads, and creationLocked and jumpLocked refuse new web requests.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages the MyChart web session that is kept in a background WebView.
 */
public class WebSessionManager {

    /**
     * Listener for getting notified when web session events have completed.
     */
    public interface IWebSessionEventListener {
        /**
         * Internal listeners built in runEvent use this call to advance the queue, and
         * notifyListeners always passes true.
         */
        void onComplete(boolean success);
    }

    /**
     * Internal callback of fireWebViewWithParams; url is the last page started in the WebView, or
     * null when the request failed before any page loaded.
     */
    private interface IFireWebViewListener {
        void onFinished(boolean success, String url);
    }

    /**
     * Set by scheduleTimeout and read by the keep alive runnable; held weakly so the manager does
     * not keep the context alive.
     */
    private WeakReference<Context> contextRef;

    /**
     * fireWebViewWithParams destroys the previous WebView and builds a new one for every request;
     * resetSession and resetWebView drop it.
     */
    private WebView webView;
    /**
     * Contexts of the session that last finished starting; hasActiveUser is true exactly when
     * userContext is non-null.
     */
    private UserContext userContext = null;
    private PatientContext patientContext = null;
    private EncounterContext encounterContext = null;
    /**
     * Last url started when the session came up, or the dcTrac value given to updateContext;
     * logoutSession resets the web session for its base url when a logout fails.
     */
    private String sessionUrl = null;

    /**
     * Running event; null means the queue is idle, and only in that case does enqueueEvent run a
     * new event at once.
     */
    private WebSessionEvent currentEvent = null;
    /**
     * Pending events in arrival order, taken one per completion by processNextEvent.
     */
    private LinkedList<WebSessionEvent> eventQueue = new LinkedList<>();
    /**
     * Waiters for the queue to go idle, held weakly; notifyListeners removes each entry as it is
     * notified.
     */
    private List<WeakReference<IWebSessionEventListener>> listeners = new ArrayList<>();

    /**
     * True while resetRunnable is posted, so at most one forced reset is pending however many
     * listeners ask for one.
     */
    private boolean queueTimerScheduled = false;
    /**
     * Static, so it outlives destroySession and clearManager and applies to every later instance.
     */
    private static boolean cacheDisabled;
    /**
     * While set, setUpLogout and any request without a direct url fail at once; logoutSession
     * clears it before firing.
     */
    private boolean jumpLocked = false;
    /**
     * While true every web request is refused; lockSessionCreation sets it and onWebViewDestroyed
     * clears it.
     */
    private AtomicBoolean creationLocked = new AtomicBoolean(false);
    /**
     * True between destroySession and its cookie removal callback; makes registerListener store
     * listeners even when the queue is empty.
     */
    private boolean destroyed = false;

    /**
     * Delay before the next keep alive ping; static so a value set by setTimeoutMinutes carries
     * over to new instances.
     */
    private static long timeoutMillis = 30 * 1000; // 30 seconds
    /**
     * Incremented by each fireWebViewWithParams call and by both resets; loadPage and postPage
     * skip work tagged with an older value, so a slow reply for an abandoned request never loads
     * into the newer WebView.
     */
    private int requestId = 0;

    private static WebSessionManager instance;
    /**
     * The no-argument Handler binds to the Looper of the thread that first builds the manager, so
     * the keep alive and reset runnables run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Logout url fetched ahead by setUpLogout; applyContext queues a set-up event only while it is
     * null, and setContexts, initSession and unlockJump clear it.
     */
    private String logoutUrl;

    /**
     * Private so that getInstance creates the manager.
     */
    private WebSessionManager() {

    }


    /**
     * Updates the current user and patient session context.
     * @param currentContext the activity that is initializing the session or logging in.
     * @param nextUserContext the user for the session to use.
     * @param nextPatientContext the patient for the session to use.
     * @param nextEncounterContext the encounter for the session to use (null if none).
     */
    public static void updateContext(final Context currentContext, UserContext nextUserContext, PatientContext nextPatientContext,
                                     EncounterContext nextEncounterContext, String dcTrac) {
        // dcTrac ends up in sessionUrl through setContexts.
        getInstance().applyContext(currentContext, nextUserContext, nextPatientContext, nextEncounterContext, dcTrac);
    }

    public static void lockSessionCreation() {
        // After this, setUpLogout and fireWebViewWithParams fail every request until
        // onWebViewDestroyed clears the lock.
        getInstance().lockCreation();
    }

    /**
     * Queues a switch to the given user, patient and encounter.
     * @param currentContext the activity that is initializing the session or logging in.
     * @param nextUserContext the user for the event.
     * @param nextPatientContext the patient for the event.
     */
    public static void enqueueSwitchEvent(final Context currentContext, UserContext nextUserContext, PatientContext nextPatientContext,
            EncounterContext nextEncounterContext) {
        // The event is dropped without a callback when the user's organization lacks the direct
        // url feature; see enqueueEvent.
        getInstance().enqueueEvent(currentContext, WebSessionEvent.createSwitchContextEvent(nextUserContext, nextPatientContext, nextEncounterContext));
    }


    /**
     * Only logs out the current session when the target differs from it; it does not start a new
     * session.
     */
    public static void changeContext(final Context currentContext, UserContext nextUserContext, PatientContext nextPatientContext,
            EncounterContext nextEncounterContext) {
        getInstance().queueContextChange(currentContext, nextUserContext, nextPatientContext, nextEncounterContext);
    }

    /**
     * Queues a switch to the given user, patient and encounter.
     *
     * @param currentContext the activity that is initializing the session or logging in.
     * @param nextUserContext the user.
     * @param nextPatientContext the patient.
     * @param nextEncounterContext the encounter.
     */
    public static void enqueueContextEvent(final Context currentContext, UserContext nextUserContext, PatientContext nextPatientContext,
            EncounterContext nextEncounterContext) {
        // Builds the same switch event as enqueueSwitchEvent.
        getInstance().enqueueEvent(currentContext, WebSessionEvent.createSwitchContextEvent(nextUserContext, nextPatientContext, nextEncounterContext));
    }


    public static void addIdleListener(IWebSessionEventListener listener) {
        // Same as addListener with scheduleReset true: when work is pending, a reset is posted two
        // seconds ahead, and processNextEvent cancels it if an event finishes first.
        getInstance().registerListener(listener, true);
    }

    public static void updateEncounterContext(UserContext user, PatientContext patient, EncounterContext encounter) {
        // Replaces only the encounter in place; a different user or patient resets the whole
        // session instead.
        getInstance().updateEncounter(user, patient, encounter);
    }

    public static void lockJump() {
        // Also cancels the pending keep alive.
        WebSessionManager.getInstance().setJumpLocked();
    }


    /**
     * Adds a web session event listener waiting for all web session requests to complete.
     * @param listener the listener waiting for completion. This cannot be null.
     */
    public static void addListener(IWebSessionEventListener listener) {
        // Waits for the queue to go idle without arming the forced reset.
        addListener(listener, false);
    }

    /**
     * Adds a web sessin event listener waiting for all web session requests to complete.
     * @param listener the listener waiting for completion. This cannot be null.
     * @param scheduleReset schedule the reset of the current events to complete.
     */
    public static void addListener(IWebSessionEventListener listener, boolean scheduleReset) {
        getInstance().registerListener(listener, scheduleReset);
    }

    /**
     * Sets the timeout before the next keep alive request is sent
     * to the web server. The value is kept between 1 and 60 and
     * multiplied by 1000 to get milliseconds.
     * @param minutes the timeout value between keep alive requests.
     */
    public static void setTimeoutMinutes(long minutes) {
        // For example, 0 becomes 1 and 90 becomes 60, giving timeoutMillis of 1000 and 60000.
        if (minutes < 1) {
            minutes = 1; // Timeout cannot be less than one.
        } else if (minutes > 60) {
            minutes = 60; // Timeout cannot be more than 60.
        }
        timeoutMillis = minutes * 1000;
    }

    /**
     * Disables the caching of the encrypted direct url for logout and keep alive requests.
     */
    public static void disableDirectUrlCache() {
        // fireWebViewWithParams then skips mode.cacheDirectUrl, so every direct url request goes
        // to the web service unless one was cached earlier.
        cacheDisabled = true;
    }

    /**
     * Read before caching a freshly fetched direct url.
     */
    static boolean isCacheDisabled() {
        return cacheDisabled;
    }

    /**
     * Tears down the current manager, replaces it with a fresh one and clears all cookies before
     * queueing a new session for the given user, patient and encounter.
     */
    public static void destroySession(final Context currentContext, final UserContext user, final PatientContext patient,
                                      final EncounterContext encounter) {
        // Stops the old WebView and removes the runnables posted on the old instance's handler,
        // which would otherwise still fire on the dropped instance.
        getInstance().resetWebView();
        // With instance cleared, getInstance builds a new manager, which is marked destroyed so
        // listeners registered meanwhile are stored instead of completing at once.
        instance = null;
        getInstance().destroyed = true;
        // The init event is queued only after removeAllCookies reports back, so the new session
        // does not start with the old cookies.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                WebSessionManager.getInstance().enqueueEvent(currentContext, WebSessionEvent.createInitSessionEvent(user, patient, encounter));
                // Cleared after enqueueing, so a listener registered from here on waits for the
                // init event that is now running.
                WebSessionManager.getInstance().destroyed = false;
            }
        });

    }

    /**
     * Queues a cleanup, which logs out the session using the contexts stored now; does nothing
     * when no user is active.
     */
    public static void addCurrentEvent(Context context) {
        if (hasActiveUser()) {
            WebSessionManager.getInstance().enqueueEvent(context, WebSessionEvent.createCleanupSessionEvent(getInstance().userContext, getInstance().patientContext, getInstance().encounterContext));
        }
    }

    /**
     * Same stale-request guard as loadPage, but posts form data for a login token response that
     * asks for a POST.
     */
    private void postPage(final String urlPath, final byte[] postData, final int localRequestId) {
        if (localRequestId != requestId) {
            return;
        }
        if (webView != null) {
            webView.postUrl(urlPath, postData);
        }
    }


    private synchronized void queueContextChange(final Context currentContext, UserContext nextUserContext, PatientContext nextPatientContext,
            EncounterContext nextEncounterContext) {

        // Same encounter fallback as setContexts, so a patient or user context that is itself an
        // EncounterContext is compared against the stored encounter.
        if (nextEncounterContext == null) {
            if (nextPatientContext instanceof EncounterContext) {
               nextEncounterContext = (EncounterContext) nextPatientContext;
            } else if (nextUserContext instanceof EncounterContext) {
                nextEncounterContext = (EncounterContext) nextUserContext;
            }
        }

        // With no active session there is nothing to clean up.
        if (!hasActiveUser()) {
            return;
        }

        // The next context differs from the current one, so clean up the current session.
        if (isContextChanged(nextUserContext, nextPatientContext, nextEncounterContext)) {
            // Only logs out, using the stored contexts, not the next ones.
            enqueueEvent(currentContext, WebSessionEvent.createCleanupSessionEvent(userContext, patientContext, encounterContext));
        }
    }

    /**
     * The parameter shadows the field; this.currentEvent is the running event.
     */
    private synchronized void enqueueEvent(Context currentContext, WebSessionEvent currentEvent) {
        // Events for a null user or one whose organization lacks the direct url feature are
        // dropped without any callback, so listeners of such an event are never called.
        if (!isDirectUrlSupported(currentEvent.getUserContext())) {
            return;
        }

        // Idle queue: run now. A handler may complete synchronously, for example a refused
        // setUpLogout, which re-enters processNextEvent on the same thread; synchronized is
        // reentrant, so this does not block.
        if (this.currentEvent == null) {
            this.currentEvent = currentEvent;
            runEvent(currentContext);
        } else {
            // Example: queue [CLEANUP, SWITCH to A] plus a new SWITCH to B becomes [CLEANUP,
            // SWITCH to B]; only the last pending entry is checked, and a switch that is already
            // running is untouched.
            if (eventQueue.size() > 0) {
                WebSessionEvent.SessionEventType type = currentEvent.getType();
                // Remove back to back context switches - no need to keep the first switch.
                if (type == WebSessionEvent.SessionEventType.SWITCH_CONTEXT &&
                        eventQueue.getLast().getType() == WebSessionEvent.SessionEventType.SWITCH_CONTEXT) {
                    eventQueue.removeLast();
                }
            }
            eventQueue.addLast(currentEvent);
        }
    }

    /**
     * The queue advances only when the handler calls this listener, so a handler that never calls
     * back leaves later events waiting until a reset.
     */
    private void runEvent(final Context currentContext) {

        IWebSessionEventListener listener = new IWebSessionEventListener() {

            @Override
            public void onComplete(boolean success) {
                // The success flag is ignored: a failed event still lets the next one run.
                processNextEvent(currentContext);
            }
        };

        UserContext newUser = this.currentEvent.getUserContext();
        PatientContext newPatient = this.currentEvent.getPatientContext();
        EncounterContext newEncounter = this.currentEvent.getEncounterContext();
        switch (this.currentEvent.getType()) {
            case INIT_SESSION:
                initSession(currentContext, newUser, newPatient, newEncounter, listener);
                break;
            case KEEP_ALIVE:
                keepAlive(currentContext, newUser, newPatient, newEncounter, listener);
                break;
            case CLEANUP_SESSION:
                logoutSession(currentContext, newUser, newPatient, newEncounter, listener, false);
                break;
            case SWITCH_CONTEXT:
                switchContext(currentContext, newUser, newPatient, newEncounter, listener);
                break;
            case SET_UP_LOGOUT:
                setUpLogout(newUser, newPatient, newEncounter, listener);
                break;
        }
    }

    /**
     * Requests the logout direct url ahead of time and stores it.
     * The stored url is cleared when the context changes or the session ends.
     */
    private void setUpLogout(UserContext userContext,
                                     PatientContext patientContext,
                                     EncounterContext encounterContext,
                                     final IWebSessionEventListener listener) {
        // Reports failure at once; the queue still advances because processNextEvent ignores the
        // flag.
        if (jumpLocked) {
            listener.onComplete(false);
            return;
        }
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        // Same gate as in fireWebViewWithParams, repeated because this handler calls the web
        // service directly instead of loading a page.
        if (applicationComponentAPI == null || !applicationComponentAPI.isWebSessionAllowed() || creationLocked.get()) {
            listener.onComplete(false);
            return;
        }

        // Asks for a LOGOUT mode url but never loads it; the result is only kept in logoutUrl.
        IWebService<GetMyChartUrlResponse> getDirectUrl = WebSessionWebServiceAPIHelper.getMyChartUrl(
                new MyChartWebArgs(userContext, patientContext, encounterContext, WebSessionModeEnum.LOGOUT.getMode(),
                        new ArrayList<Parameter>()));
        // A null service object counts as failure.
        if (getDirectUrl != null) {
            getDirectUrl.onComplete(new OnWebServiceCompleteListener<GetMyChartUrlResponse>() {
                @Override
                public void onWebServiceComplete(GetMyChartUrlResponse result) {
                        // An empty url counts as failure and leaves logoutUrl unchanged.
                        if (!StringUtils.isNullOrEmpty(result.getUrl())) {
                            logoutUrl = result.getUrl();
                            listener.onComplete(true);
                        } else {
                            listener.onComplete(false);
                        }
                }
            }).onError(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                    listener.onComplete(false);
                }
            }).run();
        } else {
            listener.onComplete(false);
        }
    }

    private void initSession(final Context currentContext,
                             final UserContext userContext,
                             final PatientContext patientContext,
                             final EncounterContext encounterContext,
                             final IWebSessionEventListener listener) {
        // Cleared first so logout and cached mode urls from an earlier session are not reused by
        // the new one.
        logoutUrl = null;
        WebSessionModeEnum.clearCachedDirectUrls();
        // includesResponseType false takes the login token route in fireWebViewWithParams rather
        // than the direct url route.
        fireWebView(currentContext, userContext, patientContext, encounterContext, WebSessionModeEnum.INIT_MODE, false,
                new IFireWebViewListener() {
            @Override
            public void onFinished(boolean success, String lastUrl) {
                // Drops any keep alive left from the previous session before deciding whether to
                // schedule a new one.
                handler.removeCallbacks(keepAliveRunnable);
                if (success) {
                    // lastUrl, the last page started, becomes sessionUrl, which logoutSession uses
                    // when a later logout fails.
                    setContexts(userContext, patientContext, encounterContext, lastUrl);
                    // Queued behind the running init, so it runs after this one completes and
                    // fetches the logout url for the new contexts.
                    enqueueEvent(currentContext, WebSessionEvent.createSetUpLogoutEvent(userContext, patientContext, encounterContext));
                    scheduleTimeout(currentContext);
                } else {
                    // Failure leaves no active user, so later keep alives and queueContextChange
                    // do nothing.
                    setContexts(null, null, null, null);
                }
                if (listener != null) {
                    listener.onComplete(success);
                }
            }
        });
    }

    private void logoutSession(final Context currentContext, final UserContext userContext,
            final PatientContext patientContext, final EncounterContext encounterContext,
            final IWebSessionEventListener listener, boolean contextSkip) {
        handler.removeCallbacks(keepAliveRunnable);
        // Captured before setContexts at the end of this method clears sessionUrl, which happens
        // before the page load finishes.
        final String lastUrl = sessionUrl;
        ArrayList<Parameter> parameters = new ArrayList<>();
        // contextSkip is true only when called from switchContext; runEvent passes false.
        if (contextSkip) {
            parameters.add(new Parameter("skipCommunityLogout", "1"));
        }
        // Clears the jump lock so the url request below, which has no direct url, is not refused.
        clearJumpLock();
        // With urlIncludesResponseType true and no direct url, a cached LOGOUT url is loaded if
        // there is one; otherwise the web service is asked with these parameters.
        fireWebViewWithParams(currentContext, userContext, patientContext, encounterContext, WebSessionModeEnum.LOGOUT, true,
            new IFireWebViewListener() {
                @Override
                public void onFinished(boolean success, String ignoreLastUrl) {
                    // When the logout did not end on an expected page, the MyChartRef component
                    // resets the web session for the base of the session url; with no usable base
                    // url nothing is reset.
                    if (!success) {
                        String centerUrl = WebUtil.getBaseUrl(lastUrl);
                        if (!StringUtils.isNullOrEmpty(centerUrl)) {
                            IMyChartRefComponentAPI myChartRefAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
                            if (myChartRefAPI != null) {
                                myChartRefAPI.resetWebSession(centerUrl, true);
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onComplete(success);
                    }
                }
            }, null, parameters);
        // Clears the contexts right away, before the logout finishes, so hasActiveUser is already
        // false while it runs.
        setContexts(null, null, null, null);
    }

    private void keepAlive(final Context currentContext, final UserContext userContext, final PatientContext patientContext,
            final EncounterContext encounterContext, final IWebSessionEventListener listener) {
        // If the session ended before this queued event ran, it succeeds without any request.
        if (hasActiveUser()) {
            // First step in KEEP_ALIVE mode; only its success starts the KEEP_ALIVE_ASP step.
            fireWebView(currentContext, userContext, patientContext, encounterContext, WebSessionModeEnum.KEEP_ALIVE, true,
                    new IFireWebViewListener() {
                @Override
                public void onFinished(boolean success, String ignoreLastUrl) {
                    if (success) {
                        // Second step of the keep alive.
                        fireWebView(currentContext, userContext, patientContext, encounterContext, WebSessionModeEnum.KEEP_ALIVE_ASP, true,
                                new IFireWebViewListener() {
                            @Override
                            public void onFinished(boolean success, String ignoreLastUrl) {
                                if (success) {
                                    // Reschedules with the context saved by the previous schedule;
                                    // after any failure nothing reschedules, so pings stop until
                                    // an init or updateContext schedules again.
                                    scheduleTimeout(contextRef.get());
                                }
                                if (listener != null) {
                                    listener.onComplete(success);
                                }
                            }
                        });
                    } else if (listener != null) {
                        listener.onComplete(false);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onComplete(true);
            }
        }
    }

    private void switchContext(final Context currentContext, final UserContext nextUserContext,
                               final PatientContext nextPatientContext,
                               final EncounterContext nextEncounterContext,
                               final IWebSessionEventListener listener) {
        // Compared with the stored contexts when the event runs, so switching to the session
        // already active succeeds without any request.
        if (isContextChanged(nextUserContext, nextPatientContext, nextEncounterContext)) {
            if (this.userContext != null) {
                // With a session present, logs out first with skipCommunityLogout and then starts
                // the new session.
                logoutSession(currentContext, this.userContext, this.patientContext, this.encounterContext, new IWebSessionEventListener() {
                    @Override
                    public void onComplete(boolean success) {
                        // Starts the new session whether or not the logout succeeded; only the
                        // init result reaches the listener.
                        initSession(currentContext, nextUserContext, nextPatientContext, nextEncounterContext, new IWebSessionEventListener() {
                            @Override
                            public void onComplete(boolean success2) {
                                if (listener != null) {
                                    listener.onComplete(success2);
                                }
                            }
                        });
                    }
                }, true);
            } else {
                initSession(currentContext, nextUserContext, nextPatientContext, nextEncounterContext, new IWebSessionEventListener() {
                    @Override
                    public void onComplete(boolean success) {
                        if (listener != null) {
                            listener.onComplete(success);
                        }
                    }
                });
            }
        } else {
            if (listener != null) {
                listener.onComplete(true);
            }
        }
    }

    /**
     * Shorthand with no direct url and no extra parameters.
     */
    private void fireWebView(Context currentContext, UserContext user, PatientContext patient,
                             EncounterContext encounter, WebSessionModeEnum param, boolean includesResponseType,
                             IFireWebViewListener listener) {
        fireWebViewWithParams(currentContext, user, patient, encounter, param, includesResponseType, listener, null, null);
    }

    /**
     * Builds a new WebView and loads the url for mode; the listener hears through finish when a
     * finished page is judged, or directly when a step fails before any page is loaded.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void fireWebViewWithParams(final Context currentContext, final UserContext userContext,
                                       final PatientContext patientContext,
                                       final EncounterContext encounterContext, final WebSessionModeEnum mode,
                                       final  boolean urlIncludesResponseType,
                                       final IFireWebViewListener listener, String directUrl,
                                       final ArrayList<Parameter> contextParameters) {
        // Incremented before any check, so even a refused request invalidates loads still pending
        // from earlier calls.
        final int localRequestId = ++requestId;

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        // Refused when the application component is missing, web sessions are not allowed or
        // creation is locked; the old WebView is kept in that case.
        if (applicationComponentAPI == null || !applicationComponentAPI.isWebSessionAllowed() || creationLocked.get()) {
            listener.onFinished(false, null);
            return;
        }

        // The old view may already have been destroyed by onPageFinished, so teardown errors are
        // swallowed.
        if (webView != null) {
            try {
                webView.stopLoading();
                webView.destroy();
            } catch (Exception ex) {
                // Ignore failures while tearing down the old WebView.
            }
            webView = null;
        }

        // Built on the application context so the WebView holds no reference to the calling
        // Activity.
        webView = new WebView(currentContext.getApplicationContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            // Per-WebView state: finished lets finish report at most once, and lastUrl tracks the
            // latest page started.
            private boolean finished = false;
            private String lastUrl = null;

            private void finish(boolean success) {
                if (!finished && listener != null) {
                    finished = true;
                    listener.onFinished(success, lastUrl);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Uri uri = Uri.parse(url);
                if (uri == null) {
                    finish(false);
                    view.destroy();
                    return;
                }
                // found is set when the last path segment equals any expected segment of the mode,
                // ignoring case; with no list, no page can succeed.
                boolean found = false;
                if (mode.getLastPathSegments() != null) {
                    for (String lastPathSegment : mode.getLastPathSegments()) {
                        if (matchesPathSegment(uri, lastPathSegment)) {
                            found = true;
                        }
                    }
                }
                // A page whose last segment is in the ignore list is passed over without
                // finishing, so loading goes on to the next page.
                boolean ignore = false;
                if (mode.getIgnorePathSegments() != null) {
                    for (String lastPathSegment : mode.getIgnorePathSegments()) {
                        if (matchesPathSegment(uri, lastPathSegment)) {
                            ignore = true;
                            break;
                        }
                    }
                }
                // The first finished page not ignored decides the result, and the view is
                // destroyed; e.g. a page ending in an ignored segment is skipped and a following
                // page ending in an expected one reports success.
                if (!ignore) {
                    finish(found);
                    view.destroy();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records each page start so finish and the HTTP error check know the current url.
                lastUrl = url;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // A 404 or 500 fails the request only when the request path equals the stored
                // lastUrl, ignoring case; other errors are left to onPageFinished, and finish's
                // flag stops a second report.
                if (lastUrl != null && request.getUrl() != null
                        && request.getUrl().getPath() != null
                        && request.getUrl().getPath().equalsIgnoreCase(lastUrl)
                        && (errorResponse.getStatusCode() == 404 || errorResponse.getStatusCode() == 500)) {
                    finish(false);
                }
            }
        });

        // A caller-supplied direct url is loaded straight away, skipping the jump lock check and
        // the web service; every call in this class passes null.
        if (!StringUtils.isNullOrEmpty(directUrl)) {
            loadPage(directUrl, HttpHeaderFieldsManager.getInstance().getHeaders(), localRequestId);
        } else {
            // Without a direct url the jump lock refuses the request.
            if (jumpLocked) {
                listener.onFinished(false, null);
                return;
            }
            // True takes the direct url route, used by logout and both keep alive steps; false
            // takes the login token route, used by init.
            if (urlIncludesResponseType) {
                // A url cached for this mode skips the web service; initSession clears the cache,
                // and setContexts clears it when the context changes.
                if (mode.hasCachedDirectUrl()) {
                    loadPage(mode.getCachedRedirectURL(), HttpHeaderFieldsManager.getInstance().getHeaders(), localRequestId);
                } else {
                    // contextParameters is null when called through fireWebView.
                    ArrayList<Parameter> parameters = contextParameters;
                    if (parameters == null) {
                        parameters = new ArrayList<>();
                    }

                    IWebService<GetMyChartUrlResponse> getDirectUrl = WebSessionWebServiceAPIHelper.getMyChartUrl(
                            new MyChartWebArgs(userContext, patientContext, encounterContext, mode.getMode(), parameters));
                    if (getDirectUrl != null) {
                        getDirectUrl.onComplete(new OnWebServiceCompleteListener<GetMyChartUrlResponse>() {
                            @Override
                            public void onWebServiceComplete(GetMyChartUrlResponse result) {
                                if (StringUtils.isNullOrEmpty(result.getUrl())) {
                                    listener.onFinished(false, null);
                                } else {
                                    // Cached per mode unless disableDirectUrlCache was called, so
                                    // the next request in the same mode skips the web service.
                                    if (!isCacheDisabled()) {
                                        mode.cacheDirectUrl(result.getUrl());
                                    }
                                    // loadPage ignores this when a newer request or a reset has
                                    // changed requestId while the service ran.
                                    loadPage(result.getUrl(), HttpHeaderFieldsManager.getInstance().getHeaders(), localRequestId);
                                }
                            }
                        }).onError(new OnWebServiceErrorListener() {
                            @Override
                            public void onWebServiceError(WebServiceFailedException ex) {
                                listener.onFinished(false, null);
                            }
                        }).run();
                    } else {
                        listener.onFinished(false, null);
                    }
                }
            } else {
                // Init route: the response says whether to POST its data or load its url.
                IWebService<GetLoginTokenResponse> getLoginToken = WebSessionWebServiceAPIHelper.getLoginToken(
                        new MyChartWebArgs(userContext, patientContext, encounterContext, mode.getMode(),
                                new ArrayList<Parameter>()));
                if (getLoginToken != null) {
                    getLoginToken.onComplete(new OnWebServiceCompleteListener<GetLoginTokenResponse>() {
                        @Override
                        public void onWebServiceComplete(GetLoginTokenResponse result) {
                            if (result.isPostRequest()) {
                                // getBytes with no argument encodes the post data in the platform
                                // default charset.
                                postPage(result.getUrl(), result.getPostData().getBytes(), localRequestId);
                            } else {
                                loadPage(result.getUrl(), HttpHeaderFieldsManager.getInstance().getHeaders(), localRequestId);
                            }
                        }
                    }).onError(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException ex) {
                            listener.onFinished(false, null);
                        }
                    }).run();
                } else {
                    listener.onFinished(false, null);
                }
            }
        }
    }

    /**
     * Loads only if localRequestId is still the latest, so replies for superseded requests do
     * nothing.
     */
    private void loadPage(final String urlPath, Map<String, String> headers, final int localRequestId) {
        if (localRequestId != requestId) {
            return;
        }
        if (webView != null) {
            webView.loadUrl(urlPath, headers);
        }
    }

    /**
     * Compares only the last path segment, ignoring case; a url with no last segment never
     * matches.
     */
    private boolean matchesPathSegment(Uri uri, String pathSegment) {
        String segment = uri.getLastPathSegment();
        if (StringUtils.isNullOrEmpty(segment)) {
            return false;
        } else {
            return segment.equalsIgnoreCase(pathSegment);
        }
    }

    /**
     * Compares user, then patient, then encounter with the stored contexts, stopping at the first
     * difference; a null next value counts as unchanged only when the stored one is null too. E.g.
     * same user and patient, next encounter null and one stored, gives true.
     */
    private boolean isContextChanged(UserContext nextUserContext,
                                     PatientContext nextPatientContext,
                                     EncounterContext nextEncounterContext) {

        boolean isChanged = true;

        if (nextUserContext == null) {
            isChanged = userContext != null;
        } else {
            isChanged = !nextUserContext.isSameUser(userContext);
        }

        if (!isChanged) {
            if (nextPatientContext == null) {
                isChanged = patientContext != null;
            } else {
                isChanged = !nextPatientContext.isSamePatient(patientContext);
            }
        }

        if (!isChanged) {
            if (nextEncounterContext == null) {
                isChanged = encounterContext != null;
            } else {
                isChanged = !nextEncounterContext.isSameEncounter(encounterContext);
            }
        }

        return isChanged;
    }

    /**
     * Drops the WebView, contexts, keep alive and queue; waiting listeners are told true even
     * though the dropped events never ran.
     */
    private synchronized void resetSession() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        setContexts(null, null, null, null);
        handler.removeCallbacks(keepAliveRunnable);
        currentEvent = null;
        eventQueue.clear();
        notifyListeners();
        // Makes any web service reply still in flight do nothing in loadPage and postPage.
        requestId++;
        queueTimerScheduled = false;
        handler.removeCallbacks(resetRunnable);
    }

    private Runnable keepAliveRunnable = new Runnable() {

        @Override
        public void run() {
            /*
             * Make sure both the weak reference is valid and that we have a user.
             */
            Context context = contextRef.get();
            IPEUser user = userContext == null ? null : userContext.getUser();
            if (user != null) {
                // No ping when the context was collected, the session ended or the user timed out;
                // nothing reschedules then. The ping is queued, so it waits behind any running
                // event.
                if (context != null && hasActiveUser() && !user.isTimeout()) {
                    enqueueEvent(context, WebSessionEvent.createKeepAliveEvent(userContext, patientContext, encounterContext));
                }
            }
        }
    };

    /**
     * Posted by registerListener with scheduleReset; runs two seconds later unless
     * processNextEvent or a reset removes it first.
     */
    private Runnable resetRunnable = new Runnable() {

        @Override
        public void run() {
            resetSession();
        }
    };

    private synchronized void processNextEvent(final Context context) {
        // Cancels the pending forced reset because the queue is moving again.
        currentEvent = null;
        handler.removeCallbacks(resetRunnable);
        queueTimerScheduled = false;
        if (eventQueue.size() > 0) {
            currentEvent = eventQueue.removeFirst();
            runEvent(context);
        } else {
            // Listeners are told only when the queue runs empty, not after each event.
            notifyListeners();
        }
    }

    private synchronized void registerListener(IWebSessionEventListener listener, boolean scheduleReset) {
        // Idle and not destroyed: the listener completes at once on the caller's thread and is not
        // stored.
        if (currentEvent == null && eventQueue.size() == 0 && !destroyed) {
            listener.onComplete(true);
        } else {
            // Held weakly; a collected listener is dropped when notifyListeners reaches it.
            listeners.add(new WeakReference<>(listener));
            if (!queueTimerScheduled && scheduleReset) {
                queueTimerScheduled = true;
                // Only the first request with scheduleReset arms the timer, until it fires or an
                // event completes.
                handler.postDelayed(resetRunnable, 2000); // Reset the session in 2 seconds since we have a listener waiting.
            }
        }
    }

    private void notifyListeners() {
        // Walks from the end so removing by index does not skip entries; every entry is removed,
        // collected or not.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            IWebSessionEventListener listener = listeners.get(i).get();
            listeners.remove(i);
            if (listener != null) {
                listener.onComplete(true);
            }
        }
    }

    /**
     * Also cancels the pending keep alive, so no ping is queued while locked; logoutSession or
     * unlockJumpCreation clears the flag.
     */
    private synchronized void setJumpLocked() {
        this.jumpLocked = true;
        handler.removeCallbacks(keepAliveRunnable);
    }

    private synchronized void clearJumpLock() {
        this.jumpLocked = false;
    }

    private synchronized void updateEncounter(UserContext nextUserContext, PatientContext nextPatientContext,
                                 EncounterContext encounterContext) {
        // A missing stored user or patient, or a different user or patient, resets the session;
        // otherwise only the encounter is replaced, with no web request.
        if (userContext == null || patientContext == null ||
                !nextUserContext.isSameUser(userContext) ||
                !nextPatientContext.isSamePatient(patientContext)) {
            resetSession();
        } else {
            this.encounterContext = encounterContext;
        }
    }

    private synchronized void lockCreation() {
        // Nothing in this method clears the flag; only onWebViewDestroyed does.
        if (!creationLocked.get()) {
            creationLocked.set(true);
        }
    }

    /**
     * Replaces any pending keep alive with one timeoutMillis ahead; a null context cancels it
     * without rescheduling.
     */
    private void scheduleTimeout(Context context) {
        handler.removeCallbacks(keepAliveRunnable);
        if (context != null) {
            // An Activity is swapped for its application context before it is stored.
            if (context instanceof Activity) {
                context = context.getApplicationContext();
            }
            // hold the weak reference
            contextRef = new WeakReference<>(context);
            // Schedule the next keep alive ping.
            handler.postDelayed(keepAliveRunnable, timeoutMillis);
        }
    }

    private void setContexts(UserContext nextUserContext, PatientContext nextPatientContext,
            EncounterContext nextEncounterContext, String sessionUrl) {
        // A null user or a changed context first clears every context, both urls and the cached
        // mode urls; passing all nulls is how callers end a session.
        if (nextUserContext == null || isContextChanged(nextUserContext, nextPatientContext, nextEncounterContext)) {
            // if there is no next context or it changed then clear out all contexts and urls.
            this.userContext = null;
            this.patientContext = null;
            this.encounterContext = null;
            this.sessionUrl = null;
            this.logoutUrl = null;
            WebSessionModeEnum.clearCachedDirectUrls();
        }

        // A missing encounter is taken from the patient context, else the user context, when
        // either is an EncounterContext.
        if (nextEncounterContext == null) {
            if (nextPatientContext instanceof EncounterContext) {
                nextEncounterContext = (EncounterContext)nextPatientContext;
            } else if (nextUserContext instanceof EncounterContext) {
                nextEncounterContext = (EncounterContext)nextUserContext;
            }
        }
        this.userContext = nextUserContext;
        this.patientContext = nextPatientContext;
        this.encounterContext = nextEncounterContext;
        this.sessionUrl = sessionUrl;
    }

    /**
     * Stores the contexts directly without any web request, then arranges the logout url fetch and
     * the keep alive.
     */
    private synchronized void applyContext(Context context, UserContext nextUserContext,
            PatientContext nextPatientContext, EncounterContext nextEncounterContext, String dcTrac) {

        if (nextEncounterContext == null) {
            if (nextPatientContext instanceof EncounterContext) {
                nextEncounterContext = (EncounterContext)nextPatientContext;
            } else if (nextUserContext instanceof EncounterContext) {
                nextEncounterContext = (EncounterContext)nextUserContext;
            }
        }
        setContexts(nextUserContext, nextPatientContext, nextEncounterContext, dcTrac);

        // A null user only clears the contexts; no keep alive is scheduled.
        if (nextUserContext != null) {
            if (logoutUrl == null) {
                //Only queue the logout set up when no logout url is known yet.
                enqueueEvent(context, WebSessionEvent.createSetUpLogoutEvent(nextUserContext, nextPatientContext, nextEncounterContext));
            }
            scheduleTimeout(context);
        }
    }

    /**
     * Calls getInstance on every access, so it builds a manager if none exists.
     */
    private static synchronized String buildDebugInfo() {
        StringBuilder builder = new StringBuilder();

        builder.append("Current Session User: ");
        if (getInstance().userContext != null && getInstance().userContext.getUser() != null) {
            builder.append(getInstance().userContext.getUser().getIdentifier());
            builder.append("-");
            builder.append(getInstance().userContext.getUser().getNickname());
        } else {
            builder.append("None");
        }

        builder.append("\n");

        builder.append("Current Session Patient: ");
        if (getInstance().patientContext != null && getInstance().patientContext.getPatient() != null) {
            builder.append(getInstance().patientContext.getPatient().getIdentifier());
            builder.append("-");
            builder.append(getInstance().patientContext.getPatient().getNickname());
        } else {
            builder.append("None");
        }


        builder.append("\n");

        builder.append("Current Session Encounter: ");
        if (getInstance().encounterContext != null && getInstance().encounterContext.getEncounter() != null) {
            builder.append(getInstance().encounterContext.getEncounter().getIdentifier());
            builder.append("-");
            // Prefers the encounter's Interconnect url and falls back to the patient's when that
            // one is empty.
            String encounterUrl = getInstance().encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
            String patientUrl = getInstance().patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
            builder.append(StringUtils.isNullOrEmpty(encounterUrl) ? patientUrl : encounterUrl);
        } else {
            builder.append("None");
        }

        builder.append("\n");

        builder.append("Current Event: ");
        builder.append(getInstance().currentEvent == null ? "NA" :
                getInstance().currentEvent.getType().toString() + ", " +
                        getInstance().currentEvent.getUserContext() +
                        ", " +
                        getInstance().currentEvent.getPatientContext());

        builder.append("\n");

        builder.append("Current Event Queue: ");
        builder.append("\n");

        Iterator<WebSessionEvent> it = getInstance().eventQueue.iterator();
        WebSessionEvent next;
        while (it.hasNext()) {
            next = it.next();
            builder.append("Event: ");
            builder.append(next.getType().toString());
            builder.append(", ");
            builder.append(next.getUserContext());
            builder.append(", ");
            builder.append(next.getPatientContext());
            builder.append("\n");
        }

        builder.append("Has Jump Creation Lock: ").append(getInstance().jumpLocked).append("\n");

        builder.append("Has Logout Request: ").append(getInstance().logoutUrl == null ? "No" : "Yes").append("\n");

        // The count shown is the number of waiting listeners.
        builder.append("Has Queue Timer(").append(getInstance().listeners.size()).append("): ").append(getInstance().queueTimerScheduled);

        return builder.toString();
    }

    /**
     * Lazily creates the manager; destroySession and clearManager clear instance so the next call
     * builds a fresh one.
     */
    private static WebSessionManager getInstance() {
        if (instance == null) {
            instance = new WebSessionManager();
        }
        return instance;
    }

    /**
     * True only when it is not a password change, direct urls are supported, a session is active
     * and the next contexts equal the stored ones.
     */
    static boolean shouldSwitchContext(UserContext nextUserContext, PatientContext nextPatientContext, EncounterContext nextEncounterContext, boolean passwordChange) {
        if (passwordChange) {
            return false;
        } else if (!isDirectUrlSupported(nextUserContext)) {
            return false;
        } else if (!hasActiveUser()) {
            //If User Context is Null then theres no existing session to switch
            return false;
        } else {
            if (nextEncounterContext == null) {
                if (nextPatientContext instanceof EncounterContext) {
                    nextEncounterContext = (EncounterContext) nextPatientContext;
                } else if (nextUserContext instanceof EncounterContext) {
                    nextEncounterContext = (EncounterContext) nextUserContext;
                }
            }
            WebSessionManager session = getInstance();
            return !session.isContextChanged(nextUserContext, nextPatientContext, nextEncounterContext);
        }
    }

    /**
     * Needs a non-null context whose organization offers MO_DIRECT_URL; enqueueEvent uses this to
     * drop events.
     */
    public static boolean isDirectUrlSupported(OrganizationContext context) {
        if (context == null) {
            return false;
        }

        IPEOrganization organization = context.getOrganization();
        if (organization != null) {
            return organization.isFeatureAvailable(SupportedFeature.MO_DIRECT_URL);
        } else {
            return false;
        }
    }

    /**
     * Like resetSession, but keeps the contexts and does not notify listeners.
     */
    private synchronized void resetWebView() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        handler.removeCallbacks(keepAliveRunnable);
        currentEvent = null;
        eventQueue.clear();
        requestId++;
        queueTimerScheduled = false;
        handler.removeCallbacks(resetRunnable);
    }

    /**
     * Only clears the stored logout url, so the next applyContext queues a new set-up; the jump
     * lock flag is left as it is.
     */
    public static void unlockJump() {
        // Nothing to clear if no instance exists yet.
        if (instance == null) {
            return;
        }
        instance.logoutUrl = null;
    }

    public static void unlockJumpCreation() {
        getInstance().clearJumpLock();
    }

    public static boolean isJumpLocked() {
        return getInstance().jumpLocked;
    }

    public static boolean hasActiveUser() {
        // Creates the manager if none exists.
        return getInstance().userContext != null;
    }

    /**
     * Clears the user and patient only; the encounter, urls, queue and keep alive stay as they
     * are.
     */
    public static void clearCurrentContexts() {
        // If Instance hasn't been created, there are no contexts to clear.
        if (instance == null) {
            return;
        }
        instance.userContext = null;
        instance.patientContext = null;
    }

    public static UserContext getCurrentUser(){
        return getInstance().userContext;
    }

    public static PatientContext getCurrentPatient(){
        return getInstance().patientContext;
    }

    public static String getDebugInfo() {
        return buildDebugInfo();
    }

    /** A web screen is gone: sessions may be created in the background again. */
    public static void onWebViewDestroyed() {
        // Lets setUpLogout and fireWebViewWithParams send requests again after
        // lockSessionCreation.
        getInstance().creationLocked.set(false);
    }

    /**
     * Only forgets the instance; unlike destroySession it does not call resetWebView first.
     */
    public static void clearManager() {
        instance = null;
    }
}
