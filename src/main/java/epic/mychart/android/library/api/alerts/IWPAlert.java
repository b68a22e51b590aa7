package epic.mychart.android.library.api.alerts;

import android.content.Context;

import epic.mychart.android.library.api.interfaces.IWPPatient;

/**
 * A push alert for a patient.
 */
public interface IWPAlert {
    String getDisplayString(Context context);

    IWPPatient getPatient();

    int getCount();
}
