/*
 * Shows the patient's To Do list or task history in a scroll view built in code. It loads from the
 * To Do web service on the first view and redraws from the cached lists afterwards. For the list,
 * loadTasks fetches the tasks, then each instance's state, then the time zone settings.
 * buildGroups then sorts and groups the instances, show draws them, and openDeepLink logs and
 * highlights a linked task. Ticking a row, or a completion broadcast from a task's web page, goes
 * through updateTask, which redraws. An instance's index in the instances list is its position,
 * the number the web page and the receiver use to refer to it.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.GeneratedToDoWebServiceAPI;
import com.brivitra.patientengagement.todo.component.ToDoWebService;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskGroup;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskInstanceLogInfo;
import com.brivitra.patientengagement.todo.models.TaskStatusResult;
import com.brivitra.patientengagement.todo.models.TimeZoneSettings;
import com.brivitra.patientengagement.todo.models.ToDoChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Fragment holding the patient's To Do tabs, opened on a tab, on the overdue tasks or on one task.
 */
public class ToDoHostFragment extends Fragment {
    /**
     * These are keys of the arguments bundle that the factories fill and the fragment reads. The
     * tab picks history or tasks, and the task ID and instant pick the deep-linked instance.
     */
    private static final String KEY_PATIENT_CONTEXT = "ToDo_PatientContext";
    private static final String KEY_TAB = "ToDo.tasks.ToDoHostFragment.tab";
    private static final String KEY_OVERDUE = "ToDo.tasks.ToDoHostFragment.overdue";
    private static final String KEY_TASK_ID = "ToDo.tasks.ToDoHostFragment.taskId";
    private static final String KEY_TASK_INSTANT = "ToDo.tasks.ToDoHostFragment.taskInstant";
    private static final String KEY_OPEN_DETAILS = "ToDo.tasks.ToDoHostFragment.openDetails";

    /* The tabs of the To Do screen */
    public enum TodoTabs {
        TODO_ACTIVITY,
        TODO_CHANGES_ACTIVITY
    }

