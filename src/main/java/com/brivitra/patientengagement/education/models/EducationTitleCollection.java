/*
 * Wraps the list of titles read from the ChildEducationElements array and looks titles up by id.
 */
package com.brivitra.patientengagement.education.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Represents a collection of education titles assigned to a patient or encounter.
 */
public class EducationTitleCollection {

    @SerializedName("ChildEducationElements")
    private List<EducationTitle> titles;

    @Nullable
    public List<EducationTitle> getTitles() {
        return titles;
    }

    /**
     * Matches ids ignoring case and returns the first hit, or null when the list is null or
     * nothing matches; elementId itself must not be null.
     */
    @Nullable
    public EducationTitle findTitle(@NonNull String elementId) {
        if (titles != null) {
            for (EducationTitle title: getTitles()) {
                if (elementId.equalsIgnoreCase(title.getElementId())) return title;
            }
        }

        return null;
    }
}
