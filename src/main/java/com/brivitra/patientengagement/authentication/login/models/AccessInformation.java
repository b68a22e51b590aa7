/*
 * Holds the feature-access part of a login reply, filled by Gson from the annotated keys and read
 * through plain getters. A key missing from the JSON leaves its list null and the refill flag
 * false.
 */
package com.brivitra.patientengagement.authentication.login.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccessInformation {
    @SerializedName("AllowRxRefill") private boolean _allowRxRefill;
    @SerializedName("EnabledFeatures") private List<String> _enabledFeatures;
    @SerializedName("DisabledFeatures") private List<String> _disabledFeatures;

    public List<String> getDisabledFeatures() {
        return _disabledFeatures;
    }

    public List<String> getEnabledFeatures() {
        return _enabledFeatures;
    }

    public boolean isAllowRxRefill() {
        return _allowRxRefill;
    }

}
