/*
 * Shows a hospital stay's title and discharge text from an InpatientViewModel in two stacked
 * labels; any other or null section view model hides the view.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.InpatientViewModel;

/**
 * The details of a hospital stay: its title and discharge.
 */
public class InpatientDetailsView extends LinearLayout implements WhileYouWaitSectionBindable {
    private final TextView titleLabel;
    private final TextView dischargeLabel;

    public InpatientDetailsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16 dp rounded to pixels, e.g. 48 px at the sides and 24 px top and bottom at density
        // 3.0.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        titleLabel = new TextView(context);
        // 16 sp makes the title stand out from the discharge line.
        titleLabel.setTextSize(16);
        addView(titleLabel);
        dischargeLabel = new TextView(context);
        addView(dischargeLabel);
    }

    @Override
    public void setViewModel(@Nullable BaseSectionViewModel vm) {
        if (!(vm instanceof InpatientViewModel)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        InpatientViewModel viewModel = (InpatientViewModel) vm;
        // Each label is hidden on its own when its text is null or empty, so a stay without
        // discharge text shows only the title.
        show(titleLabel, viewModel.getTitle(getContext()));
        show(dischargeLabel, viewModel.getDischargeText(getContext()));
    }

    private static void show(TextView label, String text) {
        label.setText(text);
        label.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
