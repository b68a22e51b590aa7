/*
 * Declares what a messaging component exposes: access queries for patient and encounter messages,
 * factories that return MyChartWebViewFragment screens, and builders that pack a patient context
 * and identifiers into a Bundle of arguments for message screens. IMessageProvider describes a
 * message recipient. The same provider type feeds the compose-argument builder and the thread
 * fragment factory, so a caller holding one provider can open either screen.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.Date;

/**
 * API to connect external components with the messaging module
 */

public interface IMessagingComponentAPI extends IComponentAPI {
    // Permissions
    ComponentAccessResult getMessagesAccess(PatientContext patientContext);

    // Other
    MyChartWebViewFragment getMessagesWebFragment(PatientContext patientContext, Context context);

    /**
     * This overload takes the recipient from an IMessageProvider. The next overload takes a
     * subject and a category string instead, so pick the overload by which data the caller holds.
     */
    Bundle getComposeMessageArgs(PatientContext patientContext, IMessageProvider provider);

    Bundle getComposeMessageArgs(PatientContext patientContext, String subject, String serviceForCategory);

    /**
     * The isIdEncrypted flag travels with messageId, matching the flag IMessageProvider exposes
     * for provider ids. orgName is passed as a plain string rather than as an organization object.
     */
    Bundle buildMessageDetailArgs(PatientContext patientContext, String messageId, String param, boolean isIdEncrypted, String orgName);

    Bundle buildMessageAttachmentArgs(PatientContext patientContext,
                                      String messageId,
                                      String attachmentId);

    Bundle buildMessageRecipientArgs(PatientContext patientContext, String recipientId);

    /**
     * Unlike the other web fragment factories, this one takes an EncounterContext and a separate
     * encounterCsn string rather than a PatientContext.
     */
    MyChartWebViewFragment getEncounterMessagesWebFragment(EncounterContext encounterContext, Context context, String encounterCsn);

    Bundle buildProviderMessageArgs(PatientContext patientContext,
                                    String recipientId,
                                    String recipientName,
                                    boolean isPcp,
                                    String pcpType);

    Bundle buildActivityMessageArgs(PatientContext patientContext,
                                    String activityId,
                                    String originatingCid);

    ComponentAccessResult getEncounterMessagesAccess(EncounterContext encounterContext);

    MyChartWebViewFragment getMessageHistoryWebFragment(PatientContext patientContext, Context context);

    MyChartWebViewFragment getMessageThreadWebFragment(PatientContext patientContext, Context context, IMessageProvider provider);

    MyChartWebViewFragment getMessageComposeWebFragment(PatientContext patientContext, Context context);

    MyChartWebViewFragment getMessagesHelpWebFragment(PatientContext patientContext, Context context);

    /**
     * Every member takes no arguments and returns a value, so an implementation only has to supply
     * data about one recipient.
     */
    interface IMessageProvider {
        String getId();
        String getName();
        String getPhotoUrl();
        boolean isPcp();
        boolean isIdEncrypted();
        String getPcpType();
        PEOrganizationInfo getPEOrganizationForMessage();
        Date getOutOfContactEndDate();
    }
}
