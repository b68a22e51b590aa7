/*
 * Shows where to arrive, from an UpcomingArrivalViewModel's text, in one label; a null or
 * different section view model hides the view.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.UpcomingArrivalViewModel;

/**
 * The patient arriving by themselves: where to arrive.
 */
public class UpcomingAppointmentArrivalView extends LinearLayout implements WhileYouWaitSectionBindable {
    private final TextView arrivalLabel;

    public UpcomingAppointmentArrivalView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16 dp in pixels, rounded once; e.g. 24 px at the sides and 12 px above and below at
        // density 1.5.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        arrivalLabel = new TextView(context);
        addView(arrivalLabel);
    }

    @Override
    public void setViewModel(@Nullable BaseSectionViewModel vm) {
        if (!(vm instanceof UpcomingArrivalViewModel)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        UpcomingArrivalViewModel viewModel = (UpcomingArrivalViewModel) vm;
        // The text is resolved with the view's Context on each bind; null or empty text hides the
        // label while the view keeps its padding.
        show(arrivalLabel, viewModel.getText(getContext()));
    }

    private static void show(TextView label, String text) {
        label.setText(text);
        label.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
