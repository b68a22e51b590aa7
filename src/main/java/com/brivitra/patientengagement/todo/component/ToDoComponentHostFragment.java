package com.brivitra.patientengagement.todo.component;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.tasks.ToDoHostFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;

/**
 * Fragment which is used to host the patient To-Do card list
 */
public class ToDoComponentHostFragment extends Fragment {

    @Nullable
    private PatientContext getPatientContext() {
        // Returns null when no arguments were set or the key is absent.
        Bundle args = getArguments();
        if (args != null &&
                args.containsKey("ToDo_PatientContext")) {
            return args.getParcelable("ToDo_PatientContext");
        }

        return null;
    }

    /**
     * All factories go through here, so the argument keys match those read back in
     * getPatientContext and onActivityCreated.
     */
    private static Fragment newInstance(
            PatientContext patientContext,
            boolean showToDoChanges,
            String taskId,
            String taskInstant,
            boolean overdue) {

        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        args.putBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoChange", showToDoChanges);
        args.putString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID", taskId);
        args.putString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant", taskInstant);
        args.putBoolean("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue", overdue);

        Fragment fragment = new ToDoComponentHostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        boolean showToDoChanges = false;
        String taskId = "";
        String taskInstant = "";
        boolean overdue = false;

        // Missing keys fall back to false or an empty string. A key stored with a null value still
        // reads back as null.
        if (getArguments() != null){

            showToDoChanges = getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.showToDoChange") &&
                    getArguments().getBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoChange");

            taskId = getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID") ? getArguments().getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID") : "";

            taskInstant = getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant") ? getArguments().getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant") : "";

            overdue = getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue") &&
                    getArguments().getBoolean("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue");
        }

        Fragment mToDo = null;
        if (getFragmentManager() != null){

            // Reusing the fragment already registered under this tag keeps a recreated activity
            // from gaining a second To-Do host. Anything else stored under the tag fails the cast.
            mToDo = (ToDoHostFragment) getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");

            if (mToDo == null){
                // Changes view wins over overdue, and overdue wins over the deep link. With no
                // flags set, the deep link branch still runs, with an empty task id and instant.
                if (showToDoChanges) {
                    mToDo = ToDoHostFragment.newInstance(getPatientContext(), ToDoHostFragment.TodoTabs.TODO_CHANGES_ACTIVITY);

                } else if (overdue) {

                    mToDo = ToDoHostFragment.newOverdueInstance(getPatientContext());

                } else {

                    mToDo = ToDoHostFragment.newDeepLinkInstance(getPatientContext(), ToDoHostFragment.TodoTabs.TODO_ACTIVITY, taskId, taskInstant, false);

                }
            }

            // Inside this branch mToDo is never null, since it was either found or created. The
            // check stops a found fragment from being added twice.
            if (!mToDo.isAdded()) {
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.wp_component_frame, mToDo, "ToDo.tasks.ToDoHostFragment")
                        .commit();
            }
        }

        // The theme is left unchanged when there is no patient context or no organization.
        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            ToDoThemeUtil.applyTheme(getContext(), getPatientContext().getOrganization().getTheme());
        }
    }


    /**
     * Creates an instance that deep links to a To-Do task
     *
     * @param patientContext The patient's context for this instance
     * @param taskId         The task id required by the ToDo
     * @param taskInstant    The Scheduled Instance embedded in the task.
     * @return A new instance of this fragment
     */

    public static Fragment newDeepLinkInstance(PatientContext patientContext, String taskId, String taskInstant) {
        return newInstance(
                patientContext,
                false,
                taskId,
                taskInstant,
                false);
    }

    /**
     * Creates an instance which may show the To-Do changes
     *
     * @param patientContext The patient context
     * @param toShowLog      Whether to show the To-Do changes
     * @return A new instance of this fragment
     */
    public static Fragment newInstanceForChanges(PatientContext patientContext, boolean toShowLog) {
        return newInstance(
                patientContext,
                toShowLog,
                "",
                "",
                false);
    }

    /**
     * Creates an instance that shows the overdue To-Do tasks
     *
     * @param patientContext The patient context
     * @return A new instance of this fragment
     */

    public static Fragment newOverdueInstance(PatientContext patientContext) {

        return newInstance(
                patientContext,
                false,
                "",
                "",
                true);
    }
}
