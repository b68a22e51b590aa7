package com.brivitra.patientengagement.authentication.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Two-factor authentication screen; shows where the user's codes are delivered.
 */
public class TwoFactorAuthenticationActivity extends AppCompatActivity {
    private static final String EXTRA_USER_CONTEXT = "TwoFactorAuthenticationActivity.USER_CONTEXT";
    private static final String EXTRA_INFORMATION = "TwoFactorAuthenticationActivity.INFORMATION";

    public static Intent createIntent(Context context, UserContext userContext, TwoFactorInformation twoFactorInformation) {
        Intent intent = new Intent(context, TwoFactorAuthenticationActivity.class);
        intent.putExtra(EXTRA_USER_CONTEXT, userContext);
        intent.putExtra(EXTRA_INFORMATION, new com.google.gson.Gson().toJson(twoFactorInformation));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TwoFactorInformation information = new com.google.gson.Gson().fromJson(getIntent().getStringExtra(EXTRA_INFORMATION), TwoFactorInformation.class);
        TextView textView = new TextView(this);
        if (information != null) {
            textView.setText(information.getEmailAddress() + "\n" + information.getPhoneNumber());
        }
        setContentView(textView);
    }
}
