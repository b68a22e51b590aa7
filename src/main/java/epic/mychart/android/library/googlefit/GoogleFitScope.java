/*
 * Maps each Google Fit read scope URL to the flowsheet data types it covers. getEnabledScopes
 * picks the scopes whose types include at least one Google Fit row.
 */
package epic.mychart.android.library.googlefit;

import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google Fit OAuth scopes, each with the data types read under it.
 */
enum GoogleFitScope {
    ACTIVITY("https://www.googleapis.com/auth/fitness.activity.read", FlowsheetDataType.STEP_COUNT, FlowsheetDataType.BASAL_ENERGY_BURNED),
    LOCATION("https://www.googleapis.com/auth/fitness.location.read", FlowsheetDataType.DISTANCE_WALKING_RUNNING),
    BODY("https://www.googleapis.com/auth/fitness.body.read", FlowsheetDataType.HEIGHT, FlowsheetDataType.WEIGHT, FlowsheetDataType.HEART_RATE),
    BLOOD_PRESSURE("https://www.googleapis.com/auth/fitness.blood_pressure.read", FlowsheetDataType.SYSTOLIC, FlowsheetDataType.DIASTOLIC),
    BLOOD_GLUCOSE("https://www.googleapis.com/auth/fitness.blood_glucose.read", FlowsheetDataType.BLOOD_GLUCOSE);

    private final String scope;
    private final FlowsheetDataType[] dataTypes;

    GoogleFitScope(String scope, FlowsheetDataType... dataTypes) {
        this.scope = scope;
        this.dataTypes = dataTypes;
    }

    String getScope() {
        return scope;
    }

    /** The scopes of the data types that are read from Google Fit. */
    static List<GoogleFitScope> getEnabledScopes() {
        List<GoogleFitScope> scopes = new ArrayList<>();
        // Keeps declaration order and adds each scope at most once, because the break stops after
        // its first matching type; e.g. if only WEIGHT and HEART_RATE are Google Fit rows, the
        // result is just [BODY].
        for (GoogleFitScope scope : values()) {
            for (FlowsheetDataType type : scope.dataTypes) {
                if (type.isGoogleFitRow()) {
                    scopes.add(scope);
                    break;
                }
            }
        }
        return scopes;
    }
}
