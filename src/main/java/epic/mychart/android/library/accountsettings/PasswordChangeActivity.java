/*
 * Web screen for changing the password. makeIntent records the reason for the change as an intent
 * extra, and parseIntent reads it back to decide whether the "changepassword" page opens with the
 * expired flag.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * Changes the user's password on the "changepassword" MyChart web page, either by choice or because it expired.
 */
public class PasswordChangeActivity extends JavaScriptWebViewActivity {
    /**
     * Holds the PasswordChangeType as its enum name.
     */
    private static final String EXTRA_TYPE = "epic.mychart.android.library.accountsettings.PasswordChangeActivity#type";

    /** Why the password is being changed. */
    public enum PasswordChangeType {
        PasswordReset,
        PasswordExpiryRef
    }

    public static Intent makeIntent(Context context, PasswordChangeType type) {
        Intent intent = new Intent(context, PasswordChangeActivity.class);
        setPasswordChangeType(intent, type);
        return intent;
    }

    public static void setPasswordChangeType(Intent intent, PasswordChangeType type) {
        // The type must not be null, since its name is what gets stored.
        intent.putExtra(EXTRA_TYPE, type.name());
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        customTitle = BaseFeatureType.CHANGE_PASSWORD.getName(this);
        ArrayList<Parameter> params = new ArrayList<>();
        // Only PasswordExpiryRef adds expired=1. PasswordReset, or a missing extra (null never
        // equals the name), opens the page with no parameters. No query parameters are read from
        // the intent here.
        if (PasswordChangeType.PasswordExpiryRef.name().equals(intent.getStringExtra(EXTRA_TYPE))) {
            params.add(new Parameter("expired", "1"));
        }
        startWebViewLogin("changepassword", params, true);
    }
}
