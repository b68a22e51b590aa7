/*
 * Shows the procedures text of a CaseViewModel in a single label, and hides itself for any other
 * or null section view model.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.CaseViewModel;

/**
 * The surgical cases: their procedures.
 */
public class CaseSectionView extends LinearLayout implements WhileYouWaitSectionBindable {
    private final TextView proceduresLabel;

    public CaseSectionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Rounded 16 dp; when rounding gives 21 px (density 1.3), integer halving leaves 10 px top
        // and bottom.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        proceduresLabel = new TextView(context);
        addView(proceduresLabel);
    }

    @Override
    public void setViewModel(@Nullable BaseSectionViewModel vm) {
        if (!(vm instanceof CaseViewModel)) {
            setVisibility(GONE);
            return;
        }
        // Restores visibility that an earlier bind with a non-matching view model may have set to
        // GONE.
        setVisibility(VISIBLE);
        CaseViewModel viewModel = (CaseViewModel) vm;
        show(proceduresLabel, viewModel.getProceduresText());
    }

    /**
     * Null or empty procedures text hides only the label, leaving the padded section visible.
     */
    private static void show(TextView label, String text) {
        label.setText(text);
        label.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
