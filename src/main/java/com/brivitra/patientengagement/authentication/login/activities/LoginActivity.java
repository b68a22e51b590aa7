/*
 * Hosts the login page in a container built in code and passes any organization id from the
 * launching intent into the shared LoginLiveModel. On the first creation it adds the
 * LoginFragment. If the hosting application reports that the EULA is not accepted, it also starts
 * the EULA screen, and leaving that screen without RESULT_OK finishes the login. After a
 * successful login, a caller waiting for a result gets a success code; otherwise the reference
 * component opens the deep link. The activity finishes in both cases.
 */
package com.brivitra.patientengagement.authentication.login.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;

/**
 * The login screen: shows the {@link LoginFragment} (one login page per favorite organization), asks for the EULA
 * first if it was not accepted yet, and on a successful login goes to the home screen (or returns the result to the
 * activity that started it for a result).
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Public so other screens can launch the login with an organization preselected.
     */
    public static final String EXTRA_SELECTED_ORG_ID = "LoginFragment.Extras_Selected_Org_Id";
    /**
     * Second extra name, read only by onCreate and only when the public one is absent.
     */
    private static final String EXTRA_ORG_SELECTED = "OrgSelected";
    private static final String KEY_LOGIN_RESULT = "epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT";
    private static final int REQUEST_EULA = 2001;
    /**
     * The last id given to setPreselectedOrgId, or null.
     */
    private String _preselectedOrgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);

        Intent intent = getIntent();
        // When both extras are present, the public one wins.
        String orgId = intent.hasExtra(EXTRA_SELECTED_ORG_ID) ? intent.getStringExtra(EXTRA_SELECTED_ORG_ID) : intent.getStringExtra(EXTRA_ORG_SELECTED);
        if (orgId != null) {
            setPreselectedOrgId(orgId);
        }
        // On recreation the fragment manager restores the LoginFragment, and the EULA request is
        // not repeated.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(container.getId(), new LoginFragment()).commit();
            IAuthenticationComponentHostingApplication app = IAuthenticationComponentHostingApplication.getInstance();
            if (app != null && !app.isEULAAccepted(this)) {
                startActivityForResult(app.getEULAIntent(this), REQUEST_EULA);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent honors only the public extra.
        if (intent.hasExtra(EXTRA_SELECTED_ORG_ID)) {
            setPreselectedOrgId(intent.getStringExtra(EXTRA_SELECTED_ORG_ID));
        }
    }

    /**
     * Makes the login page of the organization the one shown (and auto-started) when the organizations are shown.
     */
    public void setPreselectedOrgId(String orgId) {
        // The id is stored and added to the preferred web servers before the model is notified, so
        // observers see the updated preference.
        _preselectedOrgId = orgId;
        LoginLiveModel model = new ViewModelProvider(this).get(LoginLiveModel.class);
        OrganizationLoginHelper.addWebServerToPreferred(this, orgId);
        model.notifyOrgChanged();
    }

    public String getPreselectedOrgId() {
        return _preselectedOrgId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Declining or backing out of the EULA closes the login.
        if (requestCode == REQUEST_EULA && resultCode != RESULT_OK) {
            finish();
        }
    }

    /**
     * Called by the {@link LoginFragment} once the login (with all its post-login steps) succeeded.
     */
    public void onLoginSucceeded(IDeepLink deepLink) {
        // The hosting application hears of the login before either of the result paths below runs.
        IAuthenticationComponentHostingApplication app = IAuthenticationComponentHostingApplication.getInstance();
        if (app != null) {
            app.handleLoginCompleted(this);
        }
        // getCallingActivity is non-null only when this activity was started with
        // startActivityForResult.
        if (getCallingActivity() != null) {
            Intent result = new Intent();
            result.putExtra(KEY_LOGIN_RESULT, LoginHelper.LoginResultCode.SUCCESS.getValue());
            setResult(RESULT_OK, result);
        } else {
            IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            // Without the reference component, the activity just finishes.
            if (myChartRef != null) {
                startActivity(myChartRef.createDeepLinkIntent(this, deepLink));
            }
        }
        finish();
    }
}
