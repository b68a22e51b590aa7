/*
 * Builds the launch intent for a pre-login web page and shows that page in a
 * PreloginInternalWebViewFragment, which takes the intent's extras unchanged as its arguments.
 * getWebViewIntent lower-cases the allowed hosts and adds the url's own host, so the fragment can
 * compare hosts regardless of case. onCreate applies the title choice and the theme's bar color
 * before adding the fragment.
 */
package com.brivitra.patientengagement.authentication.login.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.authentication.login.models.LoginTheme;
import com.brivitra.patientengagement.core.session.IPETheme;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that shows a {@link PreloginInternalWebViewFragment}.
 */
public class PreloginInternalWebViewActivity extends AppCompatActivity {
    private static final String EXTRA_SHOW_TITLE = "PreloginInternalWebViewActivity.SHOW_TITLE";
    private static final String EXTRA_THEME = "PreloginInternalWebViewActivity.THEME";

    /**
     * @param allowedHosts Hosts whose pages stay in the web view; the url's own host is always allowed
     * @param showTitle    Whether to show the page title in the action bar
     */
    public static Intent getWebViewIntent(Context context, String url, String[] allowedHosts, boolean showTitle, String orgId, LoginTheme theme) {
        // Lower-cased here because the fragment lower-cases a link's host before looking it up; a
        // host given in mixed case would otherwise never match.
        List<String> hosts = new ArrayList<>();
        if (allowedHosts != null) {
            for (String host : allowedHosts) {
                hosts.add(host.toLowerCase());
            }
        }
        // A url with no host adds nothing to the list.
        String urlHost = Uri.parse(url).getHost();
        if (urlHost != null) {
            hosts.add(urlHost.toLowerCase());
        }
        Intent intent = new Intent(context, PreloginInternalWebViewActivity.class);
        intent.putExtra(PreloginInternalWebViewFragment.URL_KEY, url);
        intent.putExtra(PreloginInternalWebViewFragment.ALLOWED_HOSTS_KEY, hosts.toArray(new String[0]));
        intent.putExtra(PreloginInternalWebViewFragment.ORG_ID_KEY, orgId);
        intent.putExtra(EXTRA_SHOW_TITLE, showTitle);
        // LoginTheme is stored as a Serializable and read back with getSerializableExtra in
        // onCreate.
        intent.putExtra(EXTRA_THEME, theme);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.view.View.generateViewId());
        setContentView(container);

        LoginTheme theme = (LoginTheme) getIntent().getSerializableExtra(EXTRA_THEME);
        if (getSupportActionBar() != null) {
            // Unless a title was asked for, the bar title is cleared.
            if (!getIntent().getBooleanExtra(EXTRA_SHOW_TITLE, false)) {
                getSupportActionBar().setTitle("");
            }
            if (theme != null) {
                // The action bar takes the theme's bar tint color.
                getSupportActionBar().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(
                        theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR)));
            }
        }
        // After recreation the fragment manager restores the existing fragment, so only the first
        // creation adds one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), PreloginInternalWebViewFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
