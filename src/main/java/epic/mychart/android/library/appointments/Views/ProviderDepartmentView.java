/*
 * Shows the provider and department names from a ProviderDepartmentViewModel in two labels,
 * provider first in 16 sp; any other or null section view model hides the view.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.ProviderDepartmentViewModel;

/**
 * The provider and department of the appointment.
 */
public class ProviderDepartmentView extends LinearLayout implements WhileYouWaitSectionBindable {
    private final TextView providerLabel;
    private final TextView departmentLabel;

    public ProviderDepartmentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        // Padding from 16 dp, e.g. 24 px at the sides and 12 px top and bottom at density 1.5.
        setPadding(padding, padding / 2, padding, padding / 2);
        providerLabel = new TextView(context);
        providerLabel.setTextSize(16);
        addView(providerLabel);
        departmentLabel = new TextView(context);
        addView(departmentLabel);
    }

    @Override
    public void setViewModel(@Nullable BaseSectionViewModel vm) {
        if (!(vm instanceof ProviderDepartmentViewModel)) {
            setVisibility(GONE);
            return;
        }
        // Restores visibility that an earlier non-matching bind may have removed.
        setVisibility(VISIBLE);
        ProviderDepartmentViewModel viewModel = (ProviderDepartmentViewModel) vm;
        // The names need no Context; each label hides itself when its name is null or empty, so a
        // missing department leaves only the provider line.
        show(providerLabel, viewModel.getProviderName());
        show(departmentLabel, viewModel.getDepartmentName());
    }

    private static void show(TextView label, String text) {
        label.setText(text);
        label.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
