/*
 * Gates the share feature by a deny point rather than a grant point, and builds the web view
 * fragment for the "shareeverywhere" page.
 */
package com.brivitra.patientengagement.shareeverywhere;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IShareEverywhereComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Share Everywhere: lets the patient share their record through the "shareeverywhere" MyChart web page.
 */
public class ShareEverywhereComponentAPI implements IShareEverywhereComponentAPI {
    @Override
    public ComponentAccessResult getShareAccess(PatientContext patientContext) {
        // A missing context or patient is NOT_AUTHENTICATED, before either security outcome is
        // decided.
        if (patientContext == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // DENYSHAREEVERYWHERE takes the feature away from the patient
        if (patientContext.getPatient().hasSecurityPoint("DENYSHAREEVERYWHERE")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        // Any authenticated patient without the deny point is allowed; no point is needed to grant
        // access, so a patient with no security points at all gets ACCESS_ALLOWED.
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment getShareFragment(PatientContext patientContext) {
        // Patient args, no extra parameters, no title and no close button.
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, "shareeverywhere", null);
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, null, MyChartWebViewFragment.ButtonStyle.NONE);
    }
}
