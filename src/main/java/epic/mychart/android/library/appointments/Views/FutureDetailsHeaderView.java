/*
 * Shows the details screen's title in large 22 sp text from a FutureDetailsHeaderViewModel, and
 * hides itself for any other or null section view model.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailsHeaderViewModel;

/**
 * The header at the top of the details screen: the visit's title.
 */
public class FutureDetailsHeaderView extends LinearLayout implements WhileYouWaitSectionBindable {
    private final TextView titleLabel;

    public FutureDetailsHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16 dp horizontal and 8 dp vertical padding, rounded once so that both values come from
        // the same pixel count.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        titleLabel = new TextView(context);
        titleLabel.setTextSize(22);
        addView(titleLabel);
    }

    @Override
    public void setViewModel(@Nullable BaseSectionViewModel vm) {
        if (!(vm instanceof FutureDetailsHeaderViewModel)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        FutureDetailsHeaderViewModel viewModel = (FutureDetailsHeaderViewModel) vm;
        // The title is resolved with the view's Context on each bind; an empty or null result
        // hides the label but not the header.
        show(titleLabel, viewModel.getTitle(getContext()));
    }

    private static void show(TextView label, String text) {
        label.setText(text);
        label.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
