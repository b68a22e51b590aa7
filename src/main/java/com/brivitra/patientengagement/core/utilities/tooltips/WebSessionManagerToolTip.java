/*
 * Supplies a draggable debug overlay for the web session. createView builds a
 * WebSessionManagerToolTipView, and its constructor inflates the layout. After the view is
 * attached, initViews wires five buttons to WebSessionManager actions. It also starts a Handler
 * loop that rewrites the debug text from WebSessionManager.getDebugInfo every refreshIntervalMs.
 * The loop runs until the lifecycle owner's ON_DESTROY reaches onDestory, which removes the
 * pending callback.
 */
package com.brivitra.patientengagement.core.utilities.tooltips;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;

/**
 * Implements a {@link ToolTipManager.ToolTip} that shows web session debug information and debugging actions.
 */
public class WebSessionManagerToolTip implements ToolTipManager.ToolTip {
    @Override
    public ToolTipManager.ToolTipView createView(Context context) {
        // A new view is built on every call, so each showToolTips pass adds a fresh overlay.
        return new WebSessionManagerToolTipView(context);
    }

    /**
     * The ToolTipView created for this ToolTip.
     */
    public static class WebSessionManagerToolTipView extends ToolTipManager.ToolTipView{

        private TextView cookiesButton, managerButton, fastKeepAliveButton, noCacheUrlsButton,
                logoutRequestButton, debugText;
        private static int refreshIntervalMs = 15; //in milliseconds
        private Handler handler;
        /**
         * Reposts itself after each refresh, so one initial post starts a chain that only
         * removeCallbacks in onDestory ends.
         */
        private Runnable refreshRunnable =
                new Runnable() {
                    @Override
                    public void run() {
                        setDebugText();

                        //Again, a delayed call
                        handler.postDelayed(refreshRunnable, refreshIntervalMs);
                    }
                };

        /**
         * Inflating here, before initViews runs, is what lets initViews find the button and text
         * ids; setLayout also restores any cached drag position.
         */
        public WebSessionManagerToolTipView(Context context) {
            super(context);
            this.setLayout(R.layout.wp_tool_tip_web_session);
        }

        private void onCookiesRemoved(Boolean result) {
            Toast.makeText(this.getContext(), "Cleared Cookies! (" + result + ")", Toast.LENGTH_SHORT).show();
        }

        private void onCookiesClick(View v){
            // The callback receives the Boolean outcome of the removal, which is shown in the
            // toast.
            CookieManager.getInstance().removeAllCookies((value)->{
                onCookiesRemoved(value);
            });
        }

        private void onManagerClick(View v){

            // If clearManager throws, the stack trace is printed and the confirmation toast is
            // skipped.
            try {
                WebSessionManager.clearManager();
                Toast.makeText(this.getContext(), "Set Manager set up for to null", Toast.LENGTH_SHORT).show();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

        }

        private void onFastKeepAliveClick(View v){
            WebSessionManager.setTimeoutMinutes(1);
            Toast.makeText(this.getContext(), "Set Keep Alive to 1 second", Toast.LENGTH_SHORT).show();
        }

        private void onNoCacheUrlsClick(View v){
            WebSessionManager.disableDirectUrlCache();
            Toast.makeText(this.getContext(), "Caching of direct URLs has been turned off", Toast.LENGTH_SHORT).show();
        }

        private void onLogoutRequestClick(View v){
            WebSessionManager.unlockJump();
            Toast.makeText(this.getContext(), "The logout request has been cleared", Toast.LENGTH_SHORT).show();
        }

        /**
         * Expects the layout inflated by the constructor; each id must exist in it, or
         * findViewById returns null and the following setOnClickListener call throws.
         */
        @Override
        void initViews() {

            cookiesButton = (TextView)findViewById(R.id.wp_debug_cookies);
            cookiesButton.setOnClickListener((v)->{ onCookiesClick(v);});
            managerButton = (TextView)findViewById(R.id.wp_debug_manager);
            managerButton.setOnClickListener((v)->{ onManagerClick(v);});
            fastKeepAliveButton = (TextView)findViewById(R.id.wp_debug_fastkeepalive);
            fastKeepAliveButton.setOnClickListener((v)->{ onFastKeepAliveClick(v);});
            noCacheUrlsButton = (TextView)findViewById(R.id.wp_debug_nocacheurls);
            noCacheUrlsButton.setOnClickListener((v)->{ onNoCacheUrlsClick(v);});
            logoutRequestButton = (TextView) findViewById(R.id.wp_debug_logout_request);
            logoutRequestButton.setOnClickListener((v)->{ onLogoutRequestClick(v);});
            debugText = (TextView) findViewById(R.id.wp_debug_string);

            // The text is set at once so it is not blank during the first interval.
            setDebugText();
            // Refresh the debug text periodically.
            handler = new Handler();
            // The Handler is created without arguments, so it is bound to the calling thread's
            // looper and every refresh runs on the thread that called initViews.
            handler.postDelayed(refreshRunnable, refreshIntervalMs);

        }

        @Override
        public void onDestory() {
            super.onDestory();

            // handler is still null if the owner is destroyed before initViews ran, and then there
            // is nothing to cancel.
            if (handler != null) {
                handler.removeCallbacks(refreshRunnable);
            }
        }

        /**
         * Depends on debugText being assigned in initViews; the refresh loop only starts after
         * that.
         */
        private void setDebugText() {
            debugText.setText(WebSessionManager.getDebugInfo());
        }
    }
}
