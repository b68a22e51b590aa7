package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model for display options for the infection control module.
 */
public class CovidDisplayOptions implements Serializable {

    /**
     * Stays false when the JSON omits the key.
     */
    @SerializedName("HideQuickAccess")
    private boolean hideQuickAccess;

    public boolean isHideQuickAccess() {
        return hideQuickAccess;
    }
}
