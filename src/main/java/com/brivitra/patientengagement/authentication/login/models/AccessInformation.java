package com.brivitra.patientengagement.authentication.login.models;

import com.google.gson.annotations.c;

import java.util.List;

public class AccessInformation {
    @c("AllowRxRefill") private boolean _allowRxRefill;
    @c("EnabledFeatures") private List<String> _enabledFeatures;
    @c("DisabledFeatures") private List<String> _disabledFeatures;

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
