/*
 * Persists arrival-monitoring data in two private SharedPreferences files, one holding monitored
 * appointments and one holding event trackers. Appointments are stored as encrypted JSON under the
 * appointment's encrypted org id, so there is at most one entry per org. Trackers are keyed by the
 * encrypted CSN and hold a string that getEventTracker decrypts and parses with Gson. Callers can
 * read all appointments, or take them, which also clears their entries. Every method resolves the
 * files through the application context, so any Context works.
 */
package epic.mychart.android.library.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivitra.patientengagement.core.utilities.EncryptionUtil;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.location.models.AppointmentArrivalEventTracker;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AppointmentArrivalStore {
    private final String storeName = "epic.mychart.android.library.location.AppointmentArrivalStore";
    private final String trackerName = "epic.mychart.android.library.location.AppointmentArrivalTracker";
    private static final AppointmentArrivalStore instance = new AppointmentArrivalStore();

    public AppointmentArrivalStore() {}

    /**
     * Walks every key in a snapshot of the appointment file and builds one appointment per
     * non-empty stored string. When shouldDelete is set, each key is removed, including keys whose
     * value was empty and so produced no appointment. For example, three stored entries with one
     * empty value yield a list of two, and taking them clears all three.
     */
    private List<MonitoredForArrivalAppointment> loadAppointments(Context context, boolean shouldDelete) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(storeName,Context.MODE_PRIVATE);
        Set<String> keys = preferences.getAll().keySet();
        List<MonitoredForArrivalAppointment> appointments = new ArrayList<>();
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            if (!preferences.contains(key)) { continue; }
            String apptJsonString = preferences.getString(key, null);
            // Don't do this step if there's nothing there!
            if (!StringHelper.isEmpty(apptJsonString)) {
                appointments.add(new MonitoredForArrivalAppointment(apptJsonString));
            }
            if (shouldDelete) {
                editor.remove(key);
                editor.apply();
            }
        }
        return appointments;
    }

    /**
     * Looks up the appointment stored for one org, returning null when there is no entry or the
     * entry is empty.
     */
    public MonitoredForArrivalAppointment getAppointment(Context context, String orgId, boolean bAlreadyEncrypted) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(storeName,Context.MODE_PRIVATE);
        String storageKey;
        // Callers that already hold the stored form of the org id pass true so it is used as the
        // key as is. Otherwise the plain id goes through the same encryption call, and it finds an
        // entry only if that matches what getEncryptedOrgId produced when the entry was saved.
        if (bAlreadyEncrypted) {
            storageKey = orgId;
        } else {
            storageKey = EncryptionUtil.encryptWithKeyBytes(orgId, EncryptionUtil.defaultKey);
        }

        if (preferences.contains(storageKey)) {
            String apptJsonString = preferences.getString(storageKey, null);
            // Don't do this step if there's nothing there!
            if (!StringHelper.isEmpty(apptJsonString)) {
                return new MonitoredForArrivalAppointment(apptJsonString);
            }
        }
        return null;
    }

    /**
     * Returns null only for a null or empty CSN. Any other CSN gets a tracker, and a fresh empty
     * one stands in when nothing is stored or when decryption or parsing throws.
     */
    public AppointmentArrivalEventTracker getEventTracker(Context context, String csn) {
        if (StringUtils.isNullOrEmpty(csn)) { return null; }

        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(trackerName, Context.MODE_PRIVATE);

        String storageKey = EncryptionUtil.encryptWithKeyBytes(csn, EncryptionUtil.defaultKey);

        if (preferences.contains(storageKey)) {
            String trackerJsonString = preferences.getString(storageKey, "");
            try {
                // The value is decrypted before parsing, so whatever saveEventTracker was given
                // must be the encrypted tracker JSON.
                String decryptedTrackerJsonString = EncryptionUtil.decryptWithDefaultKey(trackerJsonString);
                return GsonUtil.getGson().fromJson(decryptedTrackerJsonString, AppointmentArrivalEventTracker.class);
            } catch (Exception e) {
                return new AppointmentArrivalEventTracker();
            }
        }
        return new AppointmentArrivalEventTracker();
    }

    void removeAppointment(Context context, MonitoredForArrivalAppointment appointment) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(storeName,Context.MODE_PRIVATE);
        String storageKey = appointment.getEncryptedOrgId();
        SharedPreferences.Editor editor = preferences.edit();
        if (preferences.contains(storageKey)) {
            editor.remove(storageKey);
        }
        editor.apply();
    }

    /**
     * Saving under the same encrypted org id replaces the earlier entry for that org, and the
     * value stored is the appointment's encrypted JSON.
     */
    public void saveAppointment(Context context, MonitoredForArrivalAppointment appointment) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(storeName,Context.MODE_PRIVATE);
        String storageKey = appointment.getEncryptedOrgId();
        SharedPreferences.Editor editor = preferences.edit();
        if (preferences.contains(storageKey)) {
            editor.remove(storageKey);
        }
        editor.putString(storageKey, appointment.getEncryptedJson());
        editor.apply();
    }

    /**
     * A null or empty CSN is ignored, so no tracker is written.
     */
    public void saveEventTracker(Context context, String csn, String eventTracker) {
        if (StringUtils.isNullOrEmpty(csn)) { return; }

        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(trackerName,Context.MODE_PRIVATE);

        String storageKey = EncryptionUtil.encryptWithKeyBytes(csn, EncryptionUtil.defaultKey);
        SharedPreferences.Editor editor = preferences.edit();
        if (preferences.contains(storageKey)) {
            editor.remove(storageKey);
        }
        editor.putString(storageKey, eventTracker);
        editor.apply();
    }

    public static AppointmentArrivalStore getInstance() { return instance; }

    public List<MonitoredForArrivalAppointment> getAppointments(Context context) {
        return loadAppointments(context, false);
    }

    /**
     * Unlike getAppointments, this empties the store, so a second call right after returns an
     * empty list.
     */
    public List<MonitoredForArrivalAppointment> takeAppointments(Context context) {
        return loadAppointments(context, true);
    }
}
