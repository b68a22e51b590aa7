/*
 * Extends the base chrome client for a MyChartWebViewFragment in three ways. It shows full-screen
 * web content, such as video, as a full-size overlay on the activity window. It reports closed
 * windows and error-looking page titles to the fragment's webViewManager. It also supplies a blank
 * video poster. The customView and customViewCallback fields hold the overlay from
 * onShowCustomView until onHideCustomView.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

class MyChartWebChromeClient extends MyChartChromeClient {

    private View customView;
    /**
     * Callback that came with the current custom view; onHideCustomView invokes it and then clears
     * it.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private MyChartWebViewFragment fragment;

    MyChartWebChromeClient(MyChartWebViewFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);

        // In the base manager, onFragmentBack ends the fragment's session.
        fragment.webViewManager.onFragmentBack(fragment);
    }

    @Override
    public void onHideCustomView() {
        // Does nothing while no view is shown or the fragment has no activity, so a second hide
        // call in a row returns at once.
        if (customView != null && fragment.getActivity() != null) {
            fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((ViewGroup) customView.getParent()).removeView(customView);
            customView = null;
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        //A title containing a 4xx/5xx status code or "Service Unavailable" marks an error page.
        if (title.matches("(^|.*\\D)[45]\\d\\d(\\D.*|$)") ||
                title.equalsIgnoreCase("Service Unavailable")) {
            // The pattern needs a 4 or 5 followed by two digits, with no digit on either side,
            // anywhere in the title. "404 Not Found" and "Error 503" match, but "Room 4040" does
            // not. The base manager's onFragmentStop does nothing.
            fragment.webViewManager.onFragmentStop(fragment);
        }
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Detaches a view left from an earlier show call; that view's callback is replaced below
        // without being invoked.
        if (customView != null) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }
        // Without an activity, the new view and callback are not kept.
        if (fragment.getActivity() == null) return;

        customViewCallback = callback;
        customView = view;
        fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fragment.getActivity().getWindow().addContentView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Returns a fresh, blank 50 by 50 bitmap, so no poster image appears before playback.
        return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
    }

}
