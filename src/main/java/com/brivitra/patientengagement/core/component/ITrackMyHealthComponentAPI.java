/*
 * Declares a single factory that returns an Intent for the track my health screen, given a patient
 * context and an Android Context.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

public interface ITrackMyHealthComponentAPI extends IComponentAPI {

    // Other
    Intent createTrackMyHealthIntent(PatientContext patientContext, Context context);
}
