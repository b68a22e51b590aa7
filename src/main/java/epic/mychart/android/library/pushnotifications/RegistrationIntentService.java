/*
 * Background job that registers this device's Firebase push token with the server. Work comes in
 * through enqueue. onHandleWork goes ahead only if a token was stored earlier; it refreshes the
 * device's notification status, clears the stored token, and then registers either the token
 * passed in the intent or one fetched asynchronously from Firebase. Registration saves the device
 * through AccountSettingsHelper, and each attempt past the stored-token check ends in
 * finishRegistration. That method records the outcome, adds the registration alert on the first
 * success, and broadcasts "WPRegistrationComplete" with the result.
 */
package epic.mychart.android.library.pushnotifications;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import epic.mychart.android.library.accountsettings.AccountSettingsHelper;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.alerts.PushAlertManager;
import epic.mychart.android.library.alerts.PushAlertTypes;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.prelogin.phonebook.PhonebookHelper;
import epic.mychart.android.library.utilities.DeviceStore;
import epic.mychart.android.library.utilities.FcmConfigUtil;
import epic.mychart.android.library.utilities.PreferencesStore;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;

public class RegistrationIntentService extends JobIntentService
{

    /**
     * Number used to identify our job.
     */
    public static final int JOB_ID = 1293831120;

    /**
     * Completion handler for the Firebase token request: a successful, non-empty token goes on to
     * registration, and a failure or an empty result ends registration as failed.
     */
    private void handleTokenTask(Task<String> task)
    {
         if (task.isSuccessful() && !StringHelper.isEmpty(task.getResult())) {
            // Get new FCM registration token

            final String token = task.getResult();

           registerDeviceToken(token);
        }
        else
        {
            finishRegistration(false);
        }
    }

    /**
     * The flag is read before it is overwritten, so the alert is added only when moving from
     * not-sent to success. Example: flag false and success true adds the alert and sets the flag
     * true; a later success adds nothing, and a failure resets the flag to false.
     */
    private void finishRegistration(boolean success)
    {
        // If this is the first successful registration of this device, tell the PushAlertManager to add
        // the push notification registration alert to the local list of Desired Alerts.
        if (success && !PreferencesStore.getBooleanOrFalse("WPSentTokenToServer"))
        {
            PushAlertManager.getInstance().addDesiredAlert(getApplicationContext(), Session.getPatientAccess(0), AlertType.PUSH_NOTIFICATION_REGISTRATION);

            // Now tell PushAlertManager to process its Desired Alerts.
            PushAlertManager.getInstance().processDesiredAlerts(getApplicationContext(), PushAlertTypes.getAll());
        }

        // Every outcome is stored, failures included.
        PreferencesStore.putBoolean ("WPSentTokenToServer", success);

        // Notify listeners that registration has completed.
        broadcastRegistrationResult(success);
    }

    /**
     * The broadcast is local to the app, with the boolean result in
     * "WPRegistrationCompleteResult".
     */
    private void broadcastRegistrationResult(boolean success)
    {
        Intent registrationCompleteIntent = new Intent("WPRegistrationComplete");
        registrationCompleteIntent.putExtra("WPRegistrationCompleteResult",success);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationCompleteIntent);
    }

    /**
     * A missing Firebase app or messaging component fails registration at once, without requesting
     * a token.
     */
    private void fetchFcmToken()
    {
        FirebaseApp firebaseApp = FcmConfigUtil.getMessagingApp(this);
        if (firebaseApp == null)
        {
            finishRegistration(false);
            return;
        }
        FirebaseMessaging firebaseMessaging = firebaseApp.get(FirebaseMessaging.class);
        if (firebaseMessaging == null)
        {
            finishRegistration(false);
            return;
        }

        Task<String> tokenTask = firebaseMessaging.getToken();
        // The listener runs later, so onHandleWork can return before registration completes.
        tokenTask.addOnCompleteListener(task -> RegistrationIntentService.this.handleTokenTask(task));
    }

    /**
     * Stores the token on this device, then saves the device to the server; each of the three
     * callbacks finishes registration.
     */
    private void registerDeviceToken(String token)
    {
        // Register our own custom device token with the server.
        DeviceStore.getThisDevice().setPushToken(token);
        // Captured before the save; after a successful save, push notifications are turned on if
        // they were off.
        final boolean isPnEnabled = Device.isPnEnabled();
        AccountSettingsHelper.saveDevice(DeviceStore.getThisDevice(), isPnEnabled, new AccountSettingsHelper.SaveCallback() {
            @Override
            public void onSave() {
                if (!isPnEnabled) {
                    Device.setPnEnabled(true);
                }
                finishRegistration(true);
            }

            @Override
            public void OnServerError(ServiceError serviceError) {
                finishRegistration(false);
            }

            @Override
            public void onFailSave() {
                finishRegistration(false);
            }
        });
    }

    @Override
    protected void onHandleWork(Intent intent)
    {

        // With no token stored earlier, the job returns without registering or broadcasting any
        // result.
        String preExistingToken = DeviceStore.getThisDevice().getStoredToken();
        if(StringHelper.isEmpty(preExistingToken))
        {
            return;
        }

        DeviceStore.getThisDevice().setPnStatus(Device.getSavedPnStatus());
        // An UNKNOWN status becomes ON, is saved, and refreshes the phonebook only when the system
        // reports notifications enabled; otherwise it stays UNKNOWN.
        if(DeviceStore.getThisDevice().getPnStatus() == Device.PnStatus.UNKNOWN) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from (this);

            if (notificationManager.areNotificationsEnabled ())
            { // Check if the Notifications are either enabled or disable.
                DeviceStore.getThisDevice().setPnStatus(Device.PnStatus.ON);
                Device.savePnStatus(Device.PnStatus.ON);
                PhonebookHelper.refresh();
            }
        }

        // Clear the stored token before registering.
        DeviceStore.getThisDevice().setPushToken("");

        // A token delivered by onNewToken is used directly; a missing or empty one falls back to
        // asking Firebase.
        if(intent.hasExtra(CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN)){
            String token = intent.getStringExtra(CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN);
            if(!StringHelper.isEmpty(token)) {
                registerDeviceToken(token);
                return;
            }
        }

        fetchFcmToken(); // Fetch the token from Firebase.
    }

    /**
     * Convenience method for calling {@link #finishRegistration(boolean)} from an inner
     * class.
     *
     * @param service The instance of the service calling this method.
     * @param success Whether or not registration succeeded.
     */
    static void finishRegistrationFor (RegistrationIntentService service, boolean success)
    {
        service.finishRegistration(success);
    }

    /**
     * Queues the work under the fixed JOB_ID; the FCM listener's onNewToken calls this with the
     * new token in the intent.
     */
    public static void enqueue (Context context, Intent intent)
    {
        enqueueWork (context, RegistrationIntentService.class, JOB_ID, intent);
    }
}
