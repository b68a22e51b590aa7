/*
 * A fragment that shows the patient's goals as a scrolling list built in code. The goals travel in
 * the fragment's arguments as a parcelable list. Each goal adds two text views, its name and then
 * its description.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.clinical.Goal;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the patient's goals: each goal's name and description.
 */
public class GoalsFragment extends Fragment {
    private static final String KEY_GOALS = "GoalsFragment.goals";

    /**
     * Wraps the list in an ArrayList because Bundle.putParcelableArrayList needs one. Use this
     * factory, because onCreateView calls requireArguments, which throws when no arguments are
     * set.
     */
    public static GoalsFragment newInstance(List<Goal> goals) {
        GoalsFragment fragment = new GoalsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_GOALS, new ArrayList<>(goals));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // A missing argument list gives null, and the view then stays empty instead of failing.
        List<Goal> goals = requireArguments().getParcelableArrayList(KEY_GOALS);
        if (goals != null) {
            for (Goal goal : goals) {
                TextView name = new TextView(context);
                name.setText(goal.getName());
                list.addView(name);
                TextView description = new TextView(context);
                description.setText(goal.getDescription());
                list.addView(description);
            }
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        return scrollView;
    }
}
