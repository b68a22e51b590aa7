package epic.mychart.android.library.googlefit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.evtato.mybch.Portal;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.PreferencesStore;
import epic.mychart.android.library.utilities.ResultCallback;
import epic.mychart.android.library.utilities.Session;
import googleapis.GoogleApisServer;

/** The Google Fit screen: linking Google Fit through Google sign-in, syncing now, disconnecting, and unlinking the patient's other devices. */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitLinksTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final GoogleApisServer google = new GoogleApisServer();
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // Started before the URL is stored below, and stopped in tearDown before the link is
        // forgotten.
        google.start();
        Session.clearValues();
        // Cleared before login so the screen loads link information itself rather than reusing an
        // earlier test's instance.
        GoogleFitInfo.setInstance(null);
        home = Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        // All Google API calls from the app go to the local server started above.
        PreferencesStore.putString(GoogleFitApiClient.KEY_GOOGLE_APIS_URL, google.url());
    }

    @After
    public void tearDown() {
        google.stop();
        forgetLink();
    }

    /** The device forgets the user it linked (kept in the process-wide preferences), so the next test starts unlinked. */
    static void forgetLink() {
        GoogleFitInfo.setInstance(null);
        // The key is spelled out in full, so it must match the key the app stores the linked user
        // under.
        PreferencesStore.remove("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER");
    }

    @Test
    public void signingInWithGoogleLinksGoogleFitThatSyncsAndDisconnectingStopsTheSync() throws Exception {
        Activity screen = openScreen(home);
        TextView signIn = screen.findViewById(R.id.wp_google_sign_in_text);
        assertEquals(context.getString(R.string.wp_sign_in_with_google), signIn.getText().toString());

        signIn(screen, google);
        // The sign-in result schedules the sync job asynchronously, so the test polls for it. Its
        // extras carry the linked id and the refresh token.
        JobInfo job = Portal.await(() -> context.getSystemService(JobScheduler.class).getPendingJob(GoogleFitJobScheduler.jobId));
        String linkedId = job.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid");
        assertTrue(linkInfo(linkedId).getSettings().isLinked());
        assertFalse(job.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken").isEmpty());
        assertEquals(context.getString(R.string.wp_disconnect_from_google_fit), signIn.getText().toString());

        // Sync now: Fit's new readings go to the portal and Track My Health is told to reload.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss(); // the message of a first link on this device
        }
        // Rounds down to the whole minute, then goes back 93,600,000 ms = 26 hours. For example,
        // 10:05:30 becomes 08:05:00 the day before.
        long taken = System.currentTimeMillis() / 60_000 * 60_000 - 93_600_000; // older than the newest weight the portal has
        google.addPoint("derived:com.google.weight:com.google.android.gms:merge_weight", taken, 71.9);
        ((GoogleFitLinksActivity) screen).getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container)
                .onOptionsItemSelected(new RoboMenuItem(R.id.wp_gft_sync_now));
        // A page token is kept only after the portal accepts the upload (see the refused-upload
        // test), so its arrival marks the sync as sent.
        Portal.await(() -> GoogleFitPageTokens.loadPageTokens(linkedId, new int[]{32001}).get(32001));
        assertTrue(shadowOf(screen).getResultIntent()
                .getBooleanExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_RELOAD_READINGS", false));

        // Disconnecting stops the sync at once; the rest waits for Google's revoke, which needs the Play services app.
        screen.findViewById(R.id.wp_google_fit_sign_in_container).performClick();
        clickPositive();
        // The job is already gone right after confirming, before any answer to Google's revoke.
        assertNull(context.getSystemService(JobScheduler.class).getPendingJob(GoogleFitJobScheduler.jobId));
    }

    @Test
    public void anotherLinkedDeviceIsListedAndCanBeDisconnected() throws Exception {
        AtomicReference<String> linked = new AtomicReference<>();
        // Links another device, tablet-7, on the portal first, so the screen has one to list.
        new CustomAsyncTask<String>(callback(linked)).callService("AddExternalLink", 0, new String[]{"tablet-7"});
        Portal.await(linked::get);

        Activity screen = openScreen(home);
        TextView device = screen.findViewById(R.id.wp_google_fit_linked_device_title);
        assertEquals("Google Fit", device.getText().toString());
        screen.findViewById(R.id.wp_google_fit_unlink).performClick();
        clickPositive();

        Portal.await(() -> shadowOf(screen).getResultIntent());
        // After the unlink, the screen hands back an empty list of other connections.
        assertEquals(0, shadowOf(screen).getResultIntent()
                .getParcelableArrayListExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_OTHER_CONNECTIONS").size());
        assertTrue(linkInfo("").getLinkedDevices().isEmpty());
    }

    /** The Google Fit screen, opened from Track My Health's home tile through its manage-connections link (HEALTH_LINKS). */
    static Activity openScreen(Activity home) throws Exception {
        Activity list = Portal.start(Portal.openFeature(home, "Track My Health"));
        View manage = Portal.await(() -> { // set up once the flowsheets and the Google Fit link information are loaded
            ViewGroup button = list.findViewById(R.id.wp_manage_connections);
            // The button can exist before its listener is set, and a click before then would do
            // nothing.
            return button != null && button.getChildAt(0).hasOnClickListeners() ? button.getChildAt(0) : null;
        });
        manage.performClick();
        Intent links = Portal.await(() -> shadowOf(list).getNextStartedActivity());
        Activity screen = Portal.start(links);
        // Runs the screen's pending main-thread work so its views are set up before callers look
        // them up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Signs in with Google on the screen: Google's sign-in screen hands back the account with the auth code it granted. */
    static void signIn(Activity screen, GoogleApisServer google) throws Exception {
        screen.findViewById(R.id.wp_google_fit_sign_in_container).performClick();
        Intent signInIntent = shadowOf(screen).getNextStartedActivity();
        // Registers code-1 for the client id so the server can exchange the same auth code the
        // account below carries.
        google.authCode("mybch-fit.apps.googleusercontent.com", "code-1");
        // GoogleSignInAccount's JSON form
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-1\",\"email\":\"alex@example.com\",\"serverAuthCode\":\"code-1\","
                + "\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600) + ",\"obfuscatedIdentifier\":\"g-1\",\"grantedScopes\":[]}");
        shadowOf(screen).receiveResult(signInIntent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
    }

    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GoogleFitInfo linkInfo(String linkedId) throws InterruptedException {
        AtomicReference<Object> info = new AtomicReference<>();
        AccessTokenStore.fetchGoogleFitInfo(linkedId, new AccessTokenStore.GoogleFitCallback() {
            @Override
            public void onLoaded(GoogleFitInfo loaded) {
                info.set(loaded);
            }

            @Override
            public void onError(ServiceError error) {
                info.set(error);
            }
        });
        // If the fetch reported a ServiceError, this cast throws and fails the test.
        return (GoogleFitInfo) Portal.await(info::get);
    }

    private static <T> ResultCallback<T> callback(AtomicReference<T> result) {
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value);
            }

            @Override
            public void onFailure(ServiceError error) {
                // A service failure is not expected here and throws.
                throw new AssertionError(error);
            }
        };
    }
}
