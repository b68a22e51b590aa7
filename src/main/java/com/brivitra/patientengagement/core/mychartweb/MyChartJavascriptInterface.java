package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.GooglePayUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * An interface that allows javascript to call methods on the Android device
 */
public class MyChartJavascriptInterface {
    /**
     * An interface for relaying Javascript interface events
     */
    public interface Listener{
        /**
         * Invoked when the MyChart website wants to disable the close button
         */
        void disableCloseButton2();

        /**
         * Invoked when the MyChart website wants to reenable the close button
         */
        void reenableCloseButton2();

        /**
         * Invoked when the MyChart web page reports that it is active
         */
        void onWebViewActive();

        /**
         * Invoked when the WebView window should be closed, typically this will be called from
         * the MyChart website to indicate the WebView is no longer needed
         */
        void onWindowClose();

        /**
         * Invoked when there is a change in the web page loading state
         * @param state The state of the web page
         */
        void onWebViewStateChanged(String state);

        /*
         * Invoked when the title of the web page changes
         * @param title The current title of the web page
         */
        void onWebViewTitleChanged(String title);
    }
    /**
     * The activity is used both to reach the UI thread and to show toasts.
     */
    private final Activity activity;
    private final WebView webView;
    private final Listener listener;

    /**
     * Create a new javascript interface instance
     * @param activity The android activity
     * @param webView The hosting web view
     * @param listener Listener for javascript events
     */
    public MyChartJavascriptInterface(Activity activity, WebView webView, Listener listener){
        this.activity=activity;
        this.webView=webView;
        this.listener=listener;
    }

    /**
     * Retrieves a url MyChart can use to logout
     */
    void requestLogout(ValueCallback<String> response){
        runScript("try { return makeLink('Home/Logout'); } catch(err) { return ''; }", response);
    }

    private final String logoutScript = "try { return makeLink('Home/Logout'); } catch(err) { return ''; }";


