package com.brivitra.patientengagement.authentication.activities;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Two-factor enrollment screen; shows where the user's codes are delivered.
 */
public class TwoFactorEnrollmentActivity extends TwoFactorAuthenticationActivity {
    public static Intent createIntent(Context context, UserContext userContext, TwoFactorInformation twoFactorInformation) {
        return TwoFactorAuthenticationActivity.createIntent(context, userContext, twoFactorInformation)
                .setClass(context, TwoFactorEnrollmentActivity.class);
    }
}
