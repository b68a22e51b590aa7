/*
 * Declares what a preventive care component exposes: an access query and a factory for its
 * MyChartWebViewFragment. Both take a PatientContext, and the factory also needs an Android
 * Context.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IPreventiveCareComponentAPI extends IComponentAPI
{
    ComponentAccessResult getPreventiveCareAccess(PatientContext patientContext);
    MyChartWebViewFragment getPreventiveCareWebFragment(PatientContext patientContext, Context context);
}
