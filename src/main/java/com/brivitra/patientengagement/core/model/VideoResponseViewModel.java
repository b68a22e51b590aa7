/*
 * Holds, in static fields shared by the whole process, the activity name and identifier for the
 * current embedded video; each setter overwrites the last value.
 */
package com.brivitra.patientengagement.core.model;

/**
 * The activity (name and identifier) the current embedded video belongs to.
 */
public final class VideoResponseViewModel {

    private static String activityName;
    private static String activityIdentifier;

    /**
     * Not meant to be instantiated, since all state is static.
     */
    private VideoResponseViewModel() {
    }

    public static String getActivityName() {
        return activityName;
    }

    public static void setActivityName(String name) {
        activityName = name;
    }

    public static String getActivityIdentifier() {
        return activityIdentifier;
    }

    public static void setActivityIdentifier(String identifier) {
        activityIdentifier = identifier;
    }
}
