/*
 * Takes the "queryparameters" list from the launching intent, picks out the id and the encrypted
 * flag, and launches a simple custom feature for that id. The activity finishes when either launch
 * callback arrives. With no id, or when the activity is being recreated, it finishes at once
 * without launching.
 */
package epic.mychart.android.library.general;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.webapp.Parameter;

/**
 * Opened for an "fdi" deep link: launches the external link (FDI) named by its "id" query parameter
 * ("encrypted" = 1 when the id is encrypted), then closes.
 */
public class FDILauncherActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = null;
        boolean encrypted = false;
        // The extra may be absent; id then stays null and the activity closes.
        ArrayList<Parameter> params = getIntent().getParcelableArrayListExtra("queryparameters");
        if (params != null) {
            for (Parameter param : params) {
                // Names match case-insensitively; a repeated name keeps the last value.
                if ("id".equalsIgnoreCase(param.getName())) {
                    id = param.getValue();
                } else if ("encrypted".equalsIgnoreCase(param.getName())) {
                    // Only "1" or "true" in any case counts as encrypted; any other value,
                    // including null, means not encrypted.
                    encrypted = "1".equals(param.getValue()) || "true".equalsIgnoreCase(param.getValue());
                }
            }
        }
        // A non-null saved state means the activity is being recreated, so the launch already
        // started once and is not repeated.
        if (id == null || savedInstanceState != null) {
            finish();
            return;
        }
        // Both callbacks finish the activity; the showErrorMessage flag is not acted on here.
        CustomFeature.createSimple(id, encrypted).launchWithListener(this, null, null, new CustomFeature.FeatureCallback() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFinished(boolean showErrorMessage) {
                finish();
            }
        });
    }
}
