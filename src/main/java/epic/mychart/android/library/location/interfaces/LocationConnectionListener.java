package epic.mychart.android.library.location.interfaces;

import android.location.Location;

import com.google.android.gms.common.api.ResolvableApiException;

public interface LocationConnectionListener {
    void onConnected();
    void onLocationChanged(Location mCurrentLocation);
    void onConnectionSuspended();
    void onConnectionFailed(ResolvableApiException connectionResult);
}
