/*
 * Shows one status line for a cancelled appointment, taken from a CancelledIndicatorViewModel with
 * the current Context; a null or different section view model hides the view.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.CancelledIndicatorViewModel;

/**
 * The cancelled appointment indicator: the appointment's status.
 */
public class CancelledIndicatorView extends LinearLayout implements WhileYouWaitSectionBindable {
    private final TextView statusLabel;

    public CancelledIndicatorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16 dp in pixels, rounded; at density 1.5 that is 24 px left and right and 12 px top and
        // bottom.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        statusLabel = new TextView(context);
        statusLabel.setTextSize(16);
        addView(statusLabel);
    }

    @Override
    public void setViewModel(@Nullable BaseSectionViewModel vm) {
        // instanceof is also false for null, so an unbound section is hidden rather than shown
        // empty.
        if (!(vm instanceof CancelledIndicatorViewModel)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        CancelledIndicatorViewModel viewModel = (CancelledIndicatorViewModel) vm;
        show(statusLabel, viewModel.getText(getContext()));
    }

    /**
     * Empty or null status text hides the label while the view itself stays visible.
     */
    private static void show(TextView label, String text) {
        label.setText(text);
        label.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
