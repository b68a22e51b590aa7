package com.brivitra.patientengagement.core.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

/** A dialog that plays a video from its URL in a web view. */
public class EmbeddedVideoFragment extends DialogFragment {
    private static final String KEY_VIDEO_URL = "EmbeddedVideoFragment#videoUrl";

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
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        String url = getArguments() == null ? null : getArguments().getString(KEY_VIDEO_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
