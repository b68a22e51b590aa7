/*
 * Declares the billing and estimates access checks and the screens for them. The plain Fragment
 * getters need only a Context. The accounts and estimates getters take a PatientContext and return
 * the web view fragment type. The Bundle builders return arguments built from a title and extra
 * parameters.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.List;

/**
 * API of billing (accounts and patient estimates).
 */
public interface IBillingComponentAPI extends IComponentAPI {
    // Permissions
    ComponentAccessResult getBillingAccess(PatientContext patientContext);

    ComponentAccessResult getEstimatesAccess(PatientContext patientContext);

    // UI
    Fragment getBillingFragment(Context context);

    Fragment getEstimatesFragment(Context context);

    /**
     * Returns MyChartWebViewFragment rather than Fragment, so callers can use its web view
     * specific members.
     */
    MyChartWebViewFragment getBillingAccountsFragment(Context context, PatientContext patientContext);

    MyChartWebViewFragment getPatientEstimatesFragment(Context context, PatientContext patientContext);

    // Other
    Bundle getBillingBundleForContext(Context context, String title, List<Parameter> parameters);

    Bundle getPatientEstimatesBundle(Context context, String title, PatientContext patientContext, List<Parameter> extraParams);
}
