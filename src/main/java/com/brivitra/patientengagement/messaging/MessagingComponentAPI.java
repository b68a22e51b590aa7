/*
 * Builds the fragments and fragment arguments that open the "messages" MyChart web page in a list,
 * details, compose or help mode, and decides whether a patient or encounter may see messages.
 * Every builder goes through create, which puts the mode first among the query parameters, wraps
 * the contexts in MyChartWebArgs and asks MyChartWebViewFragment for a fragment with the chosen
 * button style. The main and encounter lists and the message detail arguments also get a
 * conversation manager. Methods that return a Bundle build a whole fragment and hand back only its
 * arguments. Parameters come from params, which drops any pair whose value is null, so optional
 * values are left out of the query rather than sent empty.
 */
package com.brivitra.patientengagement.messaging;

import android.content.Context;
import android.os.Bundle;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Messaging: the patient's message center on the "messages" MyChart web page, opened in a {@link MessagingMode}.
 */
public class MessagingComponentAPI implements IMessagingComponentAPI {
    /**
     * Every fragment built here opens this one page; the mode parameter picks what it shows.
     */
    private static final String PAGE = "messages";

    @Override
    public ComponentAccessResult getMessagesAccess(PatientContext patientContext) {
        // A missing context or patient counts as not signed in, and is checked before any security
        // point is read.
        if (patientContext == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Access depends only on the INBOX security point: ACCESS_ALLOWED when the patient has it,
        // MISSING_SECURITY otherwise.
        return patientContext.getPatient().hasSecurityPoint("INBOX")
                ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    @Override
    public ComponentAccessResult getEncounterMessagesAccess(EncounterContext encounterContext) {
        // A context without an encounter is refused here, before the patient check.
        if (encounterContext == null || encounterContext.getEncounter() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // The encounter context is passed as the patient context, so a present encounter still
        // needs the patient's INBOX security point.
        return getMessagesAccess(encounterContext);
    }

    @Override
    public MyChartWebViewFragment getMessagesWebFragment(PatientContext patientContext, Context context) {
        // List mode with no parameters but the mode, no close button, and the conversation list
        // manager.
        return create(patientContext, null, MessagingMode.LIST.getValue(), params(), MyChartWebViewFragment.ButtonStyle.NONE,
                new OutpatientConversationWebViewFragmentManager(MessagingMode.LIST));
    }

    @Override
    public MyChartWebViewFragment getEncounterMessagesWebFragment(EncounterContext encounterContext, Context context, String encounterCsn) {
        // The encounter context is both the patient and the encounter context; a null encounterCsn
        // drops the csn parameter.
        return create(encounterContext, encounterContext, MessagingMode.LIST.getValue(), params("csn", encounterCsn), MyChartWebViewFragment.ButtonStyle.NONE,
                new OutpatientConversationWebViewFragmentManager(MessagingMode.LIST));
    }

    @Override
    public MyChartWebViewFragment getMessageHistoryWebFragment(PatientContext patientContext, Context context) {
        // History is list mode plus showHistory=1, and it has no conversation manager.
        return create(patientContext, null, MessagingMode.LIST.getValue(), params("showHistory", "1"), MyChartWebViewFragment.ButtonStyle.NONE);
    }

    @Override
    public MyChartWebViewFragment getMessageThreadWebFragment(PatientContext patientContext, Context context, IMessageProvider provider) {
        // A null provider gives no recipient parameters, so the details page gets only the mode.
        return create(patientContext, null, MessagingMode.DETAILS.getValue(), providerParams(provider), MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    @Override
    public MyChartWebViewFragment getMessageComposeWebFragment(PatientContext patientContext, Context context) {
        return create(patientContext, null, MessagingMode.COMPOSE.getValue(), params(), MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    @Override
    public MyChartWebViewFragment getMessagesHelpWebFragment(PatientContext patientContext, Context context) {
        // The help mode is this literal rather than a MessagingMode value.
        return create(patientContext, null, "help", params(), MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    @Override
    public Bundle getComposeMessageArgs(PatientContext patientContext, IMessageProvider provider) {
        // The fragment is built only so its arguments can be returned.
        return create(patientContext, null, MessagingMode.COMPOSE.getValue(), providerParams(provider), MyChartWebViewFragment.ButtonStyle.CLOSE).getArguments();
    }

    @Override
    public Bundle getComposeMessageArgs(PatientContext patientContext, String subject, String serviceForCategory) {
        // An empty service category becomes null, so h2g_org_id is left out; for example subject
        // "Refill" with category "" gives only mode and subject=Refill.
        return create(patientContext, null, MessagingMode.COMPOSE.getValue(), params("subject", subject, "h2g_org_id", emptyToNull(serviceForCategory)), MyChartWebViewFragment.ButtonStyle.CLOSE).getArguments();
    }

    /** Args of a message's details; param names the query parameter carrying the message id. */
    @Override
    public Bundle buildMessageDetailArgs(PatientContext patientContext, String messageId, String param, boolean isIdEncrypted, String orgName) {
        // The id goes under the caller's parameter name; isEncrypted is sent as "1" only when true
        // and is omitted otherwise, and an empty orgName drops h2g_org_id.
        return create(patientContext, null, MessagingMode.DETAILS.getValue(), params(param, messageId, "isEncrypted", isIdEncrypted ? "1" : null, "h2g_org_id", emptyToNull(orgName)), MyChartWebViewFragment.ButtonStyle.CLOSE,
                new OutpatientConversationDetailsWebFragmentManager(OutpatientConversationDetailsWebFragmentManager.MessageType.CONVERSATION)).getArguments();
    }

    @Override
    public Bundle buildMessageAttachmentArgs(PatientContext patientContext, String messageId, String attachmentId) {
        // A null messageId or attachmentId drops that parameter.
        return create(patientContext, null, MessagingMode.DETAILS.getValue(), params("messageId", messageId, "attachmentId", attachmentId), MyChartWebViewFragment.ButtonStyle.CLOSE).getArguments();
    }

    @Override
    public Bundle buildMessageRecipientArgs(PatientContext patientContext, String recipientId) {
        return create(patientContext, null, MessagingMode.COMPOSE.getValue(), params("recipientId", recipientId), MyChartWebViewFragment.ButtonStyle.CLOSE).getArguments();
    }

    @Override
    public Bundle buildProviderMessageArgs(PatientContext patientContext, String recipientId, String recipientName, boolean isPcp, String pcpType) {
        // Unlike isEncrypted, isPcp is always sent, as "1" or "0".
        List<Parameter> parameters = params("recipientId", recipientId, "recipientName", recipientName, "isPcp", isPcp ? "1" : "0");
        // pcpType is appended after the other pairs, and only for a PCP with a type.
        if (isPcp && pcpType != null) {
            parameters.add(new Parameter("pcpType", pcpType));
        }
        return create(patientContext, null, MessagingMode.COMPOSE.getValue(), parameters, MyChartWebViewFragment.ButtonStyle.CLOSE).getArguments();
    }

    @Override
    public Bundle buildActivityMessageArgs(PatientContext patientContext, String activityId, String originatingCid) {
        return create(patientContext, null, MessagingMode.COMPOSE.getValue(), params("activityId", activityId, "originatingCid", originatingCid), MyChartWebViewFragment.ButtonStyle.CLOSE).getArguments();
    }

    /**
     * Recipient parameters for a provider; their null values are dropped by params.
     */
    private static List<Parameter> providerParams(IMessageProvider provider) {
        if (provider == null) {
            return params();
        }
        List<Parameter> parameters = params("recipientId", provider.getId(), "recipientName", provider.getName(), "isPcp", provider.isPcp() ? "1" : "0");
        // isEncrypted is added only when true, so an unencrypted id sends no flag at all.
        if (provider.isIdEncrypted()) {
            parameters.add(new Parameter("isEncrypted", "1"));
        }
        return parameters;
    }

    /**
     * Turns null and "" into null so params leaves the pair out; a blank string such as " " is
     * kept.
     */
    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    /** Builds a parameter list from name/value pairs, leaving out null values. */
    private static List<Parameter> params(String... namesAndValues) {
        // The list is mutable because create inserts the mode at its front.
        List<Parameter> parameters = new ArrayList<>();
        // Steps through name/value pairs; the i + 1 bound skips a trailing name without a value,
        // so ("a", "1", "b", null, "c") gives only a=1.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                parameters.add(new Parameter(namesAndValues[i], namesAndValues[i + 1]));
            }
        }
        return parameters;
    }

    /**
     * Used by the pages that need no conversation manager.
     */
    private static MyChartWebViewFragment create(PatientContext patientContext, EncounterContext encounterContext, String mode,
                                                 List<Parameter> parameters, MyChartWebViewFragment.ButtonStyle buttonStyle) {
        return create(patientContext, encounterContext, mode, parameters, buttonStyle, null);
    }

    /** The conversation list and details pages are shown by their conversation managers. */
    private static MyChartWebViewFragment create(PatientContext patientContext, EncounterContext encounterContext, String mode,
                                                 List<Parameter> parameters, MyChartWebViewFragment.ButtonStyle buttonStyle,
                                                 MyChartWebViewFragmentManager manager) {
        // The mode is inserted in front of the caller's list, which is changed in place, so it is
        // always the first query parameter.
        parameters.add(0, new Parameter("mode", mode));
        // The encounter context is null for every page except the encounter message list.
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, encounterContext, PAGE, parameters);
        // The fragment gets no title.
        return MyChartWebViewFragment.createWithDefaults(webArgs, manager, null, buttonStyle);
    }
}
