/*
 * Web-based account settings screen. parseIntent sets the title and forwards any query parameters
 * from the launching intent to the "accountsettings" page. A static helper checks a device list
 * for whether this device has push notifications turned on.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Intent;

import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.DeviceStore;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The account settings, on the "accountsettings" MyChart web page.
 */
public class AccountSettingsActivity extends JavaScriptWebViewActivity {
    /** @return True if this device is among the devices and has push notifications on. */
    public static boolean isCurrentDeviceEnabled(List<Device> devices) {
        if (devices != null) {
            for (Device device : devices) {
                // The first device whose id matches this device's id decides the result, and later
                // matches are ignored. A null list or no match gives false.
                if (DeviceStore.getDeviceId().equals(device.getId())) {
                    return device.getPnStatus() == Device.PnStatus.ON;
                }
            }
        }
        return false;
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        customTitle = BaseFeatureType.ACCOUNT_SETTINGS.getName(this);
        ArrayList<Parameter> params = intent.getParcelableArrayListExtra("queryparameters");
        if (params == null) {
            params = new ArrayList<>();
        }
        startWebViewLogin("accountsettings", params, true);
    }
}
