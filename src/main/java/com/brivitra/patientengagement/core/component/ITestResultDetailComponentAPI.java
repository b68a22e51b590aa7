/*
 * Declares what a test result detail component exposes: an access query keyed by patient and
 * organization, and an Intent factory. The factory takes both a patient and an encounter context,
 * along with identifiers, a token, a result name and a standalone order flag.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface ITestResultDetailComponentAPI extends IComponentAPI
{
    // Permissions
    ComponentAccessResult getTestResultDetailAccess(PatientContext patientContext, IOrganizationInfo organizationInfo);

    // Other
    Intent createTestResultDetailIntent(PatientContext patientContext, EncounterContext encounterContext, Context context, String hsi, String orderId, IOrganizationInfo organizationInfo, String genToken, String resultName, boolean standaloneOrder);
}
