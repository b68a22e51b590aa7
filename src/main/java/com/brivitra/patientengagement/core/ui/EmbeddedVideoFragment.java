/*
 * Plays a video in a dialog by loading its URL into a web view built in code. On first creation it
 * also sends two server requests: one logs the view and one marks the video handled. Both use the
 * patient context of the application component API, a fixed platform string and the activity name
 * held by VideoResponseViewModel.
 */
package com.brivitra.patientengagement.core.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.webservice.GeneratedVideoWebServiceAPI;

/** A dialog that plays a video from its URL in a web view, and tells the server the patient viewed it. */
public class EmbeddedVideoFragment extends DialogFragment {
    private static final String KEY_VIDEO_URL = "EmbeddedVideoFragment#videoUrl";
    private static final String PLATFORM = "Android";

    public static EmbeddedVideoFragment newInstance(String videoUrl) {
        EmbeddedVideoFragment fragment = new EmbeddedVideoFragment();
        Bundle args = new Bundle();
        args.putString(KEY_VIDEO_URL, videoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets the page start playback without a tap, so the video can begin as soon as the dialog
        // shows.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        // With no arguments or no URL the web view stays blank, but the server requests below
        // still run.
        String url = getArguments() == null ? null : getArguments().getString(KEY_VIDEO_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
        // Skipped when the fragment is restored from saved state, so recreating it, for example on
        // rotation, does not report the same view again.
        if (savedInstanceState == null) {
            IApplicationComponentAPI applicationApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // Without the application API or a patient context, nothing is reported.
            if (applicationApi != null && applicationApi.getPatientContext() != null) {
                // the video of the activity that opened it (VideoResponseViewModel) is viewed and so handled
                GeneratedVideoWebServiceAPI.getInstance().logVideoView(applicationApi.getPatientContext(), PLATFORM, VideoResponseViewModel.getActivityName()).run();
                GeneratedVideoWebServiceAPI.getInstance().setVideoHandled(applicationApi.getPatientContext(), PLATFORM, VideoResponseViewModel.getActivityName()).run();
            }
        }
        return webView;
    }
}
