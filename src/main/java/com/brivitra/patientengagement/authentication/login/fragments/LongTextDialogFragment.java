/*
 * Shows a block of HTML text in a WebView inside a dialog with an OK button, and never lets the
 * WebView itself follow a tapped link. An http or https link judged external, or any link ending
 * in .txt, first asks the user to confirm and then opens outside the app. Every other link,
 * including non-web schemes and hosts on the allowed list, opens PreloginInternalWebViewActivity
 * with the same allowed hosts, org id and login theme. All inputs travel in the arguments bundle
 * filled by getInstance, so instances have to be created through it.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity;
import com.brivitra.patientengagement.authentication.login.models.LoginTheme;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class LongTextDialogFragment extends DialogFragment {
    private static final String LONG_TEXT_KEY = "long_text_key";
    private static final String ALLOWED_HOST_KEY = "allowed_host_key";
    private static final String ORG_ID_KEY = "org_id_key";
    private static final String LOGIN_THEME_KEY = "LOGIN_THEME_KEY";

    /**
     * The text is run through StringUtils.formatHtml before loading, and the null base URL means
     * relative links have no site to resolve against.
     */
    private void bindView(View view) {
        WebView webView = view.findViewById(R.id.webView);
        webView.setWebViewClient(webViewClient());
        webView.loadDataWithBaseURL(null, StringUtils.formatHtml(getContext(), getLongText()), "text/html", "UTF-8", null);
    }

    /**
     * allowedHosts must not be null, because shouldLaunchExternalPage wraps it with Arrays.asList
     * on every web link check.
     */
    public static LongTextDialogFragment getInstance(String body, String[] allowedHosts, String orgId, LoginTheme loginTheme) {
        LongTextDialogFragment fragment = new LongTextDialogFragment();
        Bundle args = new Bundle();
        args.putString(LONG_TEXT_KEY, body);
        args.putStringArray(ALLOWED_HOST_KEY, allowedHosts);
        args.putString(ORG_ID_KEY, orgId);
        args.putSerializable(LOGIN_THEME_KEY, loginTheme);
        fragment.setArguments(args);
        return fragment;
    }

    private void launchOutsideUrl(final String url) {
        // Asks the user, with the URL included in the message, before leaving the app; the No
        // button passes no listener, so it just closes the alert.
        AlertUtil.AlertDialogFragment alertFragment = AlertUtil.createAlertDialog(getContext(), null, null, getResources().getString(R.string.wp_login_web_gotobrowser, url), Boolean.FALSE);
        alertFragment.setNegativeButton(getResources().getString(R.string.wp_login_web_no), null);
        alertFragment.setPositiveButton(getResources().getString(R.string.wp_login_web_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent internetIntent = IntentUtil.getOpenUrlIntent(url);
                // FLAG_ACTIVITY_NEW_TASK starts the opened URL in its own task instead of stacking
                // it on the login task.
                internetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(internetIntent);
            }
        });
        // Using the child fragment manager ties the confirmation alert to this dialog's fragment
        // rather than to the activity.
        alertFragment.show(getChildFragmentManager(), null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View bodyView = inflater.inflate(R.layout.wp_login_long_text, null);
        bindView(bodyView);
        builder.setView(bodyView)
                .setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getDialog().cancel();
                    }
                });
        return builder.create();
    }

    /**
     * Protected so subclasses can replace how link taps are handled.
     */
    protected WebViewClient webViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A true result means the link needs the external-browser confirmation; false
                // routes it to the in-app web view activity.
                if (overrideUrlLoading(view, url)) {
                    launchOutsideUrl(url);
                } else {
                    startActivity(PreloginInternalWebViewActivity.getWebViewIntent(getContext(), url, getAllowedHosts(), false, getOrgId(), getLoginTheme()));
                }
                // Stopping the load and returning true keeps the WebView from navigating, so the
                // dialog keeps showing the original text.
                view.stopLoading();
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        };
    }

    /**
     * Returns true only for a parsable http or https URL that shouldLaunchExternalPage flags. A
     * "mailto:" link or a URL with no scheme returns false and goes to the internal activity.
     */
    protected boolean overrideUrlLoading(WebView view, String url) {
        Uri parsedUri = Uri.parse(url);

        if (parsedUri != null) {
            String scheme = parsedUri.getScheme();
            if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
                boolean launchExternal = shouldLaunchExternalPage(url);
                if (launchExternal) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean shouldLaunchExternalPage(String url) {
        // The allowed hosts are copied into an ArrayList on each call, because
        // WebUtil.isExternalUrl takes a list.
        ArrayList<String> allowedHostsList = new ArrayList<>(Arrays.asList(getAllowedHosts()));
        // The check lowercases the URL first, so "report.TXT" also matches, and it runs before the
        // host list, so even an allowed host's .txt file opens externally.
        if (url.toLowerCase().endsWith(".txt")) { // edge case: .txt files are always opened externally
            return true;
        }
        return WebUtil.isExternalUrl(url, allowedHostsList);
    }

    private String getLongText() {
        return getArguments().getString(LONG_TEXT_KEY);
    }

    private String getOrgId() {
        return getArguments().getString(ORG_ID_KEY);
    }

    private String[] getAllowedHosts() {
        return getArguments().getStringArray(ALLOWED_HOST_KEY);
    }

    private LoginTheme getLoginTheme() {
        return (LoginTheme) getArguments().getSerializable(LOGIN_THEME_KEY);
    }

    /**
     * Package-level static access to the argument values and the external-link prompt of a given
     * instance.
     */
    static String[] getAllowedHostsFor(LongTextDialogFragment fragment) {
        return fragment.getAllowedHosts();
    }

    static LoginTheme getLoginThemeFor(LongTextDialogFragment fragment) {
        return fragment.getLoginTheme();
    }

    static String getOrgIdFor(LongTextDialogFragment fragment) {
        return fragment.getOrgId();
    }

    static void launchOutsideUrlFor(LongTextDialogFragment fragment, final String url) {
        fragment.launchOutsideUrl(url);
    }
}
