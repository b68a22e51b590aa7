package com.brivitra.patientengagement.authentication.activities;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.fragments.TwoFactorOptInFragment;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Two-factor enrollment screen of the login: the user adds an email address or mobile number, which a code sent to
 * it verifies.
 */
public class TwoFactorEnrollmentActivity extends TwoFactorAuthenticationActivity {
    public static Intent createIntent(Context context, UserContext userContext, TwoFactorInformation twoFactorInformation) {
        return TwoFactorAuthenticationActivity.createIntent(context, userContext, twoFactorInformation)
                .setClass(context, TwoFactorEnrollmentActivity.class);
    }

    @Override
    protected Fragment createStepsFragment(UserContext userContext, TwoFactorInformation information) {
        return TwoFactorOptInFragment.newEnrollmentInstance(userContext, information);
    }
}
