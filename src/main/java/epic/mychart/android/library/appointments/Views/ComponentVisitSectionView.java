/*
 * Lists component appointments as one text row per string from a ComponentVisitViewModel, and
 * rebuilds its children on every bind.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.ComponentVisitViewModel;

/**
 * The component appointments under the parent appointment: each one's visit type and time.
 */
public class ComponentVisitSectionView extends LinearLayout implements WhileYouWaitSectionBindable {
    public ComponentVisitSectionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
    }

    @Override
    public void setViewModel(@Nullable BaseSectionViewModel vm) {
        // Clears the previous bind's rows before the type check, so a later non-matching or null
        // view model also leaves no old rows behind.
        removeAllViews();
        if (!(vm instanceof ComponentVisitViewModel)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // A fresh TextView is made for each string; an empty list leaves the section visible with
        // only its padding.
        for (String text : ((ComponentVisitViewModel) vm).getComponentTexts(getContext())) {
            TextView componentLabel = new TextView(getContext());
            componentLabel.setText(text);
            addView(componentLabel);
        }
    }
}
