/*
 * Static helpers for the account settings screens. Checks on the session and server decide which
 * options are offered. loadCurrentDevice and saveDevice exchange this device's record with the
 * MyChart 2014 service through CustomAsyncTask, and their outcomes reach the caller through the
 * listener or callback passed in. registerForPushNotifications and reset start push registration.
 * Each check reads Session or DeviceStore at call time, so its answer follows the current login.
 */
package epic.mychart.android.library.accountsettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import epic.mychart.android.library.customobjects.ResultSet;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.pushnotifications.RegistrationIntentService;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DeviceStore;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.ResultCallback;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.SoapRequestBuilder;

import java.io.IOException;

/**
 * Account settings: the device's push registration with the server and the secondary login (passcode, biometric) options.
 */
public final class AccountSettingsHelper {
    private AccountSettingsHelper() { }

    public interface DeviceLoadListener {
        void onDeviceLoaded(ResultSet<Device> result);

        void onDeviceNotLoaded(ServiceError serviceError);
    }

    public interface SaveCallback {
        void onSave();

        void OnServerError(ServiceError error);

        void onFailSave();
    }

    public interface PlayServicesListener {
        void onPlayServicesNotFound();
    }

    /**
     * Both a server and a user must be set in the session.
     */
    public static boolean isAccountSettingsEnabled() {
        return Session.getServer() != null && Session.getUser() != null;
    }

    /**
     * Returns false when the session was logged in with SAML.
     */
    public static boolean isPasswordChangeEnabled() {
        return !Session.isUserLoggedInWithSaml();
    }

    public static boolean isPushSupported() {
        return Session.getServer() != null;
    }

    public static boolean isPasscodeAvailable() {
        return Session.getServer() != null && !Session.isSecondaryLoginDisabled();
    }

    public static boolean isSecondaryLoginAllowedWithSaml() {
        return Session.getServer() != null && Session.getServer().isSamlLoginSecondaryMethod();
    }

    public static boolean isPasscodeEnabled(WebServer server) {
        // Needs a server whose secondary login is not disabled and a stored passcode for that
        // server's organization id. A null server gives false.
        return server != null && !server.isSecondaryLoginDisabled() && DeviceStore.hasPasscode(server.getOrgId());
    }

    public static boolean isBiometricEnabled(Context context, WebServer server) {
        return server != null && server.isBiometricLoginAvailable(context);
    }

    /** Loads the devices registered for the user; the result holds this device when it is registered. */
    public static void loadCurrentDevice(final DeviceLoadListener listener) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                ResultSet<Device> devices = JsonUtil.fromJsonResultSet(response, "Device", Device.class);
                // Walks backwards so that removing an index does not shift the items still to be
                // checked. For items [other, this, other] it removes index 2, keeps 1 and removes
                // 0, leaving only this device. If this device is not registered, the list ends up
                // empty.
                for (int i = devices.getItems().size() - 1; i >= 0; i--) {
                    if (!DeviceStore.getDeviceId().equals(devices.getItems().get(i).getId())) {
                        devices.getItems().remove(i);
                    }
                }
                listener.onDeviceLoaded(devices);
            }

            @Override
            public void onFailure(ServiceError error) {
                listener.onDeviceNotLoaded(error);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.callService("devices", -1, null);
    }

    /** Saves the device's push token and status on the server. */
    public static void saveDevice(Device device, boolean isPnEnabled, final SaveCallback callback) {
        String body;
        try {
            // Builds the SOAP body of the SaveDeviceRequest from the device's current fields.
            // PnStatus is sent by its enum name and IsPnEnabled as "true" or "false".
            SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2014_Service);
            builder.startDocument();
            builder.startTag("SaveDeviceRequest");
            builder.addElement("DeviceID", device.getId());
            builder.addElement("Name", device.getName());
            builder.addElement("Description", device.getDescription());
            builder.addElement("PushToken", device.getPushToken());
            builder.addElement("PnStatus", device.getPnStatus().name());
            builder.addElement("IsPnEnabled", Boolean.toString(isPnEnabled));
            builder.endTag("SaveDeviceRequest");
            builder.endDocument();
            body = builder.toString();
        } catch (IOException e) {
            // If building the body fails, the caller gets onFailSave and no request is sent.
            callback.onFailSave();
            return;
        }
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The status is stored locally only after the server accepts the save, so a failed
                // call leaves the stored status untouched.
                Device.savePnStatus(device.getPnStatus());
                callback.onSave();
            }

            @Override
            public void onFailure(ServiceError error) {
                // Server failures go to OnServerError, kept apart from onFailSave, which here
                // reports only a body that could not be built.
                callback.OnServerError(error);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.callWebService("saveDevice", body);
    }

    /** Starts the push registration; the result is broadcast as "WPRegistrationComplete". */
    public static void registerForPushNotifications(Context context, boolean force, PlayServicesListener listener) {
        // Without Google Play services no registration is queued. The listener, if one was given,
        // is told instead.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            if (listener != null) {
                listener.onPlayServicesNotFound();
            }
            return;
        }
        if (force) {
            // The sync flag is set before the registration work is queued. Without force the flag
            // is left as it was.
            Device.setNeedsSync(true);
        }
        // Registration runs in RegistrationIntentService, so this method returns without waiting
        // for it.
        RegistrationIntentService.enqueue(context, new Intent(context, RegistrationIntentService.class));
    }

    /** Resets the account settings state of a newly logged in user: the device is synced again. */
    public static void reset(Context context, boolean force, PlayServicesListener listener) {
        // The status is first restored from the stored value. Registration then runs only when
        // Device.isPnEnabled() is true.
        DeviceStore.getThisDevice().setPnStatus(Device.getSavedPnStatus());
        if (Device.isPnEnabled()) {
            registerForPushNotifications(context, force, listener);
        }
    }

    /**
     * @param prompt Whether to open the location settings when location services are off.
     * @return True if location services are on.
     */
    public static boolean checkLocationServices(Activity activity, boolean prompt) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider counts as on. If the system returns no
        // LocationManager, the result is false.
        boolean enabled = manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        if (!enabled && prompt) {
            // Opening the settings screen does not change the return value, which is the state
            // read before the screen opened.
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        return enabled;
    }

    /** Not offered by this library: secondary login runs through the authentication component. */
    public static AsyncTask startLoginTask(String username, String password, ResultCallback<String> callback) {
        return null;
    }
}
