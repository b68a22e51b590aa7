/*
 * Declares what an upcoming orders component exposes: an access query and a MyChartWebViewFragment
 * factory. Both take a PatientContext, and the factory also takes an Android Context.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IUpcomingOrdersComponentAPI extends IComponentAPI {
    // Permissions
    ComponentAccessResult getUpcomingOrdersAccess(PatientContext patientContext);

    // UI
    MyChartWebViewFragment getUpcomingOrdersWebFragment(PatientContext patientContext, Context context);
}
