/*
 * Exposes the upcoming orders feature to the component framework through two calls. One is an
 * access check based on the current patient's security points. The other builds the web view
 * fragment that shows the "upcomingorders" page.
 */
package com.brivitra.patientengagement.upcomingorders;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IUpcomingOrdersComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Upcoming orders: the patient's pending orders on the "upcomingorders" MyChart web page.
 */
public class UpcomingOrdersComponentAPI implements IUpcomingOrdersComponentAPI {
    @Override
    public ComponentAccessResult getUpcomingOrdersAccess(PatientContext patientContext) {
        // A missing context, or a context without a patient, counts as not logged in rather than
        // as missing security.
        if (patientContext == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return patientContext.getPatient().hasSecurityPoint("UPCOMINGORDERS")
                ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    @Override
    public MyChartWebViewFragment getUpcomingOrdersWebFragment(PatientContext patientContext, Context context) {
        // The patient context fills both of the first two arguments, and the fourth argument is
        // null.
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, "upcomingorders", null);
        // The fragment uses the default setup with ButtonStyle.NONE.
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, null, MyChartWebViewFragment.ButtonStyle.NONE);
    }
}
