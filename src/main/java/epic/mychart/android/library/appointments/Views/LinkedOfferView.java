/*
 * Shows the text of a WaitListOfferViewModel, resolved with the view's Context, in one label; a
 * null or different section view model hides the view.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListOfferViewModel;

/**
 * The linked wait list offer: the patient may join the wait list for an earlier time.
 */
public class LinkedOfferView extends LinearLayout implements WhileYouWaitSectionBindable {
    private final TextView offerLabel;

    public LinkedOfferView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16 dp converted and rounded; half of it pads the top and bottom, e.g. 32 and 16 px at
        // density 2.0.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        offerLabel = new TextView(context);
        addView(offerLabel);
    }

    @Override
    public void setViewModel(@Nullable BaseSectionViewModel vm) {
        if (!(vm instanceof WaitListOfferViewModel)) {
            setVisibility(GONE);
            return;
        }
        // Undoes a GONE left by an earlier non-matching bind.
        setVisibility(VISIBLE);
        WaitListOfferViewModel viewModel = (WaitListOfferViewModel) vm;
        show(offerLabel, viewModel.getText(getContext()));
    }

    /**
     * Null or empty offer text hides the label, though the padded view stays visible.
     */
    private static void show(TextView label, String text) {
        label.setText(text);
        label.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
