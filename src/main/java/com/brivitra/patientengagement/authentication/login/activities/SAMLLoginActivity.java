/*
 * Loads a SAML or OpenID Connect login url in a web view with JavaScript and DOM storage enabled,
 * then waits for the custom-scheme samlresult redirect. The static helpers classify login-method
 * uris by scheme and host and pull the login url out of their "url" query parameter. makeIntent
 * stores that url together with the org id. When the result link arrives, its username and token
 * parameters and the org id are sent as a local broadcast, and the activity finishes.
 */
package com.brivitra.patientengagement.authentication.login.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Runs a SAML (or OpenID Connect) login in a web view. The identity provider's flow ends by redirecting to
 * epichttp://samlresult?username=..&amp;token=..; the result is broadcast as {@link #ON_SAML_BROADCAST} for the login page,
 * which then logs in with the token.
 */
public class SAMLLoginActivity extends AppCompatActivity {
    /**
     * The broadcast action and extra keys shared with whoever receives the result.
     */
    public static final String ON_SAML_BROADCAST = "SAMLLoginActivity.ON_SAML_BROADCAST";
    public static final String ON_SAML_BROADCAST_ORG_ID_KEY = "SAMLLoginActivity.ORG_ID";
    public static final String ON_SAML_BROADCAST_USERNAME_KEY = "SAMLLoginActivity.USERNAME";
    public static final String ON_SAML_BROADCAST_TOKEN_KEY = "SAMLLoginActivity.TOKEN";
    private static final String EXTRA_URL = "SAMLLoginActivity.URL";

    /**
     * @param loginUri The login method's uri: epichttp://samllogin?url=.. or epichttp://oidclogin?url=..
     */
    public static Intent makeIntent(Context context, String orgId, String loginUri) {
        // The org id is kept under the broadcast's own key, so onUrl can copy it into the result
        // unchanged.
        Intent intent = new Intent(context, SAMLLoginActivity.class);
        intent.putExtra(ON_SAML_BROADCAST_ORG_ID_KEY, orgId);
        // Only the inner url is stored, not the login-method uri: a samllogin uri with url=X
        // stores X.
        intent.putExtra(EXTRA_URL, getLoginUrl(loginUri));
        return intent;
    }

    private static String getLoginUrl(String uri) {
        // Uri.getQueryParameter returns the value decoded; a uri without the parameter gives null.
        return uri == null ? null : Uri.parse(uri).getQueryParameter("url");
    }

    /**
     * Scheme and host are compared regardless of case, and a null uri never matches a feature.
     */
    private static boolean isFeature(String uri, String feature) {
        if (uri == null) {
            return false;
        }
        Uri parsed = Uri.parse(uri);
        return "epichttp".equalsIgnoreCase(parsed.getScheme()) && feature.equalsIgnoreCase(parsed.getHost());
    }

    public static boolean isSamlLoginMethod(LoginMethod method) {
        return isFeature(method.getUri(), "samllogin");
    }

    public static boolean uriIsForOIDCLogin(String uri) {
        return isFeature(uri, "oidclogin");
    }

    /**
     * A SAML login method without a login url cannot be run, so it is not shown.
     */
    public static boolean shouldHideSamlLoginMethod(LoginMethod method) {
        // Hidden only when it is a SAML method whose url is null or empty; OIDC methods are not
        // checked here.
        return isSamlLoginMethod(method) && StringUtils.isNullOrEmpty(getLoginUrl(method.getUri()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return onUrl(request.getUrl());
            }
        });
        setContentView(webView);
        // A missing url finishes the activity at once, so the web view set above never loads
        // anything.
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (StringUtils.isNullOrEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    private boolean onUrl(Uri uri) {
        // Every other navigation, including the identity provider's own pages, returns false and
        // loads in the web view.
        if (!isFeature(uri.toString(), "samlresult")) {
            return false;
        }
        Intent result = new Intent(ON_SAML_BROADCAST);
        result.putExtra(ON_SAML_BROADCAST_ORG_ID_KEY, getIntent().getStringExtra(ON_SAML_BROADCAST_ORG_ID_KEY));
        // A missing username or token parameter goes into the broadcast as null.
        result.putExtra(ON_SAML_BROADCAST_USERNAME_KEY, uri.getQueryParameter("username"));
        result.putExtra(ON_SAML_BROADCAST_TOKEN_KEY, uri.getQueryParameter("token"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        // Returning true after finishing keeps the web view from trying to load the custom-scheme
        // link.
        finish();
        return true;
    }
}
