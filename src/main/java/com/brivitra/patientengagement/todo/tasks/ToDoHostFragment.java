package com.brivitra.patientengagement.todo.tasks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Fragment holding the patient's To Do tabs, opened on a tab, on the overdue tasks or on one task.
 */
public class ToDoHostFragment extends Fragment {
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

    public static ToDoHostFragment newOverdueInstance(PatientContext patientContext) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_OVERDUE, true);
        return create(patientContext, TodoTabs.TODO_ACTIVITY, args);
    }

    public static ToDoHostFragment newDeepLinkInstance(PatientContext patientContext, TodoTabs tab, String taskId, String taskInstant, boolean openDetails) {
        Bundle args = new Bundle();
        args.putString(KEY_TASK_ID, taskId);
        args.putString(KEY_TASK_INSTANT, taskInstant);
        args.putBoolean(KEY_OPEN_DETAILS, openDetails);
        return create(patientContext, tab, args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
