/*
 * Hosts an embedded web view for one of two launch modes: a session-backed workflow described by
 * web args, or a plain page described by direct-URL args. Session-backed pages go through a chain:
 * check the network, switch the shared web session context, request a page URL or a login token,
 * and route the result through handleUrl. handleUrl uses the web view client's classification to
 * load the page in place, open a PDF, show the browser or external-app prompts, or pass an in-app
 * link to the manager. The fragment manager is notified at lifecycle and loading points and may
 * intercept URLs. Back, close and finish-later presses first ask the page's script bridge,
 * asynchronously, whether it can handle them; only then does the fragment end the session and
 * close.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IComponentHostPopup;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.MyChartOrgToOrgJumpManager;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.PrintUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.utilities.tooltips.ToolTipManager;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyChartWebViewFragment extends Fragment implements IComponentFragment, MyChartWebViewClient.Client, MyChartJavascriptInterface.Listener, ExternalJumpDialogFragment.Listener, FileUtil.FileChooserTypeSelectionListener, WebActivityListener, IRemoteOrganizationSupport {

    //Fields

    private static final String[] internalLinkPrefixes = {"epichttp://questionnaire/mychartquestionnaire/askfromseries",
            "epichttp://questionnaire/mychartquestionnaire/askfromcontact",
            "epichttp://questionnaire/mychartquestionnaire/askquestionnaire",
            "epichttp://medicalhistory",
            "epichttp://coveragedetails",
            "epichttp://insurance/coveragecard",
            "epichttp://insurance",
            "epichttp://app/implants",
            "epichttp://accountmanagement/sharemyrecord",
            "epichttp://continuingcare/viewlist",
            "epichttp://recordaccessed",
            "epichttp://authentication/oauth/review",
            "epichttp://app/immunization-details"
    };

    /**
     * Set just before a freshly fetched page URL is loaded, so a login redirect on that load
     * triggers one token retry instead of the error page. It is cleared once a page becomes
     * visible, when the loaded URL matches currentUrl ignoring case, or when a token fetch starts.
     */
    private boolean needsLoginRetry;
    /**
     * Set by openInBrowser when the user leaves for the browser before any page was shown. It is
     * saved across recreation; when true, onCreateView skips loading and onResume closes the
     * component.
     */
    private boolean closeOnResume;
    /**
     * Package-private so the static factories can assign it before arguments are read.
     * readArguments replaces it when the arguments name a manager class, and falls back to a
     * default manager if none is left.
     */
    MyChartWebViewFragmentManager webViewManager;
    private BroadcastReceiver refreshReceiver;
    /**
     * Read from the arguments in readArguments and forced off when the generic link matches an
     * internal prefix; endSession uses it to decide whether alerts are refreshed.
     */
    private boolean shouldRefreshAlerts;
    /**
     * When true, onDetach broadcasts the refresh action so other web view fragments listening for
     * it reload.
     */
    private boolean shouldRefreshWebViews;

    private LinearLayout orgInfoView;
    private ImageView orgIcon;
    private TextView orgNameView;

    /**
     * Exactly one of these two drives loading in onCreateView: web args start a session, and
     * direct-URL args load a fixed URL with their own allowed-site list. Several checks treat
     * webArgs == null as the direct-URL mode.
     */
    private MyChartWebArgs webArgs;
    private DirectUrlArgs directUrlArgs;
    /**
     * True while the finish or close menu item should be hidden; it is saved in instance state and
     * reset whenever the options menu is rebuilt.
     */
    private boolean buttonHidden;
    /**
     * Set only through setPrintEnabled; onCreateOptionsMenu adds the print item only while this is
     * true.
     */
    private boolean hasOptionsMenu;
    private MenuItem finishMenuItem;
    private WebView webView;
    private MyChartWebViewClient webViewClient;
    private MyChartWebChromeClient webChromeClient;
    private MyChartJavascriptInterface javascriptInterface;
    /**
     * Set by endSession; afterwards showErrorPage does nothing and the print item is ignored, so a
     * closing fragment shows no error screen and prints nothing.
     */
    private boolean loadFailed;
    /**
     * Mirrors the blob-intercept state reported by the web view client and is exposed through
     * isPendingJump.
     */
    private boolean pendingJump = false;
    private boolean skipSessionSave = false; // Prevents saving of session information
    private View loadingView;
    private WebSessionManager.IWebSessionEventListener sessionListener;
    /**
     * The most recent URL passed to handleUrl. Deferred loads, the logout script's base address,
     * onDetach's saved context and cookie clearing all read it.
     */
    private String currentUrl;
    /**
     * False from the start of an in-place load until the client reports a visible page. While
     * false, opening an external link, app or browser also closes this component, so an empty
     * screen is not left behind.
     */
    private boolean urlHandled;
    /**
     * Reset by handleUrl and set on page load; onDetach saves currentUrl into the session context
     * only when this is true.
     */
    private boolean pageFinished;
    /**
     * Starts as an empty, non-external placeholder. The arguments, the query parameters or a login
     * token response may replace it later.
     */
    private PEOrganizationInfo organizationInfo = new PEOrganizationInfo("", "", "", 0, false);
    /**
     * Query parameters from the launching intent; the first value seen for a name wins.
     */
    private Map<String, String> queryParameters = new HashMap<>();


    //Static Methods

    public static MyChartWebViewFragment createWithWebArgs(MyChartWebArgs webArgs, MyChartWebViewFragmentManager webViewManager, String screenTitle, ButtonStyle buttonStyle, boolean shouldRefreshAlerts, boolean shouldRefreshWebViews){
        // Stores the manager's class and extras in the arguments so readArguments can rebuild an
        // equivalent manager after recreation. It also assigns the live instance for the first
        // creation.
        MyChartWebViewFragment fragment = new MyChartWebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
        if(webViewManager == null){
            webViewManager = new MyChartWebViewFragmentManager();
        }
        args = putFragmentArgs(args, webViewManager, screenTitle, buttonStyle, shouldRefreshAlerts, shouldRefreshWebViews);
        fragment.setArguments(args);
        fragment.webViewManager = webViewManager;
        return fragment;
    }

    /**
     * Creates a fragment that refreshes neither alerts nor other web views.
     */
    public static MyChartWebViewFragment createWithDefaults(MyChartWebArgs webArgs, MyChartWebViewFragmentManager webViewManager, String screenTitle, ButtonStyle buttonStyle){
        return createWithRefresh(webArgs, webViewManager, screenTitle, buttonStyle, false);
    }

    /**
     * Same as createWithWebArgs with shouldRefreshWebViews false.
     */
    public static MyChartWebViewFragment createWithRefresh(MyChartWebArgs webArgs, MyChartWebViewFragmentManager webViewManager, String screenTitle, ButtonStyle buttonStyle, boolean shouldRefreshAlerts){
       return createWithWebArgs(webArgs, webViewManager, screenTitle, buttonStyle, shouldRefreshAlerts, false);
    }

    /**
     * Direct-URL fragments never refresh alerts or other web views; a null manager is replaced by
     * the default one so its class can be stored.
     */
    public static MyChartWebViewFragment createWithDirectUrl(DirectUrlArgs args, MyChartWebViewFragmentManager webViewManager, String screenTitle, ButtonStyle buttonStyle){
        MyChartWebViewFragment fragment = new MyChartWebViewFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putParcelable("MyChartWebViewFragment.KEY_DIRECTURL_ARGS", args);
        if(webViewManager == null){
            webViewManager = new MyChartWebViewFragmentManager();
        }
        fragmentArgs = putFragmentArgs(fragmentArgs, webViewManager, screenTitle, buttonStyle, false, false);
        fragment.setArguments(fragmentArgs);
        fragment.webViewManager = webViewManager;
        return fragment;
    }

    /**
     * Uses the default manager, no argument title and a Close button.
     */
    public static MyChartWebViewFragment createWithDirectUrlDefaults(DirectUrlArgs args){
        return createWithDirectUrl(args, null, null, ButtonStyle.CLOSE);
    }

    /**
     * Calls launchListener straight away, with a null dialog and 0 as the button, when the "always
     * launch" preference is true or accessibility is off. The confirmation dialog appears only
     * when accessibility is enabled and the user has not chosen "always". A null context does
     * nothing at all, so no listener runs.
     */
    public static void showOpenInBrowserDialog(final Context context, final DialogInterface.OnClickListener launchListener, final DialogInterface.OnClickListener cancelListener, final DialogInterface.OnDismissListener dismissListener){
        if(context == null){
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences("MyChartWebViewFragment.Preferences", Context.MODE_PRIVATE);
        if((preferences.contains("MyChartWebViewFragment.Preferences_Always_Launch")
                && preferences.getBoolean("MyChartWebViewFragment.Preferences_Always_Launch", false))
                || !AccessibilityUtil.isAccessibilityEnabled(context)){
            launchListener.onClick(null, 0);
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.wp_mychart_feature_to_browser_title)
                    .setMessage(R.string.wp_mychart_feature_to_browser_message)
                    .setPositiveButton(R.string.wp_mychart_feature_to_browser_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            launchListener.onClick(dialog, which);
                        }
                    })
                    .setNeutralButton(R.string.wp_mychart_feature_to_browser_yes_always, new DialogInterface.OnClickListener() {
                        // Saves the "always launch" choice so later calls skip the dialog, then
                        // launches the same way as the Yes button.
                        @Override
                        @SuppressLint("ApplySharedPref")
                        public void onClick(DialogInterface dialog, int which) {
                            if(context == null){
                                return;
                            }
                            SharedPreferences.Editor editor = context.getSharedPreferences("MyChartWebViewFragment.Preferences", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("MyChartWebViewFragment.Preferences_Always_Launch", true);
                            // commit writes synchronously, so the preference is stored before the
                            // browser launch takes the app to the background.
                            editor.commit();
                            launchListener.onClick(dialog, which);
                        }
                    })
                    .setNegativeButton(R.string.wp_mychart_feature_to_browser_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelListener.onClick(dialog, which);
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dismissListener.onDismiss(dialog);
                        }
                    });
            builder.create().show();
        }
    }


    /**
     * Use this to reload the current WebView page
     */
    public void reloadPage(){
        if(webView != null){
            webView.reload();
        }
    }

    public void stopLoading(){
        if(webView != null){
            webView.stopLoading();
        }
    }

    /**
     * Runs the script in the current page and passes the result string to the listener. If there
     * is no web view, the listener is never called.
     */
    public void evaluateJavascript(String script, final OnAsyncActionCompleteListener<String> listener){
        if(webView != null){
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if(listener != null){
                        listener.onComplete(value);
                    }
                }
            });
        }
    }

    void showLoadingView(){
        if(loadingView != null){
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    void hideLoadingView(){
        if(loadingView != null){
            loadingView.setVisibility(View.GONE);
        }
    }


    /**
     * FINISH_LATER asks the page asynchronously whether continue-later is offered and shows the
     * item only if it is. CLOSE always shows the item. NONE, or a menu not yet built, leaves
     * everything unchanged.
     */
    void updateFinishMenu() {
        if (finishMenuItem == null)
            return;

        final ButtonStyle buttonStyle = getButtonStyle();

        if (buttonStyle == ButtonStyle.FINISH_LATER) {
            javascriptInterface.isContinueLaterAvailable(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean isAvailable) {
                    buttonHidden = !isAvailable;
                    finishMenuItem.setVisible(!buttonHidden);
                }
            });
        }
        else if (buttonStyle == ButtonStyle.CLOSE) {
            buttonHidden = false;
            finishMenuItem.setVisible(true);
        }
    }


    @Override
    public void onWebViewActive(){

        // Lets the application component know a web view is in use; nothing happens if that
        // component is not registered.
        IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if(applicationComponent != null) {
            applicationComponent.notifyWebViewActive();
        }
    }


    @Override
    public void onWebViewStateChanged(String urlString){
        // Forwards URL changes to the manager; unlike the other callbacks this one checks for a
        // null manager first.
        if(webViewManager != null) {
            webViewManager.onPageUrlChanged(this, urlString);
        }
    }

    @Override
    public void onPageLoadStarted(String urlString){
        // Gives the manager a chance to react to each requested URL before the page loads.
        webViewManager.onUrlRequested(this, urlString);
    }

    @Override
    public void onPageVisible(String urlString){
        // The first visible page marks the URL as handled and ends any pending login retry.
        urlHandled = true;
        needsLoginRetry = false;
    }

    @Override
    public void onPageLoaded(String urlString){

        // A finished load of the same URL that was just fetched means no login retry is needed any
        // more.
        if(needsLoginRetry && urlString.equalsIgnoreCase(currentUrl)){
            needsLoginRetry = false;
        }

        pageFinished = true;

        // In direct-URL mode the page's own title becomes the component title; session pages keep
        // the title from their arguments.
        if(webArgs == null && getComponentHost() != null) {
            getComponentHost().setComponentTitle(webView.getTitle());
        }

        webViewManager.refreshFragment(this);
    }

    @Override
    public void openWebsiteWithToken(final Uri uri, final GetLoginTokenResponse loginTokenResponse){
        if (uri == null || StringUtils.isNullOrWhiteSpace(uri.getHost())) {
            return;
        }

        MyChartOrgToOrgJumpManager.tryToJumpToRemoteOrg(getContext(), loginTokenResponse, webArgs,
                didJumpToRemoteOrg -> handleExternalUri(uri, didJumpToRemoteOrg));
    }

    @Override
    public void openEpicHttpLink(Uri link){
        // The deep-link component parses the link and the manager handles the result together with
        // the current organisation. Links it cannot parse, or a missing component, are silently
        // dropped.
        IDeepLinkComponentAPI linkManager = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if(linkManager != null){
            IDeepLink parsedLink = linkManager.parseDeepLink(link);
            if(parsedLink != null) {
                webViewManager.onDeepLink(MyChartWebViewFragment.this, parsedLink, organizationInfo);
            }
        }
    }

    @Override
    public void openPdf(Uri fileUri){
        IComponentHost host = getComponentHost();
        if(host != null){
            // Opens the PDF in a new workflow rather than inside this web view.
            host.launchComponentFragment(PdfFragment.newInstance(fileUri, null, true), NavigationType.NEW_WORKFLOW);
        }
    }

    @Override
    public void onExternalLinkOpened(Uri link){
        // Closes the component only when no page has been shown yet, so a link followed from a
        // visible page keeps this screen open.
        if(!urlHandled && getComponentHost() != null){
            getComponentHost().closeComponent(getId());
        }
    }

    @Override
    public void abandonCurrentSession(){
        // Abandoning the session is handled as a fresh, unforced login-token request.
        retryLogin();
    }

    @Override
    public void openExternalApp(Uri link){
        showExternalJumpDialog(ExternalJumpDialogFragment.Action.LAUNCH_APP, link, null);
    }

    @Override
    public boolean handleMyChartUrl(Uri uri, boolean canReturnToNativeApp){
        // The manager decides whether the URL is consumed natively; true stops the web view from
        // loading it.
        return webViewManager.shouldOverrideUrl(this, uri, canReturnToNativeApp);
    }

    @Override
    public void handleLoginRedirect(){
        // A redirect to login during a fresh load earns one token retry; any other login redirect
        // shows the manager's error page.
        if(needsLoginRetry){
            retryLogin();
        }
        else{
            webViewManager.showCommunityDeepLinkError(this);
        }
    }

    @Override
    public void startDownload(FileDownloadArgs fileDownloadArgs){
        showExternalJumpDialog(ExternalJumpDialogFragment.Action.DOWNLOAD_FILE, null, fileDownloadArgs);
    }

    @Override
    public void showErrorPage(){
        // Suppressed after endSession has run, so closing does not flash an error page.
        if(!loadFailed){
            webViewManager.showCommunityDeepLinkError(this);
        }
    }

    @Override
    public void onLoadTimedOut(){
        webViewManager.showCommunityDeepLinkError(this);
    }

    @Override
    public void onLoadError(){
        webViewManager.onFragmentStop(this);
    }

    @Override
    public void onWindowClose(){
        endSession();
    }

    @Override
    public void onWebViewTitleChanged(String title){
        final String finalTitle = title;
        // Posted to the UI thread because it updates host views. A blank page title falls back to
        // the title stored in the arguments.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String newTitle = finalTitle;
                if(!StringUtils.isNullOrWhiteSpace(newTitle)){
                    updateTitle(newTitle);
                }
                else{
                    Bundle args = getArguments();
                    if(args != null){
                        updateTitle(args.getString("MyChartWebViewFragment.KEY_TITLE"));
                    }
                }
            }
        });
    }

    @Override
    public void setBlobInterceptActive(boolean activeStatus){
        pendingJump = activeStatus;
    }

    @Override
    public void endSession(){
        // Detached fragments do nothing. Otherwise the fragment is marked failed so later errors
        // are ignored, alerts are refreshed if requested, and the page's logout script runs before
        // the component closes.
        if(getActivity() == null){
            return;
        }

        loadFailed = true;

        if(shouldRefreshAlerts){
            final IMyChartRefComponentAPI mychartref = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if(mychartref != null) {
                mychartref.refreshAlerts(getActivity());
            }
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runPageScript(new OnAsyncActionCompleteListener<Void>() {
                    @Override
                    public void onComplete(Void result) {
                        if (getComponentHost() != null) {
                            getComponentHost().closeComponent(getId());
                        }
                    }
                });
            }
        });
    }

    /**
     * Also writing the title into the arguments makes it the fallback used when the page later
     * reports a blank title.
     */
    public void setTitleText(String title){
        if(getArguments() != null){
            getArguments().putString("MyChartWebViewFragment.KEY_TITLE", title);
        }
        updateTitle(title);
    }

    /**
     * Records the new manager's class and extras in the arguments, so a recreated fragment
     * rebuilds this manager type instead of the original one.
     */
    public void setManager(MyChartWebViewFragmentManager newManager){
        if(getArguments() != null){
            getArguments().putSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS", newManager.getClass());
            getArguments().putBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS", newManager.getExtras());
        }
        webViewManager = newManager;
    }

    @Override
    public boolean onBackPressed(){
        handleBackPress();
        return true;
    }

    @Override
    public void reenableCloseButton2() {
        // Only popup hosts have a close button to control; other hosts ignore this.
        if(getComponentHost() instanceof IComponentHostPopup){
            ((IComponentHostPopup)getComponentHost()).reenableCloseButton();
        }
    }

    @Override
    public void disableCloseButton2() {
        if(getComponentHost() instanceof IComponentHostPopup){
            ((IComponentHostPopup)getComponentHost()).disableCloseButton();
        }
    }

    @Override
    public void onPageTitleChangedStub() {

    }

    @Override
    public boolean supportsRemoteOrganization() {
        if (webViewManager != null) {
            return webViewManager.supportsRemoteOrganization();
        }

        return false;
    }

    //ExternalJumpDialogFragmentListener

    @Override
    public void onExternalJumpAccepted(ExternalJumpDialogFragment.Action action, Uri extra, FileDownloadArgs downloadArgs){
        // Called by the jump dialog after the user confirms. Downloads are queued in the
        // background. App launches also close this component if it never showed a page.
        switch(action){
            case DOWNLOAD_FILE:
                startDownload2(downloadArgs);
                break;
            case LAUNCH_APP:
                launchExternalView(extra);
                if (!urlHandled && getComponentHost() != null) {
                    getComponentHost().closeComponent(getId());
                }
                break;
            default:
                break;
        }
    }

    //FileChooserTypeSelectionListener

    @Override
    public void onUserChoseType(FileChooserType selectedFileType){
        // The chooser type's integer value is used as the request code, so onActivityResult can
        // map the result back to the same type. A failure to start the chooser is swallowed.
        if(webChromeClient != null){
            final Intent intent = webChromeClient.getUploadIntent(selectedFileType);
            if(intent != null){
                try{
                    startActivityForResult(intent, selectedFileType.getValue());
                }
                catch(Exception e){

                }
            }
        }
    }

    @Override
    public void onUserCanceledTypeSelection(){
        if(webChromeClient != null){
            webChromeClient.cancelUpload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if(webChromeClient != null){
            FileChooserType type = FileChooserType.fromValue(requestCode);

            if(type != null && resultCode == Activity.RESULT_OK){
                webChromeClient.onFileReceived(type, data);
            }
            else{
                webChromeClient.cancelUpload();
            }
        }
    }

    //Fragment Lifecycle

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        // enable WebView debugging for debuggable builds
        if(context != null){
            if(0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)){
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // restoreState runs before readArguments, and readArguments only reads web args from the
        // arguments when none were restored, so restored args take priority. The refresh receiver
        // needs the manager that readArguments sets up. Intent query parameters are applied last
        // so they can override the organisation chosen from the arguments.
        super.onCreate(savedInstanceState);

        restoreState(savedInstanceState);
        readArguments();
        registerRefreshReceiver();

        if(getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("queryparameters")){
            applyQueryParameters(getActivity().getIntent().getParcelableArrayListExtra("queryparameters"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loading overlay swallows touches so the page underneath cannot be used while it is
        // visible.
        View rootView = inflater.inflate(R.layout.wp_mychart_webview_fragment, container, false);

        webView = (WebView)rootView.findViewById(R.id.wp_mychart_webview);
        loadingView = rootView.findViewById(R.id.wp_mychart_loading);
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;// Disables touches to underlying interface while loading
            }
        });

        orgInfoView = (LinearLayout)rootView.findViewById(R.id.wp_mychart_orgInfoView);
        orgIcon = (ImageView)rootView.findViewById(R.id.wp_mychart_orgIcon);
        orgNameView = (TextView)rootView.findViewById(R.id.wp_mychart_orgName);

        // The options menu is needed for the close or finish-later item; print alone turns it on
        // later through setPrintEnabled.
        if(getButtonStyle() != ButtonStyle.NONE){
            setHasOptionsMenu(true);
        }

        // A fragment waiting to close on resume does not start loading again.
        if(!closeOnResume) {
            setupWebView();

            if (webArgs != null) {
                startSession();
            } else if (directUrlArgs != null) {
                handleUrl(directUrlArgs.getUrl(), directUrlArgs.getAllowedWebsites(), false, null);
            }
        }

        // Runs whether or not loading started, so the manager always sees the fragment start.
        webViewManager.onFragmentStart(this);

        // One-shot listener: after the first layout it removes itself and installs a scroll
        // listener. Scrolling down hides the host toolbar; nothing here shows it again.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (webView ==  null) {
                    return;
                }

                ViewTreeObserver obs = webView.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
                obs.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (getComponentHost() == null) {
                            return;
                        }

                        if (webView.getScrollY() > 0) {
                            getComponentHost().setToolbarVisible(false);
                        }
                    }
                });
            }
        });

        // Needs an attached activity; requireActivity throws otherwise.
        ToolTipManager.showToolTips(requireActivity());

        return rootView;
    }


    @Override
    public void onDetach(){
        super.onDetach();

        if(webArgs != null){
            WebSessionManager.onWebViewDestroyed();
            if (webArgs != null && !WebSessionManager.isDirectUrlSupported(webArgs.getUserContext())) {
                clearNonAllowedCookies();
            } else if (webArgs != null && !skipSessionSave) {
                if (pageFinished) {
                    WebSessionManager.updateContext(getContext(), webArgs.getUserContext(), webArgs.getPatientContext(), webArgs.getEncounterContext(), currentUrl);
                } else {
                    WebSessionManager.updateContext(getContext(), null, null, null, null);
                }
            }
        }

        webViewManager.onFragmentResume(this);

        // Cancelling the client's timer stops a load timeout from calling back into a detached
        // fragment.
        if (webViewClient != null) {
            webViewClient.cancelTimer();
            webViewClient = null;
        }

        // The receiver is removed before the refresh broadcast is sent, so even if its filter
        // matches this action the detaching fragment does not reload itself.
        if (refreshReceiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        if (shouldRefreshWebViews) {
            Intent refresh = new Intent("MyChartWebViewFragmentManager.ACTION_REFRESH");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(refresh);
        }

        // The web view is destroyed and the field nulled, so later callbacks that check for null
        // skip their work.
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
    }

    @Override
    public void onResume(){
        super.onResume();

        if(webView != null){
            webView.onResume();
        }

        webViewManager.onFragmentDetach(this);

        // Only session pages close here, when the user returns from the browser; the home page is
        // refreshed first so it reflects anything done outside the app.
        if(closeOnResume && webArgs != null){
            final IHomePageComponentAPI homePageApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            if(homePageApi != null){
                homePageApi.refreshHomePage(getContext());
            }

            if(getComponentHost() != null){
                getComponentHost().closeComponent(getId());
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        webViewManager.onFragmentDestroy(this);

        if(webView != null){
            if(getActivity() != null && getActivity().isFinishing()){
                webView.loadUrl("about:blank");
            }
            else{
                webView.onPause();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        outState.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
        outState.putBoolean("MyChartWebViewFragment.KEY_HIDE_BUTTON", buttonHidden);
        outState.putBoolean("KEY_CLOSE_ON_RESUME", closeOnResume);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        if(hasOptionsMenu && menu.findItem(R.id.wp_mychartweb_print) == null){
            inflater.inflate(R.menu.wp_mychart_print, menu);
        }

        final ButtonStyle buttonStyle = getButtonStyle();

        switch(buttonStyle){
            case FINISH_LATER:
                if(menu.findItem(R.id.wp_mychartweb_finishlater) == null){
                    inflater.inflate(R.menu.wp_mychart_finishlater, menu);
                }
                finishMenuItem = menu.findItem(R.id.wp_mychartweb_finishlater);
                buttonHidden = true;
                break;
            case CLOSE:
                if(menu.findItem(R.id.wp_mychartweb_close) == null){
                    inflater.inflate(R.menu.wp_mychart_close, menu);
                }
                finishMenuItem = menu.findItem(R.id.wp_mychartweb_close);
                buttonHidden = false;
                break;
            case NONE:
            default:
                finishMenuItem = null;
                break;
        }

        if(finishMenuItem != null){
            finishMenuItem.setVisible(!buttonHidden);
        }

        // Tint icons
        final IPETheme theme = ContextProvider.getCurrentTheme();
        UiUtil.tintMenuIcons(getContext(), menu, theme);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == R.id.wp_mychartweb_finishlater){
            handleFinishLater();
            return true;
        }
        else if(item.getItemId() == R.id.wp_mychartweb_close){
            handleCloseClick();
            return true;
        }
        else if (item.getItemId() == R.id.wp_mychartweb_print) {
            if (!loadFailed) {
                printPage();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (webArgs != null) {
            FileUtil.handlePermissionsResult(requestCode, permissions, grantResults, this, webArgs.getUserContext());
        }
    }

    //Private Methods

    private void readArguments(){
        if(getArguments() != null){
            if(getArguments().containsKey("MyChartWebViewFragment.KEY_MANAGER_CLASS")){
                Class managerClass = (Class)getArguments().getSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS");
                if(managerClass != null){
                    try{
                        webViewManager = (MyChartWebViewFragmentManager)managerClass.newInstance();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }

                    if(webViewManager != null && getArguments().containsKey("MyChartWebViewFragment.KEY_MANAGER_ARGS")){
                        webViewManager.setExtras(getArguments().getBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS"));
                    }
                }
            }
            if(webArgs == null){
                webArgs = getArguments().getParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS");
            }
            // A generic link in the arguments is added to the web args as an extra parameter for
            // the session request.
            if (webArgs != null && getArguments().containsKey("KEY_GENERIC_LINK")) {
                webArgs.addParameter(new Parameter("epichttp", getArguments().getString("KEY_GENERIC_LINK")));
            }
            directUrlArgs = getArguments().getParcelable("MyChartWebViewFragment.KEY_DIRECTURL_ARGS");
            // Alerts are not refreshed on close when the generic link matches one of the internal
            // link prefixes.
            shouldRefreshAlerts = getArguments().getBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED") && !hasGenericLinkMatch(getArguments());
            shouldRefreshWebViews = getArguments().getBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_WEBVIEWS");
            updateTitle(getArguments().getString("MyChartWebViewFragment.KEY_TITLE"));
        }
        if(webViewManager == null){
            webViewManager = new MyChartWebViewFragmentManager();
        }

        // The host learns whether forward navigation is allowed for this manager.
        if (getComponentHost() != null && webViewManager != null) {
            getComponentHost().setForwardNavigationEnabled(webViewManager.allowsForwardNavigation());
        }
        updateOrgInfoFromQuery();
    }

    /**
     * Registers at most one local receiver, and only if the manager supplies a filter; each
     * matching broadcast reloads the current page.
     */
    private void registerRefreshReceiver(){
        IntentFilter filter = webViewManager.getRefreshIntentFilter();

        if(filter != null && getContext() != null){
            if(refreshReceiver == null){
                refreshReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        webView.reload();
                    }
                };

                LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, filter);
            }
        }
    }

    /**
     * Only web args, button visibility, close-on-resume and the refresh flags come back from saved
     * state; everything else is rebuilt from the arguments.
     */
    private void restoreState(Bundle savedInstanceState){
        if(savedInstanceState != null){
            webArgs = savedInstanceState.getParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS");
            buttonHidden = savedInstanceState.getBoolean("MyChartWebViewFragment.KEY_HIDE_BUTTON");
            closeOnResume = savedInstanceState.getBoolean("KEY_CLOSE_ON_RESUME", false);
            shouldRefreshAlerts = savedInstanceState.getBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", false);
            shouldRefreshWebViews = savedInstanceState.getBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_WEBVIEWS");
        }
        else{
            buttonHidden = false;
        }
    }

    /**
     * Turning print on also enables the options menu and may open a print onboarding screen in a
     * new workflow for session pages. The menu is invalidated in both cases so onCreateOptionsMenu
     * adds or drops the print item.
     */
    private void setPrintEnabled(boolean isEnabled) {

        hasOptionsMenu = isEnabled;

        if(isEnabled && webArgs != null) {
            setHasOptionsMenu(true);

            Fragment fragmentInNewWorkflow = PrintUtil.Companion.getOnboardingFragment(webArgs.getUserContext());
            if(fragmentInNewWorkflow != null && getComponentHost() != null) {
                getComponentHost().launchComponentFragment(fragmentInNewWorkflow, NavigationType.NEW_WORKFLOW);
            }
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * The dialog reports back through the Listener interface via its target fragment. Nothing is
     * shown if the fragment has no fragment manager.
     */
    private void showExternalJumpDialog(ExternalJumpDialogFragment.Action action, Uri externalUrl, FileDownloadArgs fileDownloadArgs){
        if(getFragmentManager() == null){
            return;
        }

        ExternalJumpDialogFragment dialog = ExternalJumpDialogFragment.newInstance(action, externalUrl, fileDownloadArgs);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), null);
    }

    /**
     * With no script bridge, back uses history or closes. With the bridge, each question waits for
     * the previous answer, in this order: mobile back, then a page back handler, then open
     * lightbox popups, then a previous step, then cancel workflow, then web history, and finally
     * the close handling.
     */
    private void handleBackPress(){
        if(javascriptInterface == null){
            if(webView != null && webView.canGoBack()){
                webView.goBack();
            }
            else if(getComponentHost() != null){
                getComponentHost().closeComponent(getId());
            }

            return;
        }

        javascriptInterface.isMobileBackAvailable(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean isAvailable) {
                if(isAvailable){
                    javascriptInterface.invokeMobileBack();
                }
                else{
                    javascriptInterface.hasMobileBackHandler(new ValueCallback<Boolean>() {
                        @Override
                        public void onReceiveValue(Boolean hasHandler) {
                            if(hasHandler){
                                javascriptInterface.triggerMobileBack();
                            }
                            else{
                                javascriptInterface.hasPopupVisible(new ValueCallback<Boolean>() {
                                    @Override
                                    public void onReceiveValue(Boolean hasPopup) {
                                        if(hasPopup){
                                            javascriptInterface.closeLightboxOverlays();
                                        }
                                        else{
                                            javascriptInterface.isPreviousStepVisible(new ValueCallback<Boolean>() {
                                                @Override
                                                public void onReceiveValue(Boolean isVisible) {
                                                    if (isVisible) {
                                                        javascriptInterface.clickPreviousStep();
                                                    }
                                                    else {
                                                        javascriptInterface.isCancelWorkflowVisible(new ValueCallback<Boolean>() {
                                                            @Override
                                                            public void onReceiveValue(Boolean cancelWorkflowIsVisible) {
                                                                if (cancelWorkflowIsVisible) {
                                                                    javascriptInterface.clickCancelWorkflow();
                                                                }
                                                                else if(webView != null && webView.canGoBack()){
                                                                    webView.goBack();
                                                                }
                                                                else{
                                                                    handleCloseClick();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Pages with a script bridge may take over closing; otherwise, or if they decline, the session
     * ends and the component closes.
     */
    private void handleCloseClick(){
        if(javascriptInterface == null){
            endSession();
        }
        else{
            javascriptInterface.isMobileCloseAvailable(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean isAvailable) {
                    onCloseResult(isAvailable);
                }
            });
        }
    }

    /**
     * The page's own close handler is preferred over ending the session.
     */
    private void onCloseResult(Boolean isAvailable){
        if(isAvailable){
            javascriptInterface.invokeMobileClose();
        }
        else{
            endSession();
        }
    }

    private void retryLogin(){
        // A plain retry: not forced and without the page-script pass.
        fetchLoginToken(false, false);
    }

    /**
     * forceLogin and runPageScript are sent with the token request and steer the retries. Example:
     * an external login for an external organisation on (false,false) requests (true,false), which
     * then opens the site with that token. For a local organisation, (false,false) requests
     * (false,true) and then opens the site. An in-app login loads the returned URL here. Requests
     * from one call chain stop after two token fetches.
     */
    private void fetchLoginToken(final boolean forceLogin, final boolean runPageScript) {
        // The manager hears about every token fetch, even when there are no web args to fetch
        // with.
        webViewManager.onFragmentPause(this);

        if (webArgs == null) {
            return;
        }

        webViewManager.reloadPage(this);
        needsLoginRetry = false;

        final IWebService<GetLoginTokenResponse> getLoginTokenWS = WebSessionWebServiceAPIHelper.getLoginToken(webArgs, getOrganizationInfo(), forceLogin, runPageScript);
        if (getLoginTokenWS != null) {
            getLoginTokenWS.onComplete(new OnWebServiceCompleteListener<GetLoginTokenResponse>() {
                @Override
                public void onWebServiceComplete(GetLoginTokenResponse response) {
                    // A response that arrives after the fragment has detached is dropped.
                    if (getContext() == null) return;

                    boolean isSessionApiEnabled = isSessionApiEnabled();

                    // An external organisation without remote session API support also turns
                    // printing off.
                    if (response.getOrganizationInfo() != null) {
                        organizationInfo = response.getOrganizationInfo();
                        updateOrgInfo();

                        if (organizationInfo != null && organizationInfo.isExternal()) {
                            if (!response.isRemoteSessionApiEnabled()) {
                                isSessionApiEnabled = false;
                            }
                        }
                    }

                    // External logins happen outside this view, and only when the manager allows
                    // back navigation; anything else is loaded in place below.
                    if(response.isExternalLogin() && webViewManager.allowsBackNavigation()){
                        if (getOrganizationInfo() != null
                                && getOrganizationInfo().isExternal()
                                && !forceLogin) {
                            fetchLoginToken(true, false);
                            return;
                        }

                        webViewManager.reloadFragment(MyChartWebViewFragment.this);

                        // POST requests cannot be handed to an outside site, so the user is told
                        // and the component closes.
                        if(response.isPostRequest()){
                            ToastUtil.makeText(getContext(), R.string.wp_webview_not_supported, Toast.LENGTH_SHORT).show();
                            if(getComponentHost() != null){
                                getComponentHost().closeComponent(getId());
                            }
                        }
                        else{
                            if(getActivity() != null){
                                if(!forceLogin && !runPageScript){
                                    fetchLoginToken(false, true);
                                } else {
                                    openWebsiteWithToken(Uri.parse(response.getUrl()), response);
                                }
                            }
                        }
                    }
                    else{
                        // The in-app path: enable print per the session API, then route the
                        // returned URL with its allowed sites and any POST data.
                        setPrintEnabled(isSessionApiEnabled);
                        webViewManager.reloadFragment(MyChartWebViewFragment.this);
                        handleUrl(response.getUrl(), response.getAllowedWebsites(), response.isPostRequest(), response.getPostData());
                    }
                }
            }).onError(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException e) {
                    webViewManager.reloadFragment(MyChartWebViewFragment.this);
                    showErrorPage();
                }
            }).run();
        }
    }

    /**
     * Uses the user context from whichever args are set. Without one, without a context, or
     * without a DownloadManager, nothing is queued and no toast is shown.
     */
    private void startDownload2(FileDownloadArgs fileDownloadArgs){
        UserContext userContext;
        if(webArgs != null){
            userContext = webArgs.getUserContext();
        }
        else if(directUrlArgs != null){
            userContext = directUrlArgs.getUserContext();
        }
        else{
            userContext = null;
        }

        if(userContext != null && getContext() != null){
            DownloadManager.Request request = fileDownloadArgs.createDownloadRequest(getContext(), userContext);
            DownloadManager downloadManager = (DownloadManager)getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            if(downloadManager != null){
                downloadManager.enqueue(request);
                Toast.makeText(getActivity(), getString(R.string.wp_core_mychartweb_download_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A completed remote-organisation jump needs nothing more. A link on the same host as the
     * session site, or any link when no host is known, gets the open-in-browser prompt; links to
     * other hosts get the external-app prompt.
     */
    private void handleExternalUri(final Uri uri, boolean didJumpToRemoteOrg) {

        if (didJumpToRemoteOrg) return;

        String myChartHost = webViewClient.getMyChartHost();
        if(StringUtils.isNullOrWhiteSpace(myChartHost)
                || myChartHost.equalsIgnoreCase(uri.getHost())) {

            showOpenInBrowserDialog(getContext(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openInBrowser(uri.toString());
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling closes the component only if it never showed a page.
                            if (getComponentHost() != null && !urlHandled) {
                                getComponentHost().closeComponent(getId());
                            }
                        }
                    },
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // After Yes, openInBrowser has already set closeOnResume, so dismissal
                            // leaves closing to onResume. For example, with urlHandled false, Yes
                            // sets closeOnResume to true, this check fails, and the screen closes
                            // when the user returns.
                            if(getComponentHost() != null && !closeOnResume && !urlHandled){
                                getComponentHost().closeComponent(getId());
                            }
                        }
                    });
        }
        else{
            openExternalApp(uri);
        }
    }

    /**
     * The browser launch is audited only when an audit context exists. closeOnResume is set to
     * !urlHandled: a fragment that never showed a page will close when the user comes back.
     */
    private void openInBrowser(String urlToLoad) {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null && applicationComponentAPI.getAuditContext() != null) {
            AuditUtil.sendAuditLogEntry(AuditUtil.createAuditLogEntry(AuditUtil.E1MEntryType.ACTIVITY_OPENED_IN_BROWSER));
        }
        WebUtil.openInBrowser(getActivity(), urlToLoad);
        closeOnResume = !urlHandled;
    }

    /**
     * Opens the URI in whatever app handles ACTION_VIEW, giving it read and write access to
     * content URIs. If no app can open it, a long toast is shown instead.
     */
    private void launchExternalView(Uri uri){
        if(uri == null || getActivity() == null){
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK opens the target in its own task rather than on top of this
        // activity's back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try{
            getActivity().startActivity(intent);
        }
        catch(Exception e){
            if(getActivity() != null){
                Toast.makeText(getActivity(), R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Records the URL and resets pageFinished before routing, so the later load, session save and
     * logout script use the newest address. A blank URL shows the error page. Without a client,
     * the URL is recorded but nothing is loaded. The session host is recorded only for session
     * pages, and a null allowed list keeps the previous one.
     */
    private void handleUrl(String urlString, List<String> allowedWebsites, boolean runPostLoad, String postLoad){
        if(StringUtils.isNullOrWhiteSpace(urlString)){
            showErrorPage();
            return;
        }

        currentUrl = urlString;
        pageFinished = false;
        Uri uri = Uri.parse(urlString);

        WebUtil.logUri(uri);

        if(webViewClient == null || uri == null){
            return;
        }

        if(uri.getHost() != null && webArgs != null){
            webViewClient.setMyChartHost(uri.getHost());
        }

        if(allowedWebsites != null){
            webViewClient.setAllowedWebsites(allowedWebsites);
        }

        // The client's classification picks a single action. Session site pages are loaded with
        // the manager's override check; other allowed sites skip that check. Disallowed sites go
        // through the token and jump path, and disallowed PDFs are handed to an external app like
        // other app links.
        switch(webViewClient.getDestination(uri)){

            case LoginRedirect: {
                handleLoginRedirect();
                break;
            }
            case LoginRedirectAbandonCurrent: {
                abandonCurrentSession();
                break;
            }
            case Error: {
                showErrorPage();
                break;
            }
            case AllowedPdf: {
                openPdf(uri);
                break;
            }
            case DisallowedPdf: {
                openExternalApp(uri);
                break;
            }
            case ExternalApp: {
                openExternalApp(uri);
                break;
            }
            case DisallowedWebsite: {
                openWebsiteWithToken(uri, null);
                break;
            }
            case OtherAllowedWebsite: {
                loadUrlWithSession(uri, false, runPostLoad, postLoad);
                break;
            }
            case MyChartWebsite: {
                loadUrlWithSession(uri, true, runPostLoad, postLoad);
                break;
            }
            case EpicHttp: {
                openEpicHttpLink(uri);
                break;
            }
        }
    }

    /**
     * Must run after the view is inflated and before any load, because it installs the clients
     * that classify every URL. JavaScript, DOM storage and built-in zoom are turned on. The script
     * bridge is added only for session pages, and only once.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(){
        if(getActivity() == null || webView == null){
            return;
        }

        webChromeClient = new MyChartWebChromeClient(this);
        webView.setWebChromeClient(webChromeClient);

        webViewClient = new MyChartWebViewClient(this);
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(webViewClient);

        final WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        // Compatibility mode lets a secure page load some insecure sub-resources instead of
        // blocking all of them.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);

        if(webArgs != null && getContext() != null && javascriptInterface == null){
            javascriptInterface = new MyChartJavascriptInterface(getActivity(), webView, this);
            webView.addJavascriptInterface(javascriptInterface, "Android");
        }

        // Direct-URL pages get their allowed sites and session host from their arguments instead
        // of a login response.
        if(directUrlArgs != null){
            webViewClient.setAllowedWebsites(directUrlArgs.getAllowedWebsites());

            if(directUrlArgs.getHost() != null){
                webViewClient.setMyChartHost(directUrlArgs.getHost());
            }
        }

        // Runs after the clients exist so the organisation banner matches the current args.
        updateOrgInfo();
    }

    /**
     * False for direct-URL-only fragments. Otherwise the application component decides, and a
     * missing component also gives false.
     */
    private boolean isSessionApiEnabled() {
        if (webArgs != null || directUrlArgs == null) {
            final IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponentAPI != null) {
                return applicationComponentAPI.isSessionApiEnabled();
            }
        }
        return false;
    }

    /**
     * When the manager shows an organisation picker, any h2g_org_id parameter is ignored so the
     * picker decides. merge keeps the first value for a repeated name: for example, [a=1, a=2]
     * stores a=1.
     */
    private void applyQueryParameters(List<Parameter> queryParameters) {
        if(queryParameters != null){
            for(Parameter parameter : queryParameters){
                if("h2g_org_id".equals(parameter.getName()) && webViewManager.shouldShowOrganizationPicker()){
                    //ignore org external org id
                    continue;
                }
                this.queryParameters.merge(parameter.getName(), parameter.getValue(), (a, b) -> a);
            }
            updateOrgInfoFromQuery();
        }
    }

    /**
     * Starts from the web args' organisation when there are web args, and otherwise keeps the
     * current value. With a picker, or with no non-blank h2g_org_id, a null result becomes the
     * empty placeholder. Otherwise an external organisation is built from the query parameters,
     * whose name and logo may be null.
     */
    private void updateOrgInfoFromQuery() {
        if (webArgs != null)
            organizationInfo = webArgs.getOrganizationInfo();

        if (webViewManager.shouldShowOrganizationPicker()) {
            organizationInfo = organizationInfo == null
                    ? new PEOrganizationInfo("", "", "", 0, false)
                    : organizationInfo;
        } else {
            // use query param
            if (StringUtils.isNullOrWhiteSpace(queryParameters.get("h2g_org_id"))) {
                organizationInfo = organizationInfo == null
                        ? new PEOrganizationInfo("", "", "", 0, false)
                        : organizationInfo;
            } else {
                organizationInfo = new PEOrganizationInfo(queryParameters.get("h2g_org_id"),
                        queryParameters.get("remoteOrgName"),
                        queryParameters.get("remoteOrgLogoUrl"),
                        0,
                        true);
            }
        }
    }

    /**
     * The banner appears only for an external organisation on a session page; all other cases hide
     * it. A failed image load leaves the icon unchanged.
     */
    private void updateOrgInfo() {
        if (getOrganizationInfo() != null && getOrganizationInfo().isExternal() && getContext() != null && webArgs != null) {
            orgInfoView.setVisibility(View.VISIBLE);
            orgNameView.setText(getOrganizationInfo().getOrganizationName());
            ImageLoader.loadImage(getContext(), getOrganizationInfo(), new IImageLoaderListener() {
                @Override
                public void onImageLoaded(final BitmapDrawable drawable, IImageDataSource imageDataSource) {
                    orgIcon.setImageDrawable(drawable);
                }

                @Override
                public void onImageLoadFailed(IImageDataSource imageDataSource) {

                }
            });
        }
        else {
            orgInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * The manager may consume the URL first. Direct-URL pages load currentUrl at once. Session
     * pages wait for the session manager's listener and then either POST the given body or GET
     * with the shared header fields.
     */
    private void loadUrlWithSession(Uri uri, boolean checkOverride, final boolean runPostLoad, final String postLoad) {
        if (webViewManager.shouldOverrideUrl(this, uri, checkOverride)) {
            return;
        }

        urlHandled = false;
        if (webArgs == null) {
            webView.loadUrl(currentUrl);
            return;
        }
        webViewManager.reloadPage(this);
        //check to make sure session is still active
        WebSessionManager.addListener(new WebSessionManager.IWebSessionEventListener() {
            @Override
            public void onComplete(final boolean success) {
                webViewManager.reloadFragment(MyChartWebViewFragment.this);
                if (runPostLoad) {
                    webView.postUrl(currentUrl, postLoad.getBytes());
                } else {
                    webView.loadUrl(currentUrl, HttpHeaderFieldsManager.getInstance().getHeaderFields());
                }
            }
        });
    }

    private void runPageScript(final OnAsyncActionCompleteListener<Void> listener){
        if(webArgs != null && WebSessionManager.isDirectUrlSupported(webArgs.getUserContext())){
            listener.onComplete(null);
            return;
        }
        if (javascriptInterface != null && getActivity() != null && webArgs != null ) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    javascriptInterface.requestLogout(new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if(!StringUtils.isNullOrWhiteSpace(value) && !StringUtils.isNullOrWhiteSpace(currentUrl)){
                                final Uri uri = Uri.parse(currentUrl);
                                webView.loadUrl(uri.getScheme() + "://" + uri.getHost() + value);
                            }

                            listener.onComplete(null);
                        }
                    });
                }
            });
        }
        else{
            listener.onComplete(null);
        }
    }

    /**
     * Does nothing without web args or a context. With no network, a dialog is shown and both OK
     * and dismissal close the component; if the dialog cannot be shown it is cancelled. Otherwise
     * the shared session is reset, switched to this user, patient and encounter context, and a
     * listener decides between fetching a page URL and requesting a login token.
     */
    private void startSession(){
        if(webArgs == null || getContext() == null){
            return;
        }

        webViewManager.reloadPage(this);

        if (!WebUtil.isNetworkAvailable(getContext())) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.wp_generic_networkerrortitle)
                    .setMessage(R.string.wp_generic_networkerror)
                    .setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onFinishOkClicked(dialog, which);
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onFinishDismissed(dialog);
                        }
                    });
            final AlertDialog dialog = builder.create();
            try {
                dialog.show();
            } catch(Exception e) {
                dialog.cancel();
            }
            return;
        }

        WebSessionManager.onWebViewDestroyed();

        WebSessionManager.changeContext(getActivity(), webArgs.getUserContext(), webArgs.getPatientContext(), webArgs.getEncounterContext());

        sessionListener = new WebSessionManager.IWebSessionEventListener(){
            @Override
            public void onComplete(boolean success){
                //check if we've already logged-in
                if(success && WebSessionManager.shouldSwitchContext(webArgs.getUserContext(), webArgs.getPatientContext(), webArgs.getEncounterContext(), getOrganizationInfo().isExternal())){
                    // A null service helper leaves the fragment waiting without a retry.
                    final IWebService<GetMyChartUrlResponse> getMyChartUrlWS = WebSessionWebServiceAPIHelper.getMyChartUrl(webArgs);
                    if (getMyChartUrlWS == null) {
                        return;
                    }
                    getMyChartUrlWS.onComplete(new OnWebServiceCompleteListener<GetMyChartUrlResponse>() {
                        @Override
                        public void onWebServiceComplete(GetMyChartUrlResponse response) {
                            webViewManager.reloadFragment(MyChartWebViewFragment.this);

                            // A blank URL or an error response falls back to a login-token retry.
                            if (StringUtils.isNullOrWhiteSpace(response.getUrl()) || response.hasError()) {
                                retryLogin();
                            } else {
                                if (isSessionApiEnabled()) {
                                    setPrintEnabled(true);
                                }
                                // The fetched URL may still bounce to login, and needsLoginRetry
                                // lets that bounce retry once.
                                needsLoginRetry = true;
                                handleUrl(response.getUrl(), response.getAllowedWebsites(), false, "");
                            }

                        }
                    }).onError(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException e) {
                            retryLogin();
                        }
                    }).run();
                }
                else{
                    retryLogin();
                }
            }
        };

        WebSessionManager.addListener(sessionListener);
    }

    /**
     * Printing needs a view, an activity with a title and a non-blank brand name; otherwise an
     * error is shown. The job title combines the brand with the web args' redirect URL when there
     * is one, and with the activity title otherwise.
     */
    private void printPage() {
        if (webView != null && getActivity() != null && getActivity().getTitle() != null && !StringUtils.isNullOrWhiteSpace(getBrandName())) {
            Activity activity = getActivity();
            String mTitle = String.valueOf(activity.getTitle());

            if (webArgs != null && !StringUtils.isNullOrWhiteSpace(webArgs.getRedirectUrl())) {
                mTitle = webArgs.getRedirectUrl();
            }

            String printJobTitle = getString(R.string.wp_webview_print_job_name, getBrandName(), mTitle);
            PrintUtil.Companion.printWebView(activity, webView, printJobTitle);
        } else {
            PrintUtil.Companion.showPrintError(getContext());
        }
    }

    /**
     * A missing key reads as 0, which is NONE. An int outside 0 to 2 returns null.
     */
    private ButtonStyle getButtonStyle(){
        if(getArguments() == null){
            return ButtonStyle.NONE;
        }

        return ButtonStyle.forValue(getArguments().getInt("MyChartWebViewFragment.KEY_BUTTON_STYLE"));
    }

    /**
     * A parent fragment acting as host is preferred over the activity; null means neither can host
     * the component.
     */
    private IComponentHost getComponentHost(){
        if(getParentFragment() instanceof IComponentHost){
            return (IComponentHost)getParentFragment();
        }
        else if(getActivity() instanceof IComponentHost){
            return (IComponentHost)getActivity();
        }

        return null;
    }

    /**
     * Null titles are ignored, and titles are formatted before they reach the host.
     */
    public void updateTitle(String newTitle){
        IComponentHost host = getComponentHost();
        if(host != null && newTitle != null){
            host.setComponentTitle(StringUtils.formatTitle(newTitle));
        }
    }

    /**
     * An empty string means no brand is configured, which disables printing.
     */
    private String getBrandName(){
        if(webArgs == null || webArgs.getUserContext().getOrganization() == null ||
                StringUtils.isNullOrWhiteSpace(webArgs.getUserContext().getOrganization().getMyChartBrandName())){
            return "";
        }
        return webArgs.getUserContext().getOrganization().getMyChartBrandName();
    }

    /**
     * OK on the network error dialog closes the component.
     */
    private void onFinishOkClicked(DialogInterface dialogInterface, int i) {
        if (getComponentHost() != null) {
            getComponentHost().closeComponent(getId());
        }
    }

    /**
     * Dismissing the network error dialog closes it too, because that dialog has no other exit.
     */
    private void onFinishDismissed(DialogInterface dialogInterface) {
        if (getComponentHost() != null) {
            getComponentHost().closeComponent(getId());
        }
    }

    /**
     * The page's mobile close handler comes first, then its continue-later control, and only after
     * both decline does the session end.
     */
    private void onFinishLaterCheckResult(Boolean isFinishLaterAvailable){
        if(isFinishLaterAvailable){
            javascriptInterface.invokeMobileClose();
        }
        else{
            javascriptInterface.isContinueLaterAvailable(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    onCloseCheckedResult(value);
                }
            });
        }
    }

    private void onCloseCheckedResult(Boolean isContinueLaterAvailable){
        if(isContinueLaterAvailable){
            javascriptInterface.clickContinueLater();
        }
        else{
            endSession();
        }
    }

    /**
     * Direct-URL pages just close, since only session pages have the script bridge to ask.
     */
    private void handleFinishLater(){
        if (webArgs == null) {
            if(getComponentHost() != null){
                getComponentHost().closeComponent(getId());
            }
            return;
        }

        javascriptInterface.isMobileCloseAvailable(new ValueCallback<Boolean>(){
            @Override
            public void onReceiveValue(Boolean isAvailable) {
                onFinishLaterCheckResult(isAvailable);
            }
        });
    }

    /**
     * Matches h2g_org_id ignoring case, while applyQueryParameters compares the name exactly.
     */
    public boolean hasOrgQueryParameter() {
        if (getActivity() != null && getActivity().getIntent() != null
                && getActivity().getIntent().hasExtra("queryparameters")) {
            List<Parameter> parameters = getActivity().getIntent().getParcelableArrayListExtra("queryparameters");

            if (parameters != null) {
                for (Parameter param: parameters) {
                    if (param.getName().equalsIgnoreCase("h2g_org_id")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each internal prefix is tested with matchesPattern against the generic link in lower case; a
     * match keeps the fragment from refreshing alerts on close.
     */
    private boolean hasGenericLinkMatch(Bundle args) {
        if (args != null && args.containsKey("KEY_GENERIC_LINK")) {
            final String genericLink = args.getString("KEY_GENERIC_LINK");
            return Arrays.stream(internalLinkPrefixes).anyMatch(internalLink -> {
                return StringUtils.matchesPattern(internalLink, genericLink.toLowerCase());
            });
        }
        return false;
    }

    //Interface

    public interface OnAsyncActionCompleteListener<T>{
        void onComplete(T result);
    }

    /**
     * Stored in the arguments as its int value and read back with forValue.
     */
    public enum ButtonStyle{
        NONE(0),
        CLOSE(1),
        FINISH_LATER(2);

        private int _value;

        private ButtonStyle(int value){
            this._value = value;
        }

        static ButtonStyle forValue(int value){
            return fromValue(value);
        }

        private static ButtonStyle fromValue(int value){
            switch(value){
                case 0:
                    return ButtonStyle.NONE;
                case 1:
                    return ButtonStyle.CLOSE;
                case 2:
                    return ButtonStyle.FINISH_LATER;
                default:
                    return null;
            }
        }

        public int getValue(){
            return _value;
        }
    }


    // Accessors / mutators

    public MyChartWebArgs getWebArgs() {
        return webArgs;
    }

    /**
     * Creates and registers the script bridge if none exists, then refreshes the organisation
     * banner and starts a new session with these args.
     */
    public void setWebArgs(MyChartWebArgs webArgs) {
        this.webArgs = webArgs;

        if(getContext() != null && javascriptInterface == null){
            javascriptInterface = new MyChartJavascriptInterface(getActivity(), webView, this);
            webView.addJavascriptInterface(javascriptInterface, "Android");
        }

        updateOrgInfo();

        startSession();
    }

    public PEOrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    /**
     * Null before setupWebView has run or after onDetach has released the client.
     */
    public Set<String> getAllowedDomains() {
        if (this.webViewClient != null) {
            return this.webViewClient.getAllowedWebsites();
        }
        return null;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * True while the web view client reports an active blob intercept.
     */
    public boolean isPendingJump() {
        return pendingJump;
    }

    /**
     * The manager class is stored so readArguments can rebuild it, together with its extras.
     * Title, button style and both refresh flags use the same keys that readArguments and
     * getButtonStyle read.
     */
    private static Bundle putFragmentArgs(Bundle args, MyChartWebViewFragmentManager webViewManager, String screenTitle, ButtonStyle buttonStyle, boolean shouldRefreshAlerts, boolean shouldRefreshWebViews){
        args.putSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS", webViewManager.getClass());
        args.putBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS", webViewManager.getExtras());
        args.putString("MyChartWebViewFragment.KEY_TITLE", screenTitle);
        args.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", buttonStyle.getValue());
        args.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", shouldRefreshAlerts);
        args.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_WEBVIEWS", shouldRefreshWebViews);
        return args;
    }

    /**
     * Works on the cookies for the scheme and host of currentUrl. Each "name=value" entry whose
     * name is not allow-listed is overwritten with an empty, already-expired cookie. For example,
     * "sid=1; x=2" with allow-list {sid} expires only x. Entries with no '=' are skipped, and
     * flush writes the changes to storage.
     */
    private void clearNonAllowedCookies(){
        if(StringUtils.isNullOrWhiteSpace(currentUrl)){
            return;
        }

        final Uri uri = Uri.parse(currentUrl);
        final String uriBase = uri.getScheme() + "://" + uri.getHost();

        if(StringUtils.isNullOrWhiteSpace(uriBase)){
            return;
        }

        Set<String> whitelist = CookieAllowListManager.getInstance().getAllowedCookieNames();
        CookieManager manager = CookieManager.getInstance();

        String cookieString = manager.getCookie(uriBase);
        if(!StringUtils.isNullOrWhiteSpace(cookieString)){
            String[] cookies = cookieString.split(";");
            for(String cookie : cookies){
                String[] pieces = cookie.split("=");
                if(pieces.length > 1){
                    String cookieName = pieces[0].trim();

                    if(!whitelist.contains(cookieName)){
                        manager.setCookie(uriBase, cookieName + "=; expires=Wed, 30 Dec 2015 23:59:59 GMT;");
                    }
                }
            }
            manager.flush();
        }
    }
}
