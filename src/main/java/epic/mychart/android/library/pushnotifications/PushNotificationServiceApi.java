/*
 * Declares the factory for the web service that loads one push notification's details, identified
 * by its id, for a given user context.
 */
package epic.mychart.android.library.pushnotifications;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Creates the push notification web services.
 */
public interface PushNotificationServiceApi {
    IWebService<PushNotificationResponse> createPushNotificationDetailsService(UserContext userContext, String pushNotificationId);
}
