/*
 * Gates preventive care reminders on the HEALTHREMINDERS security point and builds the web view
 * fragment for the "preventivecare" page. There is no encounter variant in this component.
 */
package com.brivitra.patientengagement.preventivecare;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IPreventiveCareComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Preventive care: the patient's health reminders on the "preventivecare" MyChart web page.
 */
public class PreventiveCareComponentAPI implements IPreventiveCareComponentAPI {
    @Override
    public ComponentAccessResult getPreventiveCareAccess(PatientContext patientContext) {
        // No context or no patient gives NOT_AUTHENTICATED. With a patient, HEALTHREMINDERS alone
        // decides between ACCESS_ALLOWED and MISSING_SECURITY.
        if (patientContext == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return patientContext.getPatient().hasSecurityPoint("HEALTHREMINDERS")
                ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    @Override
    public MyChartWebViewFragment getPreventiveCareWebFragment(PatientContext patientContext, Context context) {
        // Patient args with no extra parameters. The fragment gets no title and no close button,
        // and is returned as a MyChartWebViewFragment rather than a plain Fragment.
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, "preventivecare", null);
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, null, MyChartWebViewFragment.ButtonStyle.NONE);
    }
}
