package epic.mychart.android.library.api.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.accountsettings.AccountSettingsHelper;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.api.enums.WPAPIPushNotificationsStatus;
import epic.mychart.android.library.api.enums.WPAPISetPushNotificationsStatusResult;
import epic.mychart.android.library.api.interfaces.listeners.IWPPushNotificationsListener;
import epic.mychart.android.library.customobjects.ResultSet;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.utilities.DeviceStore;

/**
 * Utility allowing API access to account settings.
 */
@Deprecated
public final class WPAPIAccountSettings {
    /**
     * Holds only static members, so no instance is ever created.
     */
    private WPAPIAccountSettings() { }

    /**
     * Methods to get device's push status
     * @param listener The listener to call back with the return value of method
     */
    public static void getPushNotificationsStatus(@NonNull final IWPPushNotificationsListener listener) {
        // When push is unsupported, the result is reported synchronously and no device load
        // happens.
        if (!AccountSettingsHelper.isPushSupported()) {
            listener.onPushNotificationsStatusReturned(WPAPIPushNotificationsStatus.NOT_SUPPORTED);
            return;
        }

        AccountSettingsHelper.loadCurrentDevice(new AccountSettingsHelper.DeviceLoadListener() {
            @Override
            public void onDeviceLoaded(ResultSet<Device> result) {
                // ON is reported only when the loaded device is enabled; any other state reports
                // OFF.
                if (AccountSettingsActivity.isCurrentDeviceEnabled(result.getData())) {
                    listener.onPushNotificationsStatusReturned(WPAPIPushNotificationsStatus.ON);
                } else {
                    listener.onPushNotificationsStatusReturned(WPAPIPushNotificationsStatus.OFF);
                }
            }

            @Override
            public void onDeviceNotLoaded(ServiceError serviceError) {
                listener.onPushNotificationsStatusReturned(WPAPIPushNotificationsStatus.OFF); // If we can't verify the set pn status, assume off.
            }
        });
    }

    /**
     * Set the device's push status
     *
     * @param context Context to do stuff with
     * @param listener The listener to call back with the return value of method
     * @param newStatus The new value to set the push status to (turned on or turned off)
     */
    public static void setPushNotificationsStatus(final Context context, final IWPPushNotificationsListener listener, final boolean newStatus) {
        // When push is unsupported, the result is reported synchronously and the device is left
        // untouched.
        if (!AccountSettingsHelper.isPushSupported()) {
            listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.NOT_SUPPORTED);
            return;
        }

        // The original status is captured before any change so every failure path can restore it.
        final Device device = DeviceStore.getThisDevice();
        final Device.PnStatus originalStatus = device.getPnStatus();
        if (newStatus) {
            // Set device status to ON
            device.setPnStatus(Device.PnStatus.ON);
            // Set stored status set to ON (simulate transition)
            Device.setStoredPnStatus(device.getPnStatus());
            // Set needsSync is false since we will make a call to registerForPushNotifications
            Device.setNeedsSync(false);

            // Only the device's status is restored if Play Services is missing; the stored status
            // and sync flag keep the values set above.
            AccountSettingsHelper.registerForPushNotifications(context, false, new AccountSettingsHelper.PlayServicesListener() {
                @Override
                public void onPlayServicesNotFound() {
                    // Set the device back to it's original state
                    device.setPnStatus(originalStatus);

                    listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.FAILED_TO_TURN_ON);
                }
            });

            // Listen for the registration to finish
            IntentFilter filter = new IntentFilter();
            // This action must match the action of the broadcast sent when registration completes.
            filter.addAction("WPRegistrationComplete");

            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            broadcastManager.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (null != intent) {
                        // A missing result extra defaults to false and is treated as a failed
                        // turn-on.
                        boolean registerDevice = intent.getBooleanExtra("WPRegistrationCompleteResult", false);

                        if (registerDevice) {
                            listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.TURNED_ON);
                        } else {
                            // Set the device back to it's original state
                            device.setPnStatus(originalStatus);

                            listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.FAILED_TO_TURN_ON);
                        }

                        // The receiver unregisters after its first non-null intent, so each call
                        // gets at most one result.
                        broadcastManager.unregisterReceiver(this);
                    }
                }
            }, filter);

        } else {
            // Set device status to OFF
            device.setPnStatus(Device.PnStatus.OFF);

            // The sync flag is set only after the save succeeds; both failure callbacks restore
            // the original status and leave the flag alone.
            AccountSettingsHelper.saveDevice(device, false, new AccountSettingsHelper.SaveCallback() {
                @Override
                public void onSave() {
                    // Mark the device as needing sync
                    Device.setNeedsSync(true);

                    listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.TURNED_OFF);
                }

                @Override
                public void OnServerError(ServiceError error) {
                    // Set the device back to it's original state
                    device.setPnStatus(originalStatus);

                    // Server errors and local save failures both report FAILED_TO_TURN_OFF.
                    listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.FAILED_TO_TURN_OFF);
                }

                @Override
                public void onFailSave() {
                    // Set the device back to it's original state
                    device.setPnStatus(originalStatus);

                    listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.FAILED_TO_TURN_OFF);
                }
            });
        }
    }
}
