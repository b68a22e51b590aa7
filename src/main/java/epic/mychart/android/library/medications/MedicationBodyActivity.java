/*
 * Subclass of MedicationsActivity whose makeIntent targets this class and puts a medication and a
 * patient index on the intent under its own keys. Startup runs through the inherited onCreate.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.Intent;

/**
 * Shows one medication of a patient; without a medication, the patient's medication list.
 */
public class MedicationBodyActivity extends MedicationsActivity {
    /**
     * These keys are prefixed with this class's name, so they differ from the parent's keys with
     * the same suffix.
     */
    private static final String EXTRA_MEDICATION = "MedicationBodyActivity.EXTRA_MEDICATION";
    private static final String EXTRA_PATIENT_INDEX = "MedicationBodyActivity.EXTRA_PATIENT_INDEX";

    public static Intent makeIntent(Context context, Medication medication, int patientIndex) {
        Intent intent = new Intent(context, MedicationBodyActivity.class);
        intent.putExtra(EXTRA_MEDICATION, medication);
        intent.putExtra(EXTRA_PATIENT_INDEX, patientIndex);
        return intent;
    }
}
