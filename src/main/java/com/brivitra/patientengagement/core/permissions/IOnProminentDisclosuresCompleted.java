package com.brivitra.patientengagement.core.permissions;

/** Hears how the user answered the prominent disclosures shown before a permission request. */
public interface IOnProminentDisclosuresCompleted {
    void onAccepted();

    void onSkipped();

    /** The disclosures could not be shown (e.g. no activity to show them in). */
    default void onDisclosureNotShown() {
        onSkipped();
    }
}
