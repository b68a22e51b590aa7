/*
 * Shows the pre-login url in a JavaScript-enabled web view and routes every navigation through
 * handleUrl. Custom-scheme links that choose a login method become a local broadcast carrying the
 * org id and a start flag, and the activity then finishes. Other custom-scheme links go to
 * PreloginDeeplinkManager and the page stays open. Links to an allowed host load in place;
 * anything else is handed off as an ACTION_VIEW intent.
 */
package com.brivitra.patientengagement.authentication.login.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.login.fragments.OrgFragment;
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager;

import java.util.Arrays;

/**
 * Shows an organization's pre-login web page. Links to the allowed hosts stay in the page, epichttp:// links that
 * choose a login method are broadcast to the login page ({@link OrgFragment#PRELOGIN_EXTENSIBILITY_BROADCAST}),
 * other epichttp:// links go to the {@link PreloginDeeplinkManager}, and any other link opens in the browser.
 */
public class PreloginInternalWebViewFragment extends Fragment {
    /**
     * Extra keys of the broadcast, public so the receiving login page can read them.
     */
    public static final String ORG_ID_KEY = "PreloginInternalWebViewFragment.ORG_ID";
    public static final String START_PASSCODE_KEY = "PreloginInternalWebViewFragment.START_PASSCODE";
    public static final String START_BIOMETRIC_KEY = "PreloginInternalWebViewFragment.START_BIOMETRIC";
    public static final String START_USERNAME_PASSWORD_KEY = "PreloginInternalWebViewFragment.START_USERNAME_PASSWORD";
    public static final String START_CUSTOM_LOGIN_KEY = "PreloginInternalWebViewFragment.START_CUSTOM_LOGIN";
    public static final String START_CUSTOM_LOGIN_URI_KEY = "PreloginInternalWebViewFragment.START_CUSTOM_LOGIN_URI";
    /**
     * Package-private: only PreloginInternalWebViewActivity fills these two.
     */
    static final String URL_KEY = "PreloginInternalWebViewFragment.URL";
    static final String ALLOWED_HOSTS_KEY = "PreloginInternalWebViewFragment.ALLOWED_HOSTS";

    /**
     * The given extras become the arguments as they are, so the launcher must use the keys above.
     */
    public static PreloginInternalWebViewFragment newInstance(Bundle args) {
        PreloginInternalWebViewFragment fragment = new PreloginInternalWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the web view from loading the url; returning false lets it
                // load.
                return handleUrl(request.getUrl());
            }
        });
        // A missing url loads the empty string.
        webView.loadUrl(requireArguments().getString(URL_KEY, ""));
        return webView;
    }

    private boolean handleUrl(Uri uri) {
        String orgId = requireArguments().getString(ORG_ID_KEY);
        String[] allowedHosts = requireArguments().getStringArray(ALLOWED_HOSTS_KEY);
        // The scheme is compared regardless of case, and the host names the feature, lower-cased
        // so "PasscodeLogin" also matches.
        if ("epichttp".equalsIgnoreCase(uri.getScheme())) {
            String feature = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
            Intent result = new Intent(OrgFragment.PRELOGIN_EXTENSIBILITY_BROADCAST);
            result.putExtra(ORG_ID_KEY, orgId);
            switch (feature) {
                case "passcodelogin":
                    result.putExtra(START_PASSCODE_KEY, true);
                    break;
                case "biometriclogin":
                    result.putExtra(START_BIOMETRIC_KEY, true);
                    break;
                case "usernamepasswordlogin":
                    result.putExtra(START_USERNAME_PASSWORD_KEY, true);
                    break;
                case "customlogin":
                    result.putExtra(START_CUSTOM_LOGIN_KEY, true);
                    // The custom login's own uri travels in the "uri" query parameter and is null
                    // when that parameter is absent.
                    result.putExtra(START_CUSTOM_LOGIN_URI_KEY, uri.getQueryParameter("uri"));
                    break;
                // A plain login link sends the broadcast with only the org id and no start flag.
                case "login":
                    break;
                default:
                    // Unknown features are not broadcast, and the activity stays open.
                    PreloginDeeplinkManager.handleDeeplink(getActivity(), null, uri.toString());
                    return true;
            }
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(result);
            // The page closes once its choice has been broadcast.
            requireActivity().finish();
            return true;
        }
        // The link's host, lower-cased, is checked against the list that getWebViewIntent
        // lower-cased; returning false keeps the page in the web view.
        if (allowedHosts != null && uri.getHost() != null && Arrays.asList(allowedHosts).contains(uri.getHost().toLowerCase())) {
            return false;
        }
        // Everything else, including a link without a host, opens outside this web view.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }
}
