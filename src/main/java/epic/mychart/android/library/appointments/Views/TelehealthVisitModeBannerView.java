/*
 * Shows a VisitModeViewModel's text in one banner label, resolving it with the view's Context; a
 * null or different section view model hides the banner.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.VisitModeViewModel;

/**
 * The telehealth visit mode banner: how the visit takes place.
 */
public class TelehealthVisitModeBannerView extends LinearLayout implements WhileYouWaitSectionBindable {
    private final TextView modeLabel;

    public TelehealthVisitModeBannerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16 dp to pixels, rounded; 32 px at the sides and 16 px top and bottom at density 2.0.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        modeLabel = new TextView(context);
        addView(modeLabel);
    }

    @Override
    public void setViewModel(@Nullable BaseSectionViewModel vm) {
        // Also catches null, since instanceof is false for it.
        if (!(vm instanceof VisitModeViewModel)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        VisitModeViewModel viewModel = (VisitModeViewModel) vm;
        show(modeLabel, viewModel.getText(getContext()));
    }

    /**
     * Empty or null mode text hides just the label, not the banner's padding.
     */
    private static void show(TextView label, String text) {
        label.setText(text);
        label.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
