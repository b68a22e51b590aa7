package com.brivitra.patientengagement.todo.component;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.models.TaskInstanceLogInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * To Do: the patient's tasks, in the native To-Do list and on the to-do pages of MyChart web.
 */
public class ToDoComponentAPI implements IToDoComponentAPI {

    /**
     * Checks run in order: a missing patient or organization gives NOT_AUTHENTICATED, a feature
     * the server lacks gives MISSING_SERVER_UPDATE before security is read, and only then does
     * ASSIGNEDTASKS decide.
     */
    private static ComponentAccessResult getAccess(PatientContext patientContext, SupportedFeature feature) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!patientContext.getOrganization().isFeatureAvailable(feature)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return patientContext.getPatient().hasSecurityPoint("ASSIGNEDTASKS")
                ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    @Override
    public ComponentAccessResult getToDoAccess(PatientContext patientContext) {
        // The full To-Do list requires the TO_DO feature.
        return getAccess(patientContext, SupportedFeature.TO_DO);
    }

    @Override
    public ComponentAccessResult getToDoSummaryAccess(PatientContext patientContext) {
        // The summary requires MO_TO_DO instead.
        return getAccess(patientContext, SupportedFeature.MO_TO_DO);
    }

    @Override
    public ComponentAccessResult getToDoHistoryAccess(PatientContext patientContext) {
        // History requires TO_DO_PROGRESS.
        return getAccess(patientContext, SupportedFeature.TO_DO_PROGRESS);
    }

    /** The arguments of the To-Do list opened on a to-do change (id and instant of the change). */
    @Override
    public Bundle buildToDoArgs(PatientContext ptContext, Context context, String hsi, String activityId, boolean isFavorite) {
        // The same deep-link host fragment as getToDoFragment, built only to hand back its
        // arguments.
        return ToDoComponentHostFragment.newDeepLinkInstance(ptContext, hsi, activityId).getArguments();
    }

    /**
     * Reminds the patient of the task (hsi) at its instant (activityId): an alarm under the request code opens the app
     * on the task's deep link.
     */
    @Override
    public void scheduleToDoReminder(PatientContext patientContext, Context context, String hsi, String activityId, int requestCode, int itemHash) {
        // The deep link, the alarm instant (parsed from activityId) and the app's launch intent
        // are all gathered before anything is scheduled.
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        Date instant = DateUtil.parseDate(activityId);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // If any of them is missing, no reminder is set and nothing is reported.
        if (deepLinkComponentAPI == null || instant == null || launch == null) {
            return;
        }
        HashMap<String, String> queryParams = new HashMap<>();
        // The task id and instant travel as the ltkid and ltkinst query values of the To Do deep
        // link.
        queryParams.put("ltkid", hsi);
        queryParams.put("ltkinst", activityId);
        // The launch intent is reused as a VIEW intent whose data is the deep link URL.
        launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(deepLinkComponentAPI.buildDeepLink(DeepLinkFeatureIdentifier.TODO, queryParams).getUrl()));
        // The request code is part of the PendingIntent's identity, FLAG_UPDATE_CURRENT refreshes
        // a matching one, and FLAG_IMMUTABLE satisfies newer Android; RTC_WAKEUP fires at the
        // wall-clock instant and may wake the device.
        PendingIntent reminder = PendingIntent.getActivity(context, requestCode, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, instant.getTime(), reminder);
    }

    /** The item opens from the arguments of {@link #buildToDoArgs}; launching it logs that the patient viewed it. */
    @Override
    public void launchToDoItem(PatientContext patientContext, Context context, String hsi, String activityId, boolean isFavorite) {
        // One TASK_INSTANCE_VIEWED entry for this task instance is built into an update request
        // and run straight away.
        GeneratedToDoWebServiceAPI.getInstance().updateTaskInstanceLogs(patientContext, Collections.singletonList(
                new TaskInstanceLogInfo(hsi, activityId, TaskInstanceLogInfo.Action.TASK_INSTANCE_VIEWED))).run();
    }

    @Override
    public Fragment getToDoFragment(PatientContext patientContext, Context context, String taskId, String taskInstant) {
        // The host fragment opens on the given task and instant through its deep-link factory.
        return ToDoComponentHostFragment.newDeepLinkInstance(patientContext, taskId, taskInstant);
    }

    @Override
    public MyChartWebViewFragment getToDoDetailWebFragment(PatientContext patientContext, Context context, String taskId, String taskInstant, int parentRequestCode) {
        List<Parameter> parameters = new ArrayList<>();
        // A null or empty id or instant is left out of the query; taskId "123" with taskInstant ""
        // sends only ltkId=123.
        if (!StringUtils.isNullOrEmpty(taskId)) {
            parameters.add(new Parameter("ltkId", taskId));
        }
        if (!StringUtils.isNullOrEmpty(taskInstant)) {
            parameters.add(new Parameter("ltkInstant", taskInstant));
        }
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, "todo", parameters);
        // The detail manager gets the parent's request code, and the page has a close button.
        return MyChartWebViewFragment.createWithDefaults(webArgs, new ToDoWebViewFragmentManager(patientContext, parentRequestCode),
                null, MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    @Override
    public MyChartWebViewFragment getToDoWebFragment(PatientContext patientContext, Context context, String title, String messagesTitle) {
        // The list page gets no query parameters, shows the caller's title and has no close
        // button.
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, "todo", null);
        return MyChartWebViewFragment.createWithDefaults(webArgs, new ToDoWebViewFragmentManager(patientContext), title,
                MyChartWebViewFragment.ButtonStyle.NONE);
    }

    @Override
    public Fragment getToDoListFragment(PatientContext patientContext, Context context) {
        // The native list opens in its overdue form.
        return ToDoComponentHostFragment.newOverdueInstance(patientContext);
    }

    @Override
    public Fragment getCompletedToDoFragment(PatientContext patientContext, Context context, boolean isEncounter) {
        // Completed tasks come from the host's changes form, told whether it is shown for an
        // encounter.
        return ToDoComponentHostFragment.newInstanceForChanges(patientContext, isEncounter);
    }
}
