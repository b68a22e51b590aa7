/*
 * Declares what a to-do component exposes: three access queries keyed by patient, and an argument
 * builder and a launcher that share the hsi, activityId and isFavorite parameters. It also
 * declares a reminder scheduler and factories for list, detail, web and completed to-do fragments.
 * Both getToDoFragment and getToDoDetailWebFragment take a taskId and taskInstant pair.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IToDoComponentAPI extends IComponentAPI {
    // Permissions
    ComponentAccessResult getToDoAccess(PatientContext patientContext);
    ComponentAccessResult getToDoSummaryAccess(PatientContext patientContext);
    ComponentAccessResult getToDoHistoryAccess(PatientContext patientContext);

    // Other
    Bundle buildToDoArgs(PatientContext ptContext, Context context, String hsi, String activityId, boolean isFavorite);
    /**
     * Unlike buildToDoArgs and launchToDoItem, this method takes no isFavorite flag. Instead it
     * adds two int values, requestCode and itemHash.
     */
    void scheduleToDoReminder(PatientContext patientContext, Context context, String hsi, String activityId, int requestCode, int itemHash);
    void launchToDoItem(PatientContext patientContext, Context context, String hsi, String activityId, boolean isFavorite);

    // UI
    Fragment getToDoFragment(PatientContext patientContext, Context context, String taskId, String taskInstant);
    /**
     * This is the only fragment factory that takes a parentRequestCode.
     */
    MyChartWebViewFragment getToDoDetailWebFragment(PatientContext patientContext, Context context, String taskId, String taskInstant, int parentRequestCode);
    MyChartWebViewFragment getToDoWebFragment(PatientContext patientContext, Context context, String title, String messagesTitle);
    Fragment getToDoListFragment(PatientContext patientContext, Context context);
    /**
     * The isEncounter flag is the only encounter hint here, because the method still takes a
     * PatientContext rather than an EncounterContext.
     */
    Fragment getCompletedToDoFragment(PatientContext patientContext, Context context, boolean isEncounter);
}
