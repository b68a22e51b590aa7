/*
 * Wraps the fused location provider to supply one current location to a single listener.
 * startTracking stores the listener and checks device location settings. On success it reports
 * that services are enabled and moves to fetchLocation. A cached location younger than ten minutes
 * is reported straight away; otherwise the provider's last known location is asked for, and if
 * that is null a high-accuracy update request runs until its first result arrives. updateLocation
 * then stops the updates, keeps the new fix only if isBetterLocation prefers it, and reports the
 * cached fix. lastLocation and the listener are shared by all these steps, and each startTracking
 * or non-null refreshLocation call replaces the listener.
 */
package epic.mychart.android.library.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;

import epic.mychart.android.library.location.interfaces.LocationConnectionListener;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * Coarse-grained navigation class meant to track the user's location at any given time.
 * Includes mechanisms for checking required location permissions.
 */
public class LocationTracker {
    /**
     * The static instance keeps whichever context the first getInstance caller passed for as long
     * as it lives.
     */
    private final Context context;
    private FusedLocationProviderClient locationClient;
    private Location lastLocation;
    private LocationConnectionListener callback;
    @SuppressLint("StaticFieldLeak")
    private static LocationTracker instance;

    public LocationTracker(Context context) {
        this.context = context;
        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(context);
        }
    }

    /**
     * Settings are checked against two requests: high accuracy every 10 s (at fastest 5 s), and
     * balanced power every hour (at fastest 1 min).
     */
    private LocationSettingsRequest buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        final LocationRequest hiPriReq = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10_000)
                .setFastestInterval(5_000);
        final LocationRequest loPriReq = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(3_600_000)
                .setFastestInterval(60_000);
        builder.addLocationRequest(hiPriReq);
        builder.addLocationRequest(loPriReq);
        return builder.build();
    }

    /**
     * Synchronized so concurrent first calls create only one tracker. The context passed on later
     * calls is ignored.
     */
    public static synchronized LocationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTracker(context);
        }
        return instance;
    }

    /**
     * Delivers only the newest location in each batch. Because updateLocation removes this
     * callback, a request made with it ends after its first result.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            updateLocation(locationResult.getLastLocation());
        }
    };

    // Decides by age and accuracy whether the given location should replace the cached one.
    private boolean isBetterLocation(Location otherLocation) {
        if (lastLocation == null) {
            return true;
        }

        // The window is 2 minutes, or 120,000 ms. A fix 180,000 ms newer wins outright, whatever
        // its accuracy, and one 180,000 ms older loses outright.
        final long timeDelta = otherLocation.getTime() - lastLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 2 * 60 * 1000;
        boolean isSignificantlyOlder = timeDelta < -2 * 60 * 1000;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Accuracy is a radius in meters, so smaller is better, and the cast drops the fraction.
        // With 50 m against 20 m the delta is 30: less accurate but not by more than 200, so the
        // fix wins if it is newer and loses otherwise. A difference under 1 m counts as equal.
        int accuracyDelta = (int) (otherLocation.getAccuracy() - lastLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else return isNewer && !isSignificantlyLessAccurate;
    }

    /**
     * The provider's last known location can be null when it has no fix. In that case a fresh
     * high-accuracy request is started, delivering to the main thread, and the result arrives
     * later through locationCallback.
     */
    private void handleLocationUpdate(Location location) {
        if (location == null) {
            final LocationRequest request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(10_000)
                    .setFastestInterval(5_000);
            locationClient.requestLocationUpdates(request, locationCallback, context.getMainLooper());
        } else {
            updateLocation(location);
        }
    }

    /**
     * The listener learns of a failed last-location lookup only as a null location.
     */
    private void onLocationError(Exception e) {
        if (callback != null) {
            callback.onLocationChanged(null);
        }
    }

    /**
     * Handles the outcome of the location settings check. On success the location
     * is fetched; otherwise the listener is told whether the problem can be resolved.
     *
     * @param task The completed settings check
     */
    private void handleSettingsResult(Task<LocationSettingsResponse> task) {
        try {
            // Throws ApiException when the device settings cannot satisfy the requests. Otherwise
            // the listener is told services are enabled before any location is fetched.
            task.getResult(ApiException.class);
            if (callback != null) {
                callback.onLocationServicesEnabled();
            }
            fetchLocation();
        } catch (ApiException exception) {
            switch (exception.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                    if (callback != null) {
                        // Only this status code is cast to ResolvableApiException, so the listener
                        // can offer the user the settings change. Every other failure code is
                        // reported as services disabled.
                        callback.onConnectionFailed((ResolvableApiException) exception);
                    }
                    break;
                }
                default: {
                    if (callback != null) {
                        callback.onLocationServicesDisabled();
                    }
                    break;
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void fetchLocation() {
        // Without location permission this returns silently, so the listener gets no callback at
        // all.
        if (locationClient == null || !PermissionUtil.hasPermission(context, PermissionGroup.LOCATION)) {
            return;
        }

        if (!isStale(lastLocation)) {
            if (callback != null) {
                callback.onLocationChanged(lastLocation);
            }
        } else {
            locationClient.getLastLocation()
                    .addOnSuccessListener(this::handleLocationUpdate)
                    .addOnFailureListener(this::onLocationError);
        }
    }

    /**
     * Removing updates first keeps the fallback request from handleLocationUpdate one-shot. The
     * listener always receives lastLocation, which is the previous fix when the new one was not
     * judged better.
     */
    private void updateLocation(Location location) {
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        if (isBetterLocation(location)) {
            lastLocation = location;
        }
        if (callback != null) {
            callback.onLocationChanged(lastLocation);
        }
    }

    /**
     * Returns the last reference of the user's current location. This may not
     * be accurate or up-to-date. To verify the accuracy of this location use {@link LocationTracker#refresh()} or an equivalent.
     *
     * @return {@link Location} This can return null if there is no current location known by the location service.
     */
    public Location getLastLocation() {
        // The lookup is asynchronous, so this call still returns null. The fix is only cached for
        // later callers, and no listener is notified.
        if (lastLocation == null &&
                PermissionUtil.isPermissionGranted(context, PermissionGroup.LOCATION)) {
            locationClient.getLastLocation().addOnSuccessListener(this::cacheLocation);
        }
        return lastLocation;
    }

    public void startTracking(LocationConnectionListener listener) {
        this.callback = listener;
        checkLocationSettings();
    }

    /**
     * A null listener keeps the current one, which is how refresh reuses the listener from
     * startTracking. Unlike startTracking, this skips the settings check.
     */
    public void refreshLocation(LocationConnectionListener listener) {
        if (listener != null) {
            callback = listener;
        }
        fetchLocation();
    }

    private boolean isStale(Location location) {
        if (location == null) {
            return true;
        }
        // The limit is 600,000 ms, or 10 minutes. A fix taken 11 minutes ago is stale and triggers
        // a provider lookup, while one taken 9 minutes ago is reported as is.
        return System.currentTimeMillis() - location.getTime() > 600_000;
    }

    /**
     * Stores any non-null fix directly, without the isBetterLocation comparison that
     * updateLocation applies.
     */
    private void cacheLocation(Location location) {
        if (location != null) {
            lastLocation = location;
        }
    }

    private void checkLocationSettings() {
        LocationServices.getSettingsClient(context)
                .checkLocationSettings(buildSettingsRequest())
                .addOnCompleteListener(this::handleSettingsResult);
    }

    public void refresh() {
        refreshLocation(null);
    }

}
