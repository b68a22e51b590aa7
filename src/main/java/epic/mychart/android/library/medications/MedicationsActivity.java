/*
 * Hosts the medications fragment as the whole content view and passes it the intent's action
 * extra. The alert intent builders fill that extra and the alert's patient index.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import epic.mychart.android.library.alerts.models.BaseAlert;

/**
 * Shows the {@link MedicationsFragment}; opened from the springboard or from a prescription alert.
 */
public class MedicationsActivity extends AppCompatActivity {
    private static final String EXTRA_ACTION = "MedicationsActivity.EXTRA_ACTION";
    private static final String EXTRA_PATIENT_INDEX = "MedicationsActivity.EXTRA_PATIENT_INDEX";

    public static Intent makeAlertIntent(Context context, BaseAlert alert) {
        // With no action, the fragment opens the plain medications page.
        return makeAlertIntentForAction(context, alert, null);
    }

    public static Intent makeAlertIntentForAction(Context context, BaseAlert alert, String action) {
        Intent intent = new Intent(context, MedicationsActivity.class);
        // A null action is stored as is, and onCreate reads it back as null.
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_PATIENT_INDEX, alert.getPatientIndex());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; after recreation the fragment manager restores the
        // fragment along with its arguments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, MedicationsFragment.createFragment(getIntent().getStringExtra(EXTRA_ACTION)))
                    .commit();
        }
    }
}