    /**
     * Determines if the mobile back function is available in the MyChart webpage
     */
    void isMobileBackAvailable(final ValueCallback<Boolean> result){
        // The result arrives asynchronously through the callback once WebView has evaluated the
        // script.
        runScript(isMobileBackAvailableScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                result.onReceiveValue(isTruthyResult(value));
            }
        });
    }

    /**
     * Each level is checked in turn, so a page without the integration object yields false instead
     * of throwing.
     */
    private final String isMobileBackAvailableScript = "if(window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onMobileBack) { return true } return false";

    /**
     * Sends the mobile back event to MyChart
     */
    void invokeMobileBack(){
        // Assumes onMobileBack exists, so check isMobileBackAvailable first. The null callback
        // means any script error is never reported back.
        runScript(mobileBackScript, null);
    }
    private final String mobileBackScript = "window.EpicPx.MobileIntegration.onMobileBack()";


    /**
     * Determines if the mobile close function is available in the MyChart webpage
     */
    void isMobileCloseAvailable(final ValueCallback<Boolean> result) {
        runScript(isMobileCloseAvailableScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                result.onReceiveValue(isTruthyResult(value));
            }
        });
    }

    private final String isMobileCloseAvailableScript = "if(window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onMobileClose) { return true } return false";

    /**
     * Sends the mobile close event to MyChart
     */
    void invokeMobileClose(){
        // Assumes onMobileClose exists, so check isMobileCloseAvailable first.
        runScript(mobileCloseScript, null);
    }
    private final String mobileCloseScript = "window.EpicPx.MobileIntegration.onMobileClose()";

    @Deprecated
    void hasMobileBackHandler(final ValueCallback<Boolean> result){
        runScript(hasMobileBackHandlerScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                result.onReceiveValue(isTruthyResult(value));
            }
        });
    }
    /**
     * Determines if the MyChart webpage has a mobile back handler.
     */
    private final String hasMobileBackHandlerScript =
            "if($._data(window, \"events\") && $._data(window, \"events\")['mobile_back']) {return true;}return false;";


    /**
     * Triggers the mobile back event in the MyChart webpage
     */
    @Deprecated
    void triggerMobileBack(){
        runScript(triggerMobileBackScript, null);
    }
    private final String triggerMobileBackScript = "$afe.jq(window).trigger(\"mobile_back\");";

    /**
     * Determines if a previous step button is on screen
     */
    void isPreviousStepVisible(final ValueCallback<Boolean> response){
        runScript(isPreviousStepVisibleScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                response.onReceiveValue(isTruthyResult(value));
            }
        });
    }
    /**
     * Yields 1 if any matching button is visible and not display:none, otherwise 0. A jQuery error
     * also yields 0.
     */
    private final String isPreviousStepVisibleScript =
            "try {var n=0;$('.button.previousstep').filter(':visible').each( function() {" +
                    "if($(this).css('display')!=='none') {n=1;return;}" +
            "});return n;} catch(err) {return 0;}";

    /**
     * Clicks the previous step button
     */
    void clickPreviousStep(){
        runScript(clickPreviousStepScript, null);
    }
    /**
     * Returning false inside each() stops jQuery's loop, so at most one button is clicked.
     */
    private final String clickPreviousStepScript =
            "try {$('.button.previousstep').filter(':visible').each( function() {" +
                    "if($(this).css('display')==='none') {return;}" +
                    "$(this).click();" +
                    "return false;" +
            "});} catch(err) {return false;}" +
            "return true;";

    /**
     * Determines if there are popups visible
     */
    void hasPopupVisible(final ValueCallback<Boolean> response){
        runScript(popupCountScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                response.onReceiveValue(isTruthyResult(value));
            }
        });
    }
    /**
     * The count is mapped to a boolean. For example, 2 open popups give "2", which is true, and 0
     * gives "0", which is false.
     */
    private final String popupCountScript = "return document.getElementsByClassName('Popup').length;";


    /**
     * Closes any open lightbox overlays
     */
    void closeLightboxOverlays(){
        runScript(closeLightboxOverlaysScript, null);
    }
    private final String closeLightboxOverlaysScript =
            "try {$('.lightbox_overlay:visible').each(function(index) {$(this).click();});} catch(err) { return false;}" +
            "return true;";

    /**
     * Determines if a cancel workflow button is on screen
     */
    void isCancelWorkflowVisible(final ValueCallback<Boolean> response){
        runScript(isCancelWorkflowVisibleScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                response.onReceiveValue(isTruthyResult(value));
            }
        });
    }
    private final String isCancelWorkflowVisibleScript =
            "try {var n=0;$('.button.cancelworkflow').filter(':visible').each( function() {" +
                    "if($(this).css('display')!=='none') {n=1;return;}" +
            "});return n;} catch(err) {return 0;}";

    /**
     * Clicks the cancel workflow button
     */
    void clickCancelWorkflow(){
        runScript(clickCancelWorkflowScript, null);
    }
    /**
     * Clicks the first element with both classes, with no visibility check. A missing element is
     * caught and yields false.
     */
    private final String clickCancelWorkflowScript =
            "try {document.getElementsByClassName('button cancelworkflow')[0].click();} catch(err) {return false;}" +
            "return true;";

    /**
     * Determines if a continue later button is on the page
     */
    void isContinueLaterAvailable(final ValueCallback<Boolean> response){
        runScript(continueLaterCountScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                response.onReceiveValue(isTruthyResult(value));
            }
        });
    }
    private final String continueLaterCountScript = "return document.getElementsByClassName('button continuelater').length;";

    /**
     * Clicks the continue later button
     */
    void clickContinueLater(){
        runScript(clickContinueLaterScript, null);
    }
    private final String clickContinueLaterScript =
            "try {document.getElementsByClassName('button continuelater')[0].click();} catch(err) {return false;}" +
            "return true;";

    /**
     * Interprets the text result of evaluateJavascript. "false", "0", "null" and an empty string
     * count as false, and anything else, such as "1" or "3", counts as true.
     */
    private boolean isTruthyResult(String result) {
      return result != null && !result.equals("false") && !result.equals("0") && !result.equals("null") && !result.equals("");
    }

    /**
     * Tells the MyChart webpage whether Google Pay is supported on this device.
     */
    @JavascriptInterface
    public void checkDigitalWalletSupport() {
        // Called from page script. The readiness answer is pushed back to the page through
        // runScript, not returned.
        GooglePayUtil.checkIsReadyToPay(activity, this::applyDigitalWalletSupport);
    }

    private void applyDigitalWalletSupport(boolean supported) {
        if (supported) {
            enableDigitalWallet();
        } else {
            disableDigitalWallet();
        }
    }

    void enableDigitalWallet() {
        runScript(enableDigitalWalletScript, null);
    }

    void disableDigitalWallet() {
        runScript(disableDigitalWalletScript, null);
    }

    /**
     * Both scripts push an entry with the same wallet id and differ only in isSupported. Nothing
     * is pushed if the list is absent, and any error text returned goes to a null callback.
     */
    private final String enableDigitalWalletScript =
            "try {if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {" +
                    "$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: 2, isSupported: true});}} catch(err) { return String(err); }";

    private final String disableDigitalWalletScript =
            "try {if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {" +
                    "$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: 2, isSupported: false});}} catch(err) { return String(err); }";



    /**
     * Executes a javascript snippet and returns the results as a string through the value callback
     * @param script The javascript script to execute
     * @param result The callback to execute when the result has received
     */
    private void runScript(final String script, final ValueCallback<String> result) {
        // @JavascriptInterface methods run off the UI thread, but WebView must be used on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Wrapping the snippet in a function makes its top-level return statements legal.
                // The function's return value becomes the callback result.
                String wrappedScript="(function(){"+script+"})();";
                webView.evaluateJavascript(wrappedScript, result);
            }
        });
    }

    /**
     * Asks the host to disable the close button
     */
    @JavascriptInterface
    public void disableCloseButton(){
        // Like the other bridge methods, this reaches the listener off the UI thread. Listeners
        // must switch threads before touching views.
        listener.disableCloseButton2();
    }

    /**
     * Asks the host to reenable the close button
     */
    @JavascriptInterface
    public void reenableCloseButton(){
        listener.reenableCloseButton2();
    }

    /**
     * Indicates that the web page is active and the javascript interface can communicate with the web page
     */
    @JavascriptInterface
    public void webViewIsActive(){
        listener.onWebViewActive();
    }

    /** Indicates that the web page has changed and that its state is the parameter.
     * @param state
     */
    @JavascriptInterface
    public void setWebViewStateChanged(String state){
        listener.onWebViewStateChanged(state);
    }

    @JavascriptInterface
    public void setWebViewTitle(String title){
        listener.onWebViewTitleChanged(title);
    }

    /**
     * Closes the web view window, showing the given message as a toast if there is one.
     *
     * @param message A toast notification message shown when the webview closes
     */
    @JavascriptInterface
    public void closeWindow(String message){
        if(!StringUtils.isNullOrEmpty(message)){
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
        listener.onWindowClose();
    }

    /**
     * Closes the web view window.
     */
    @JavascriptInterface
    public void closeWindow(){
        // Page script picks this overload by argument count. Passing null skips the toast.
        closeWindow(null);
    }

    /**
     * Allows invoker of the method to display a toast message
     * @param message The message to display
     */
    @JavascriptInterface
    public void displayToast(String message){
        if(!StringUtils.isNullOrEmpty(message)){
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tells the web page that downloads are enabled in this web view
     * @return Always true
     */
    @JavascriptInterface
    public boolean webViewDownloadEnabled(){
        return true;
    }

}
