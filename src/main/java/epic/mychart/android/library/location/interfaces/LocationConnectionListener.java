/*
 * Callbacks for location services being disabled or enabled, for each new location, and for
 * resolvable connection failures.
 */
package epic.mychart.android.library.location.interfaces;

import android.location.Location;

import com.google.android.gms.common.api.ResolvableApiException;

public interface LocationConnectionListener {
    void onLocationServicesDisabled();
    void onLocationChanged(Location mCurrentLocation);
    void onLocationServicesEnabled();
    void onConnectionFailed(ResolvableApiException connectionResult);
}
