package epic.mychart.android.library.geofence;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A circular region around an appointment's department; entering it counts as arriving.
 */
public class GeofenceRegion {
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String RADIUS = "radius";

    private final double latitude;
    private final double longitude;
    private final float radius;

    /**
     * @param center the department's location
     * @param radius the department's scale, the radius in meters
     */
    public GeofenceRegion(LatLng center, int radius) {
        this.latitude = center.latitude;
        this.longitude = center.longitude;
        this.radius = radius;
    }

    public GeofenceRegion(JSONObject json) throws JSONException {
        this.latitude = json.getDouble(LATITUDE);
        this.longitude = json.getDouble(LONGITUDE);
        this.radius = (float) json.getDouble(RADIUS);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(LATITUDE, latitude);
        json.put(LONGITUDE, longitude);
        json.put(RADIUS, radius);
        return json;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * A builder for an entering geofence on this region that never expires; the caller sets the request id.
     */
    public Geofence.Builder getGeofenceBuilder() {
        return new Geofence.Builder()
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER);
    }
}