    /**
     * Every factory ends here. It adds the patient and the tab to a bundle that may already hold
     * the overdue or deep-link keys, and sets it as the arguments so they outlive fragment
     * re-creation.
     */
    private static ToDoHostFragment create(PatientContext patientContext, TodoTabs tab, Bundle args) {
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putSerializable(KEY_TAB, tab);
        ToDoHostFragment fragment = new ToDoHostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ToDoHostFragment newInstance(PatientContext patientContext, TodoTabs tab) {
        return create(patientContext, tab, new Bundle());
    }

    /**
     * Opens the task tab showing only instances that are not done and are dated before now.
     */
    public static ToDoHostFragment newOverdueInstance(PatientContext patientContext) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_OVERDUE, true);
        return create(patientContext, TodoTabs.TODO_ACTIVITY, args);
    }

    /**
     * An empty taskId makes openDeepLink skip the link. Otherwise taskId and taskInstant must both
     * match an instance for it to be highlighted.
     */
    public static ToDoHostFragment newDeepLinkInstance(PatientContext patientContext, TodoTabs tab, String taskId, String taskInstant, boolean openDetails) {
        Bundle args = new Bundle();
        args.putString(KEY_TASK_ID, taskId);
        args.putString(KEY_TASK_INSTANT, taskInstant);
        args.putBoolean(KEY_OPEN_DETAILS, openDetails);
        return create(patientContext, tab, args);
    }

    /**
     * History asks for offset 0 with a page size of 25, so only the first 25 changes are
     * requested.
     */
    private static final int HISTORY_PAGE_SIZE = 25;

    private final ToDoWebService webService = GeneratedToDoWebServiceAPI.getInstance();
    /* The shown groups, and their instances in the order shown (an instance's position) */
    private final List<TaskGroup> groups = new ArrayList<>();
    /**
     * Flattened from groups in drawing order. An instance's index here is the position passed to
     * its web page and returned in the completion broadcast.
     */
    private final List<TaskInstance> instances = new ArrayList<>();
    /**
     * Each history response replaces this list rather than adding to it.
     */
    private List<ToDoChange> changes = new ArrayList<>();
    /**
     * Set by openDeepLink. show highlights and scrolls to the row equal to this instance.
     */
    private TaskInstance deepLinkedInstance;
    /**
     * Once true, a re-created view redraws from the cached lists instead of loading again.
     */
    private boolean loaded;
    /**
     * Null from onDestroyView until the next onCreateView. show checks content so that late
     * callbacks draw nothing.
     */
    private ScrollView scrollView;
    private LinearLayout content;

    /* A task done on its MyChart web page: the list records it and shows it done */
    private final BroadcastReceiver taskCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The range check drops a missing extra, which reads as -1, and any position past the
            // current list.
            int position = intent.getIntExtra("position", -1);
            if (position >= 0 && position < instances.size()) {
                updateTask(instances.get(position), true);
            }
        }
    };

    private PatientContext getPatientContext() {
        return requireArguments().getParcelable(KEY_PATIENT_CONTEXT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so a completion is still recorded while
        // there is no view. The redraw is then skipped.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(taskCompletedReceiver, new IntentFilter("LINK_TASK_COMPLETED"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(taskCompletedReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        scrollView = new ScrollView(inflater.getContext());
        content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp of padding to pixels. At density 2.0 this gives 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        scrollView.addView(content);
        // Returning to a loaded fragment redraws without network calls. Otherwise the tab argument
        // chooses which load runs.
        if (loaded) {
            show();
        } else if (requireArguments().getSerializable(KEY_TAB) == TodoTabs.TODO_CHANGES_ACTIVITY) {
            loadChanges();
        } else {
            loadTasks();
        }
        return scrollView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the views makes late web service callbacks find content null and skip drawing.
        scrollView = null;
        content = null;
    }

    private void loadChanges() {
        webService.getTaskHistory(getPatientContext(), 0, HISTORY_PAGE_SIZE).onComplete(response -> {
            // buildActions runs once on every change, right after the response arrives and before
            // the first show.
            changes = response.getChanges();
            for (ToDoChange change : changes) {
                change.buildActions();
            }
            loaded = true;
            show();
        }).onError(error -> showError()).run();
    }

    /** Loads the tasks, then the state of each of their instances, then the settings the instances are shown with. */
    private void loadTasks() {
        PatientContext patientContext = getPatientContext();
        // The three calls nest so they run in order. The states query needs the task and instant
        // pairs collected here, and the settings call runs only after the states are applied.
        webService.getTaskCategories(patientContext).onComplete(response -> {
            List<TaskInstance> taskInstances = new ArrayList<>();
            List<TaskStatusResult> asked = new ArrayList<>();
            for (Task task : response.getTasks()) {
                for (TaskInstance instance : task.getTaskInstances()) {
                    // Each instance gets its task's info and the patient, so later code reads the
                    // task ID through instance.getInfo() alone.
                    instance.setInfo(task.getTaskInfo());
                    instance.setPatientContext(patientContext);
                    taskInstances.add(instance);
                    // One state query is built per instance, keyed by task ID and instant. For
                    // example, a task with three instances adds three queries.
                    TaskStatusResult state = new TaskStatusResult();
                    state.setTaskId(task.getTaskId());
                    state.setTaskInstant(instance.getInstant());
                    asked.add(state);
                }
            }
            webService.getTaskStates(patientContext, asked).onComplete(states -> {
                for (TaskInstance instance : taskInstances) {
                    // The status is cleared first, so an instance with no matching state ends with
                    // a null status. When several states match, the last one wins.
                    instance.setStatus(null);
                    for (TaskStatusResult state : states.getTaskStates()) {
                        if (state.getTaskId().equals(instance.getInfo().getTaskId()) && state.getTaskInstant().equals(instance.getInstant())) {
                            instance.setStatus(Task.TaskStatus.fromLongValue(state.getStatus()));
                        }
                    }
                }
                loadSettings(taskInstances);
            }).onError(error -> showError()).run();
        }).onError(error -> showError()).run();
    }

    private void loadSettings(List<TaskInstance> taskInstances) {
        webService.getTaskSettings(getPatientContext()).onComplete(settings -> {
            TimeZoneSettings timeZoneSettings = settings.getTimeZoneSettings();
            // Without time zone settings, the instances' ranges are left unchanged.
            if (timeZoneSettings != null) {
                for (TaskInstance instance : taskInstances) {
                    instance.setRange(timeZoneSettings);
                }
            }
            buildGroups(taskInstances);
            loaded = true;
            show();
            // Runs after buildGroups, so the deep link is matched against the rebuilt instances
            // list.
            openDeepLink();
        }).onError(error -> showError()).run();
    }

    private static boolean isOverdue(TaskInstance instance) {
        // An instance is overdue when it is not done and its display date is strictly before the
        // current moment.
        return !instance.isDone() && instance.getDisplayDate().before(new Date());
    }

    /** Groups the instances (only the overdue ones for the overdue list) by date and notification group, earliest first. */
    private void buildGroups(List<TaskInstance> taskInstances) {
        boolean overdueOnly = requireArguments().getBoolean(KEY_OVERDUE);
        // Works on a copy sorted by display date, so groups are created earliest first and each
        // keeps its instances in date order. The caller's list is not reordered.
        List<TaskInstance> sorted = new ArrayList<>(taskInstances);
        Collections.sort(sorted, Comparator.comparing(TaskInstance::getDisplayDate));
        groups.clear();
        for (TaskInstance instance : sorted) {
            if (overdueOnly && !isOverdue(instance)) {
                continue;
            }
            // The candidate group is built from this instance and checked against the existing
            // groups. TaskGroup.matches decides what counts as the same group.
            TaskGroup candidate = new TaskGroup(instance);
            TaskGroup group = null;
            // The loop does not stop at the first match, so when several groups match, the last
            // one receives the instance.
            for (TaskGroup existing : groups) {
                if (existing.matches(candidate)) {
                    group = existing;
                }
            }
            if (group == null) {
                groups.add(candidate);
            } else {
                group.addInstance(instance);
            }
        }
        // Rebuilt from groups so that positions follow the order drawn on screen, with the overdue
        // filter already applied.
        instances.clear();
        for (TaskGroup group : groups) {
            instances.addAll(group.getInstances());
        }
    }

    /** Opens on the deep-linked task: logs that the patient viewed it, then shows it (and its page when asked to). */
    private void openDeepLink() {
        Bundle args = requireArguments();
        String taskId = args.getString(KEY_TASK_ID);
        String taskInstant = args.getString(KEY_TASK_INSTANT);
        // No task ID means no deep link. A null taskInstant still gets past this check but matches
        // no instance below, because getInstant() is the receiver of equals.
        if (StringUtils.isNullOrEmpty(taskId)) {
            return;
        }
        List<TaskInstanceLogInfo> logs = Collections.singletonList(
                new TaskInstanceLogInfo(taskId, taskInstant, TaskInstanceLogInfo.Action.TASK_INSTANCE_VIEWED));
        webService.updateTaskInstanceLogs(getPatientContext(), logs).onComplete(response -> {
            // If the viewed log is not acknowledged, the deep link stops: nothing is highlighted
            // and no page opens.
            if (response == null || !response.isSuccess()) {
                showError();
                return;
            }
            for (TaskInstance instance : instances) {
                if (taskId.equals(instance.getInfo().getTaskId()) && instance.getInstant().equals(taskInstant)) {
                    deepLinkedInstance = instance;
                }
            }
            show();
            // The details page opens only when a matching instance was found and the link asked
            // for the page.
            if (deepLinkedInstance != null && args.getBoolean(KEY_OPEN_DETAILS)) {
                openDetails(deepLinkedInstance);
            }
        }).onError(error -> showError()).run();
    }

    /** Marks the instance done or not done; a failed update leaves it as it was. */
    private void updateTask(TaskInstance instance, boolean done) {
        // The local status changes only after the service confirms the update. The redraw that
        // follows always rebuilds each checkbox from the instance's stored status.
        webService.updateTask(getPatientContext(), instance.getInfo().getTaskId(), instance.getInstant(), done).onComplete(response -> {
            if (response != null && response.isSuccess()) {
                instance.setStatus(done ? Task.TaskStatus.COMPLETED : Task.TaskStatus.INCOMPLETE);
            } else {
                showError();
            }
            show();
        }).onError(error -> {
            // A failed call also redraws, which puts a checkbox the user toggled back to the
            // stored state.
            showError();
            show();
        }).run();
    }

    /** Opens the task's MyChart web page, which tells the list (by the task's position) when the task is done. */
    private void openDetails(TaskInstance instance) {
        IToDoComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        // Does nothing when no To Do component API is registered or the activity cannot host
        // component fragments. indexOf supplies the position the page sends back in its broadcast.
        if (api != null && getActivity() instanceof IComponentHost) {
            ((IComponentHost) getActivity()).launchComponentFragment(api.getToDoDetailWebFragment(getPatientContext(), getContext(),
                    instance.getInfo().getTaskId(), instance.getInstant(), instances.indexOf(instance)), NavigationType.NEW_WORKFLOW);
        }
    }

    private void showError() {
        // Callbacks can arrive after the fragment detaches. Without a context, no toast is shown.
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    private void show() {
        // With no view, as before onCreateView or after onDestroyView, the data stays cached for
        // the next view.
        if (content == null) {
            return;
        }
        content.removeAllViews();
        if (requireArguments().getSerializable(KEY_TAB) == TodoTabs.TODO_CHANGES_ACTIVITY) {
            for (ToDoChange change : changes) {
                // Each change is drawn as a date header followed by its reason text.
                content.addView(text(DateUtil.formatDate(change.getChangeInstant(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR), R.style.WP_Text_Callout_Header));
                content.addView(text(change.getReasonText(), R.style.WP_Text_Body));
            }
            return;
        }
        View deepLinkedRow = null;
        for (TaskGroup group : groups) {
            // The header reads "name, date" when the group has a notification group, and just the
            // date otherwise.
            String name = group.getNotificationGroup() == null ? "" : group.getNotificationGroup().getName() + ", ";
            content.addView(text(name + DateUtil.formatDate(group.getDisplayDate(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR), R.style.WP_Text_Callout_Header));
            for (TaskInstance instance : group.getInstances()) {
                View row = row(instance);
                content.addView(row);
                // Rows are rebuilt on every call, so the highlight is applied again on each
                // redraw.
                if (instance.equals(deepLinkedInstance)) {
                    row.setSelected(true);
                    deepLinkedRow = row;
                }
            }
        }
        if (deepLinkedRow != null) {
            View target = deepLinkedRow;
            // Posted so the scroll waits for layout. Before layout, the row's getTop() would still
            // be 0.
            scrollView.post(() -> scrollView.scrollTo(0, target.getTop()));
        }
    }

    /** A task instance: its name, ticked when done, and its due time. A linked task opens its page. */
    private View row(TaskInstance instance) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.VERTICAL);
        CheckBox done = new CheckBox(requireContext());
        done.setText(instance.getInfo().getDescription());
        // The checked state is set before the listener is attached, so drawing a row does not send
        // an update.
        done.setChecked(instance.isDone());
        // Only instances that are pending action can be toggled.
        done.setEnabled(instance.isPendingAction());
        done.setOnCheckedChangeListener((button, checked) -> updateTask(instance, checked));
        row.addView(done);
        row.addView(text(DateUtil.formatDate(instance.getDisplayDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES), R.style.WP_Text_Body));
        // Only LINK tasks open their page when tapped.
        if (instance.getDocType() == Task.TaskDocType.LINK) {
            row.setOnClickListener(view -> openDetails(instance));
        }
        return row;
    }

    private TextView text(String value, int style) {
        TextView view = new TextView(requireContext());
        view.setTextAppearance(style);
        view.setText(value);
        return view;
    }
}
