/*
 * Base row for appointment details: a vertical title and detail pair whose text and tap action
 * come from the bound DetailItemViewModel. Both setViewModel overloads funnel into bind, which
 * unbinds the old model, fills the labels, and sets or clears the click listener. Subclasses can
 * override onUnbind to release whatever they tied to the previous model.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.appointments.ViewModels.DetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;

/**
 * A row of the appointment details showing its view model's title and detail; tapping selects it.
 */
public class FutureDetailItemView extends LinearLayout implements DetailItemView {
    private final TextView titleLabel;
    private final TextView detailLabel;
    /**
     * The model currently shown; it is null before the first bind and after binding null.
     */
    private DetailItemViewModel boundViewModel;

    public FutureDetailItemView(Context context) {
        this(context, null);
    }

    public FutureDetailItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FutureDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // 12 dp on every side, e.g. 24 px at density 2.0.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        titleLabel = new TextView(context);
        titleLabel.setTextSize(16);
        detailLabel = new TextView(context);
        addView(titleLabel);
        addView(detailLabel);
    }

    /**
     * The view stops showing its current view model.
     */
    protected void onUnbind() {
        boundViewModel = null;
    }

    public void setViewModel(FutureDetailItemViewModel vm) {
        bind(vm);
    }

    @Override
    public void setViewModel(DetailItemViewModel viewModel) {
        bind(viewModel);
    }

    private void bind(DetailItemViewModel viewModel) {
        // onUnbind runs only when something was bound, and before the field takes the new model;
        // rebinding the same model still unbinds it first.
        if (boundViewModel != null) {
            onUnbind();
        }
        boundViewModel = viewModel;
        titleLabel.setText(viewModel == null ? "" : viewModel.getTitle(getContext()));
        String detail = viewModel == null ? "" : viewModel.getDetail(getContext());
        detailLabel.setText(detail);
        detailLabel.setVisibility(detail == null || detail.isEmpty() ? GONE : VISIBLE);
        // A tap calls select on the model captured at bind time; a null or unselectable model
        // clears the listener, so taps do nothing.
        setOnClickListener(viewModel != null && viewModel.isSelectable() ? v -> viewModel.select() : null);
    }
}
