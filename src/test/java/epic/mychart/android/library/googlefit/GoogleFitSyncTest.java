/*
 * Robolectric tests of GoogleFitSyncService. Readings are added to a local Google APIs server, the
 * sync job sends them to the portal, and the test asks the portal for flowsheet readings near each
 * reading's time. linkToGoogleFit logs in, points the Google Fit client at the local server and
 * links through the Google Fit screen. It keeps the extras and linked ID of the job that screen
 * schedules, then cancels that job so each test runs its own through runSyncJob. Page tokens are
 * stored per linked ID and key, and a later sync asks for changes since the stored token.
 */
package epic.mychart.android.library.googlefit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PersistableBundle;

import org.evtato.mybch.Portal;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceStore;
import epic.mychart.android.library.utilities.PreferencesStore;
import epic.mychart.android.library.utilities.ResultCallback;
import epic.mychart.android.library.utilities.Session;
import googleapis.GoogleApisServer;

/** The Google Fit sync job: readings read from Google Fit (a stand-in) are sent to the portal stand-in, page by page. */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitSyncTest {
    /**
     * Data source IDs under which the local server holds weight and step points.
     */
    private static final String WEIGHT = "derived:com.google.weight:com.google.android.gms:merge_weight";
    private static final String STEPS = "derived:com.google.step_count.delta:com.google.android.gms:estimated_steps";

    /**
     * Prefix of the job-extras keys, to which linkedid and unit are appended.
     */
    private static final String KEY = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#";

    private final Context context = RuntimeEnvironment.getApplication();
    private final GoogleApisServer fit = new GoogleApisServer();
    /**
     * Extras of the job scheduled at link time. runSyncJob copies them, so a unit override does
     * not carry into the next run.
     */
    private PersistableBundle linked;
    private String linkedId;

    /** Links Google Fit from Track My Health as the patient does; the Google Fit screen schedules the sync job. */
    @Before
    public void linkToGoogleFit() throws Exception {
        fit.start();
        Session.clearValues();
        // Clears the Google Fit singleton so state from an earlier test is not reused.
        GoogleFitInfo.setInstance(null);
        Activity home = Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        // Set before sign-in so the client's Google API calls go to the local server.
        PreferencesStore.putString(GoogleFitApiClient.KEY_GOOGLE_APIS_URL, fit.url());
        GoogleFitLinksTest.signIn(GoogleFitLinksTest.openScreen(home), fit);
        // Waits for the job the Google Fit screen schedules and keeps its extras. cancelAll then
        // removes it, so only jobs from runSyncJob run.
        linked = Portal.await(() -> context.getSystemService(JobScheduler.class).getPendingJob(GoogleFitJobScheduler.jobId)).getExtras();
        linkedId = linked.getString(KEY + "linkedid");
        context.getSystemService(JobScheduler.class).cancelAll();
    }

    @After
    public void stopGoogleFit() {
        fit.stop();
        GoogleFitLinksTest.forgetLink();
    }

    @Test
    public void syncJobSendsGoogleFitReadingsToThePortalAndKeepsThePageToken() throws Exception {
        // Takes now, rounds it down to a whole minute and moves it 93,600,000 ms (26 hours) back.
        // For example, 10:37:25 becomes 08:37:00 the day before.
        long taken = System.currentTimeMillis() / 60_000 * 60_000 - 93_600_000;
        fit.addPoint(WEIGHT, taken, 71.2);

        GoogleFitSyncService job = runSyncJob(null);

        // A successful run asks for no reschedule.
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        // The weight point is found among the FS-HEART readings within a minute of its time.
        assertTrue(readings("FS-HEART", taken).contains("<NumericValue>71.2</NumericValue>"));
        // After the upload, a page token is stored under key 32001 for this link.
        assertFalse(GoogleFitPageTokens.loadPageTokens(linkedId, new int[]{32001}).isEmpty());
    }

    @Test
    public void nextSyncAsksForTheChangesSinceItsPageToken() throws Exception {
        long taken = System.currentTimeMillis() / 60_000 * 60_000 - 93_600_000;
        // The first point is a day before taken, and the first sync stores a token for it.
        fit.addPoint(WEIGHT, taken - 86_400_000, 70.9);
        runSyncJob(null);
        String token = GoogleFitPageTokens.loadPageTokens(linkedId, new int[]{32001}).get(32001);

        fit.addPoint(WEIGHT, taken, 70.7);
        runSyncJob(null);

        // The second sync must request dataPointChanges with exactly that token. On failure the
        // message lists every request.
        assertTrue(fit.requests().toString(), fit.requests().stream().anyMatch(asked -> asked.endsWith("/dataPointChanges?pageToken=" + token)));
        assertTrue(readings("FS-HEART", taken).contains("<NumericValue>70.7</NumericValue>"));
        // Tokens parse as numbers, and the stored one must be larger after the second sync.
        assertTrue(Long.parseLong(GoogleFitPageTokens.loadPageTokens(linkedId, new int[]{32001}).get(32001)) > Long.parseLong(token));
    }

    @Test
    public void sentReadingsAreInThePortalsUnitsAndStepsAddUpByDay() throws Exception {
        // Start of the day three days ago plus 36,000,000 ms, that is 10:00 on that day.
        long day = DateUtil.startOfDay(new Date(System.currentTimeMillis() - 3 * 86_400_000L)).getTime() + 36_000_000L;
        fit.addPoint(WEIGHT, day, 154.0);
        fit.addPoint(STEPS, day, 1200);
        // Two step points a minute apart on the same day: 1200 + 800 = 2000.
        fit.addPoint(STEPS, day + 60_000, 800);

        // Overrides the unit extra for this run only.
        runSyncJob("32001:lb:32018:steps");

        // 154 lb × 0.45359237 ≈ 69.853 kg, so only the leading digits are compared.
        assertTrue(readings("FS-HEART", day).contains("<NumericValue>69.853"));
        // Steps are looked up at the start of their day, where the daily total is expected.
        String steps = readings("FS-WALK", DateUtil.startOfDay(new Date(day)).getTime());
        assertTrue(steps, steps.contains("<NumericValue>2000.0</NumericValue>"));
        // 1200 must not appear on its own, which shows the points were summed rather than sent one
        // by one.
        assertFalse(steps, steps.contains("<NumericValue>1200.0</NumericValue>"));
    }

    @Test
    public void refusedUploadKeepsNoPageTokenAndIsLogged() throws Exception {
        // Turns on Google Fit logging so the refusal shows up as a notification. The finally block
        // turns it off again.
        defaultPreferences().edit().putBoolean(MyChartManager.sPrefKeyGFitLogs, true).commit();
        try {
            // Unlinks this device from the portal first so the upload is refused. The unlink call
            // itself must return "true".
            assertEquals("true", call(callback -> AccessTokenStore.unlinkDevice(DeviceStore.getDeviceId(), callback)));
            fit.addPoint(WEIGHT, System.currentTimeMillis() - 3_600_000, 72.0);

            runSyncJob(null);

            // A refused upload stores no page token.
            assertTrue(GoogleFitPageTokens.loadPageTokens(linkedId, new int[]{32001}).isEmpty());
            NotificationManager notifications = context.getSystemService(NotificationManager.class);
            // The first posted notification's text must be the disconnected debug message.
            assertEquals(context.getString(R.string.wp_google_fit_epic_file_disconnected_debug_message),
                    shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence("android.text").toString());
        } finally {
            defaultPreferences().edit().putBoolean(MyChartManager.sPrefKeyGFitLogs, false).commit();
        }
    }

    /** Schedules the sync job with the extras the Google Fit screen gave it (the portal's units, where given) and runs it until it finishes. */
    private GoogleFitSyncService runSyncJob(String units) throws Exception {
        PersistableBundle extras = new PersistableBundle(linked);
        if (units != null) {
            extras.putString(KEY + "unit", units);
        }
        // Schedules the job, then reads the pending job back so the service receives its ID and
        // extras.
        new GoogleFitJobScheduler(context).schedule(false, extras);

        JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(GoogleFitJobScheduler.jobId);
        // onStartJob must return true, meaning work continues off the call. The test then waits
        // until the shadow reports the job finished.
        GoogleFitSyncService service = Robolectric.setupService(GoogleFitSyncService.class);
        assertTrue(service.onStartJob(parameters(job)));
        Portal.await(() -> shadowOf(service).getIsJobFinished() ? service : null);
        return service;
    }

    private static JobParameters parameters(JobInfo job) throws Exception {
        // JobParameters has no public constructor, so one is chosen by reflection. The loop keeps
        // the last declared constructor that takes a PersistableBundle.
        Constructor<?> constructor = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (java.util.Arrays.asList(c.getParameterTypes()).contains(PersistableBundle.class)) {
                constructor = c;
            }
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        // Arguments are filled by type: the first int is the job ID, later ints are 0, booleans
        // are false and the bundle is the job's extras. Any other type stays null.
        for (int k = 0; k < types.length; k++) {
            if (types[k] == int.class) {
                args[k] = idSet ? 0 : job.getId();
                idSet = true;
            } else if (types[k] == boolean.class) {
                args[k] = false;
            } else if (types[k] == PersistableBundle.class) {
                args[k] = job.getExtras();
            }
        }
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }

    /** The portal's readings of the flowsheet taken within a minute of the time, as the app asks for them. */
    private String readings(String flowsheetId, long time) throws InterruptedException {
        AtomicReference<String> response = new AtomicReference<>();
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                response.set(result);
            }

            @Override
            public void onFailure(ServiceError error) {
                response.set("error " + error);
            }
        });
        // Asks for readings from one minute before to one minute after the time, in server date
        // format. Both callbacks set a non-null string, so the await ends on success or on error.
        task.callService("GetFlowsheetReadings", 0, new String[]{flowsheetId,
                DateUtil.formatDate(null, new Date(time - 60_000), DateUtil.DateFormatType.SERVER),
                DateUtil.formatDate(null, new Date(time + 60_000), DateUtil.DateFormatType.SERVER)});
        return Portal.await(response::get);
    }

    /** The result of a link call to the portal. */
    private static String call(Consumer<AccessTokenStore.StringCallback> call) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        call.accept(new AccessTokenStore.StringCallback() {
            @Override
            public void onError(ServiceError error) {
                // An error is stored as text so the await ends either way and the caller sees it.
                result.set("error " + error);
            }

            @Override
            public void onSuccess(String value) {
                result.set(value);
            }
        });
        return Portal.await(result::get);
    }

    private static SharedPreferences defaultPreferences() throws Exception {
        // defaultPreferences is a private static field, so reflection reads it and the test can
        // write a key directly.
        Field field = PreferencesStore.class.getDeclaredField("defaultPreferences");
        field.setAccessible(true);
        return (SharedPreferences) field.get(null);
    }
}
