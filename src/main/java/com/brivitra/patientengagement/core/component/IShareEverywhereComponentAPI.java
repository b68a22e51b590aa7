/*
 * Declares what a sharing component exposes: an access query and a fragment factory, both keyed by
 * a PatientContext.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;

public interface IShareEverywhereComponentAPI extends IComponentAPI {

    ComponentAccessResult getShareAccess(PatientContext patientContext);
    Fragment getShareFragment(PatientContext patientContext);
}
