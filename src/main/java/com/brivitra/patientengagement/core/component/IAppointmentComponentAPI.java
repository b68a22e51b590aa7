/*
 * Declares how other components get Intents that open appointment screens: one appointment,
 * scheduling, health reminder actions, eCheck-In and video visits. Each method only builds an
 * Intent, and the caller starts it.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * API of the appointments feature (details, scheduling, eCheck-In, video visits).
 */
public interface IAppointmentComponentAPI extends IComponentAPI {

    /** A provider the patient can schedule with. */
    interface IAppointmentProvider {
        String getId();

        boolean canDirectSchedule();

        PEOrganizationInfo getOrganization();
    }

    Intent getAppointmentIntent(PatientContext patientContext, Context context, String appointmentId, String orgId);

    Intent getSchedulingIntent(PatientContext patientContext, Context context, String schedulingId);

    /**
     * Unlike the other scheduling entry points this takes no PatientContext; the provider supplies
     * the id, whether direct scheduling is allowed, and its organization.
     */
    Intent getSchedulingIntentForProvider(Context context, IAppointmentProvider provider);

    Intent getHealthReminderSchedulingIntent(PatientContext patientContext, Context context, String id, String title, boolean flag);

    Intent getHealthAdvisoryMarkCompleteIntent(PatientContext patientContext, Context context, String id, String name, String detail, String extra);

    Intent getECheckInIntent(PatientContext patientContext, Context context, String appointmentId);

    Intent getVideoVisitIntent(PatientContext patientContext, Context context, String visitId);
}
