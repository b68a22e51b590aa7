/*
 * Declares a single factory that returns an Intent for native messaging, given a patient context,
 * an Android Context and a recipient described by IMessagingComponentAPI.IMessageProvider.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * This is the interface for Native Messages
 */

public interface INativeMessagesComponentAPI extends IComponentAPI {
   Intent createNativeMessageIntent(PatientContext patientContext, Context context, IMessagingComponentAPI.IMessageProvider provider);
}
