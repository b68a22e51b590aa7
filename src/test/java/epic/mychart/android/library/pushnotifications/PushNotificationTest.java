package epic.mychart.android.library.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import epic.mychart.android.library.api.classes.WPAPIAccountSettings;
import epic.mychart.android.library.api.enums.WPAPIPushNotificationsStatus;
import epic.mychart.android.library.api.enums.WPAPISetPushNotificationsStatusResult;
import epic.mychart.android.library.api.interfaces.listeners.IWPPushNotificationsListener;
import epic.mychart.android.library.utilities.Session;

/** Push registration with the portal stand-in and incoming push messages, as Firebase hands them to the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushNotificationTest.WorkQueue.class)
public class PushNotificationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The job scheduler, keeping the work the app enqueues so that the test can run it. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    /** The results of the registrations ("WPRegistrationComplete" broadcasts) from now on. */
    private List<Boolean> registrationResults() {
        List<Boolean> results = new ArrayList<>();
        // Registered before the token arrives, so the result broadcast is not missed. Every
        // broadcast from here on is appended.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                results.add(intent.getBooleanExtra("WPRegistrationCompleteResult", false));
            }
        }, new IntentFilter("WPRegistrationComplete"));
        return results;
    }

    /** Firebase issues a new token and tells the app; the registration work the app enqueues runs. */
    private void newToken(String token) {
        // Cleared so that remove(0) takes this token's work, not work an earlier test left.
        WorkQueue.work.clear();
        // The token is set before onNewToken, so anything reading it during registration gets this
        // token.
        FirebaseMessaging.setToken(token);
        Robolectric.setupService(CustomFcmListenerService.class).onNewToken(token);
        // Runs the enqueued registration work synchronously. If the app enqueued nothing,
        // remove(0) throws.
        Robolectric.setupService(RegistrationIntentService.class).onHandleWork(WorkQueue.work.remove(0));
    }

    @Test
    public void newTokenIsRegisteredWithTheServer() throws Exception {
        Session.clearValues();
        Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        List<Boolean> results = registrationResults();
        // A random token, so each run registers a token the server has not seen.
        String token = "fcm-" + UUID.randomUUID();
        newToken(token);
        assertEquals(true, Portal.await(() -> results.isEmpty() ? null : results.get(0)));

        // The host app asks the server whether this device gets push notifications
        List<WPAPIPushNotificationsStatus> status = new ArrayList<>();
        WPAPIAccountSettings.getPushNotificationsStatus(new IWPPushNotificationsListener() {
            @Override
            public void onPushNotificationsStatusReturned(WPAPIPushNotificationsStatus value) {
                status.add(value);
            }

            @Override
            public void onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult result) {
            }
        });
        assertEquals(WPAPIPushNotificationsStatus.ON, Portal.await(() -> status.isEmpty() ? null : status.get(0)));
    }

    @Test
    public void registrationThatCannotBeSavedIsReported() throws Exception {
        // No one logged in: the device can't be saved on the server
        Session.clearValues();
        List<Boolean> results = registrationResults();
        newToken("fcm-" + UUID.randomUUID());
        assertEquals(false, Portal.await(() -> results.isEmpty() ? null : results.get(0)));
    }

    @Test
    public void pushOpensLoginThenItsFeature() throws Exception {
        Session.clearValues();
        Portal.pointAppAtServer(context);
        Bundle data = new Bundle();
        // The alert text becomes the notification's text. pnID and orgID go along as the message's
        // details.
        data.putString("payload", "{\"alert\":\"You have a new test result.\",\"pnID\":\"PN-Z1001-1\",\"orgID\":\"BCH\"}");
        // FCM hands the message to the service that declares its MESSAGING_EVENT filter
        ResolveInfo fcm = context.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
        ((FirebaseMessagingService) Robolectric.setupService(Class.forName(fcm.serviceInfo.name).asSubclass(Service.class)))
                .onMessageReceived(new RemoteMessage(data));

        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification is posted for one message.
        assertEquals(1, posted.size());
        assertEquals("You have a new test result.", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Starts the intent saved in the notification's PendingIntent, as a tap would.
        Activity opened = Portal.start(shadowOf(posted.get(0).contentIntent).getSavedIntent());
        // Logged out: the app starts at its launcher, the user picks the organization and signs in
        assertEquals(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent(),
                shadowOf(opened).getNextStartedActivity().getComponent());
        Activity login = Portal.openLoginPage(context, "BCH", new ArrayList<>());
        Portal.signIn(login, "arivera", "Blue-Kite-42");
        // The home screen the login opens goes on to the feature the notification's details name
        Activity home = Portal.start(Portal.await(() -> shadowOf(login).getNextStartedActivity()));
        Intent feature = Portal.await(() -> shadowOf(home).getNextStartedActivity());
        assertEquals("Test Results", feature.getBundleExtra("fragmentArguments")
                .getString("MyChartWebViewFragment.KEY_TITLE"));
    }
}
