/*
 * A text view that shows a section header's title. It is built from layout XML through the
 * two-argument constructor, and then given its content through setViewModel.
 */
package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;

/**
 * Shows a {@link SectionHeaderViewModel}'s title above a section.
 */
public class SectionHeaderView extends AppCompatTextView {
    public SectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewModel(SectionHeaderViewModel viewModel) {
        // The view model must be non-null. Calling this again replaces the text shown.
        setText(viewModel.getTitle());
    }
}
