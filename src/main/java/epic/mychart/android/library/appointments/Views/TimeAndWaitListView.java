/*
 * Shows an appointment's time, length and wait list status from a TimeAndWaitListViewModel as
 * three stacked labels, time first in 16 sp; any other or null section view model hides the view.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.TimeAndWaitListViewModel;

/**
 * The time of the appointment, its length and its wait list status.
 */
public class TimeAndWaitListView extends LinearLayout implements WhileYouWaitSectionBindable {
    private final TextView timeLabel;
    private final TextView durationLabel;
    private final TextView waitListLabel;

    public TimeAndWaitListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16 dp rounded; e.g. 21 px at density 1.3, whose integer half gives 10 px top and bottom.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        timeLabel = new TextView(context);
        timeLabel.setTextSize(16);
        addView(timeLabel);
        durationLabel = new TextView(context);
        addView(durationLabel);
        waitListLabel = new TextView(context);
        addView(waitListLabel);
    }

    @Override
    public void setViewModel(@Nullable BaseSectionViewModel vm) {
        if (!(vm instanceof TimeAndWaitListViewModel)) {
            setVisibility(GONE);
            return;
        }
        // The section stays visible even when all three texts are empty, leaving only its padding.
        setVisibility(VISIBLE);
        TimeAndWaitListViewModel viewModel = (TimeAndWaitListViewModel) vm;
        // Each text is resolved with the Context and each label is hidden on its own, so an
        // appointment with no wait list status shows only its time and length.
        show(timeLabel, viewModel.getTimeText(getContext()));
        show(durationLabel, viewModel.getDurationText(getContext()));
        show(waitListLabel, viewModel.getWaitListText(getContext()));
    }

    private static void show(TextView label, String text) {
        label.setText(text);
        label.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
