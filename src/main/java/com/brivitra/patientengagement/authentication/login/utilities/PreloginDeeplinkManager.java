/*
 * Routes a link from the login page to whatever handles it. handleDeeplink sends anything whose
 * scheme is not epichttp to openUrl as a plain url. For epichttp links, the host names the feature
 * and the query string carries its data. The switch then sends the link to the in-app web view, a
 * long-text dialog, the SAML activity, an outside app or LoginActivity. openUrl hands the
 * organization's allowed hosts and theme to the in-app web view when an organization is known, and
 * falls back to an outside app otherwise.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity;
import com.brivitra.patientengagement.authentication.login.activities.SAMLLoginActivity;
import com.brivitra.patientengagement.authentication.login.fragments.LongTextDialogFragment;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.session.MyChartOrgToOrgJumpManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the links of the login page (features, login methods, banner, pre-login page) and the pre-login deep links
 * (org selection, token login).
 */
public final class PreloginDeeplinkManager {
    /**
     * Prefix of the app's own link scheme; handleDeeplink compares only the scheme part, ignoring
     * case.
     */
    public static final String EpicHttpPrefix = "epichttp://";
    public static final String LongStringFeature = "longstring";
    public static final String LongStringHtmlFeature = "longstringhtml";
    /**
     * Query parameter carrying the text the two long-string features show.
     */
    public static final String LongStringFeatureParameter = "text";

    private PreloginDeeplinkManager() {
    }

    /**
     * A null deep link is ignored; otherwise its url takes the string path.
     */
    public static void handleDeeplink(Context context, OrganizationLogin org, IDeepLink deepLink) {
        if (deepLink != null) {
            handleDeeplink(context, org, deepLink.getUrl());
        }
    }

    public static void handleDeeplink(Context context, OrganizationLogin org, String deeplink) {
        // Without a context or with an empty link nothing happens.
        if (context == null || StringUtils.isNullOrEmpty(deeplink)) {
            return;
        }
        Uri uri = Uri.parse(deeplink);
        // Null when no organization is known; the SAML path passes it on even then.
        String orgId = org == null ? null : org.getOrgId();
        if (!"epichttp".equalsIgnoreCase(uri.getScheme())) {
            openUrl(context, org, deeplink);
            return;
        }
        // Lowercased so the host matches the case labels in any case; a missing host becomes empty
        // and falls to default.
        String feature = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        switch (feature) {
            case "preloginpage":
                // The page to open is the url query parameter, not the deep link itself.
                openUrl(context, org, uri.getQueryParameter("url"));
                break;
            case LongStringFeature:
            case LongStringHtmlFeature:
                // The dialog needs a fragment manager and the org's theme, so without a
                // FragmentActivity or an org the link is dropped.
                if (context instanceof FragmentActivity && org != null) {
                    LongTextDialogFragment.getInstance(uri.getQueryParameter(LongStringFeatureParameter), getAllowedHosts(org), orgId, org.getLoginTheme())
                            .show(((FragmentActivity) context).getSupportFragmentManager(), null);
                }
                break;
            case "samllogin":
            case "oidclogin":
                // SAML and OIDC links go to the same activity, which receives the full deep link.
                context.startActivity(SAMLLoginActivity.makeIntent(context, orgId, deeplink));
                break;
            case "nativeapp":
                String appUri = null;
                // Takes the value of any parameter whose name contains appuri in any case; if
                // several match, the last one wins.
                for (String name : uri.getQueryParameterNames()) {
                    if (name.toLowerCase().contains("appuri")) {
                        appUri = uri.getQueryParameter(name);
                    }
                }
                if (!StringUtils.isNullOrEmpty(appUri)) {
                    startExternal(context, appUri);
                }
                break;
            case "tokenlogin":
            case "orgselect":
                // Only tokenlogin stores the link for the jump manager; orgselect just opens the
                // login screen.
                if (feature.equals("tokenlogin")) {
                    MyChartOrgToOrgJumpManager.storeJumpUrl(deeplink);
                }
                Intent intent = new Intent(context, LoginActivity.class);
                String selectedOrgId = uri.getQueryParameter("orgid");
                // Accepts both orgid and orgId, preferring the lowercase one; the extra is null
                // when neither is present.
                intent.putExtra(LoginActivity.EXTRA_SELECTED_ORG_ID, selectedOrgId == null ? uri.getQueryParameter("orgId") : selectedOrgId);
                // NEW_TASK lets a non-activity context start it, and CLEAR_TOP removes activities
                // above an existing LoginActivity in its task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                break;
            default:
                // Unknown features are treated like preloginpage: their url parameter is opened if
                // they have one.
                openUrl(context, org, uri.getQueryParameter("url"));
                break;
        }
    }

    /**
     * Returns an empty array, never null, when the org has no phonebook entry or the entry has no
     * host list.
     */
    private static String[] getAllowedHosts(OrganizationLogin org) {
        List<String> hosts = new ArrayList<>();
        if (org.getPhonebookEntry() != null && org.getPhonebookEntry().getAllowedHosts() != null) {
            hosts.addAll(org.getPhonebookEntry().getAllowedHosts());
        }
        return hosts.toArray(new String[0]);
    }

    private static void openUrl(Context context, OrganizationLogin org, String url) {
        if (StringUtils.isNullOrEmpty(url)) {
            return;
        }
        // Without an organization there is no host list or theme for the web view, so the link
        // goes to an outside app.
        if (org == null) {
            startExternal(context, url);
            return;
        }
        Intent intent = PreloginInternalWebViewActivity.getWebViewIntent(context, url, getAllowedHosts(org), false, org.getOrgId(), org.getLoginTheme());
        // Starting an activity from a non-activity context requires NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void startExternal(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Always a new task, since the target is another app and the context may not be an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A link no installed app can handle is dropped without an error.
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // Nothing on the device can open the link
        }
    }
}
