/*
 * Runs the two-factor steps inside a single full-screen container. createIntent packs the user
 * context as a parcelable and the two-factor information as Gson JSON. onCreate builds a
 * FrameLayout whose id survives recreation, sets the default result and, on first creation only,
 * adds the fragment from createStepsFragment, which subclasses override to run other steps. The
 * fragment reports success through onTwoFactorVerified, which ends the screen with RESULT_OK.
 */
package com.brivitra.patientengagement.authentication.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorOptInFragment;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Two-factor authentication screen of the login: the code is sent to the destination the user picks (or, in the
 * LOGIN_WITHOUT_DELIVERY_SELECTION {@link #EXTRA_WORKFLOW}, was already sent at login), entered and verified
 * ({@link TwoFactorOptInFragment}); finishes with RESULT_OK once the server verified it, RESULT_CANCELED when the user
 * leaves it.
 */
public class TwoFactorAuthenticationActivity extends AppCompatActivity implements TwoFactorOptInFragment.ITwoFactorListener {
    private static final String EXTRA_USER_CONTEXT = "TwoFactorAuthenticationActivity.USER_CONTEXT";
    private static final String EXTRA_INFORMATION = "TwoFactorAuthenticationActivity.INFORMATION";
    /** The name of the {@link TwoFactorWorkflow} the screen runs; LOGIN when not given. */
    public static final String EXTRA_WORKFLOW = "TwoFactorAuthenticationActivity.WORKFLOW";
    private static final String STATE_CONTAINER_ID = "TwoFactorAuthenticationActivity.CONTAINER_ID";

    private int containerId;

    public static Intent createIntent(Context context, UserContext userContext, TwoFactorInformation twoFactorInformation) {
        Intent intent = new Intent(context, TwoFactorAuthenticationActivity.class);
        intent.putExtra(EXTRA_USER_CONTEXT, userContext);
        // The information travels as JSON text and onCreate decodes it with Gson, so the model
        // never has to be Parcelable.
        intent.putExtra(EXTRA_INFORMATION, new com.google.gson.Gson().toJson(twoFactorInformation));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.wp_two_factor_title);
        FrameLayout container = new FrameLayout(this);
        // After recreation the fragment manager puts the restored fragment back into the view with
        // its saved container id, so the id saved in onSaveInstanceState must be reused; a freshly
        // generated id would leave the restored fragment without a container.
        containerId = savedInstanceState == null ? View.generateViewId() : savedInstanceState.getInt(STATE_CONTAINER_ID, View.generateViewId());
        container.setId(containerId);
        setContentView(container);
        // Leaving by back or any other path reports RESULT_CANCELED; only onTwoFactorVerified
        // replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        // After recreation the fragment manager restores the existing fragment itself, so adding
        // again would put a second copy of the steps into the container.
        if (savedInstanceState == null) {
            TwoFactorInformation information = new com.google.gson.Gson().fromJson(getIntent().getStringExtra(EXTRA_INFORMATION), TwoFactorInformation.class);
            UserContext userContext = getIntent().getParcelableExtra(EXTRA_USER_CONTEXT);
            getSupportFragmentManager().beginTransaction().add(container.getId(), createStepsFragment(userContext, information)).commit();
        }
    }

    /**
     * @return The send-and-verify steps this screen runs.
     */
    protected Fragment createStepsFragment(UserContext userContext, TwoFactorInformation information) {
        String workflow = getIntent().getStringExtra(EXTRA_WORKFLOW);
        // A missing extra means LOGIN, and a name such as "OPT_IN" maps to OPT_IN; valueOf throws
        // IllegalArgumentException for any string that isn't a constant name.
        return TwoFactorOptInFragment.newInstance(userContext, information, workflow == null ? TwoFactorWorkflow.LOGIN : TwoFactorWorkflow.valueOf(workflow));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CONTAINER_ID, containerId);
    }

    @Override
    public void onTwoFactorVerified(TwoFactorWorkflow workflow) {
        // The verified workflow is not passed back; the caller only learns success from the result
        // code.
        setResult(RESULT_OK);
        finish();
    }
}
