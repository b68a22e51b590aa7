/*
 * Builds the Get Ready section: a fixed title followed by one row per entry of a
 * GetReadyViewModel, where each entry's GetReadyItemType supplies the row's view class, created by
 * reflection. Rows are rebuilt on every bind, and the section hides itself when there are no
 * entries or the view model is not a GetReadyViewModel.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.GetReadyItemType;
import epic.mychart.android.library.appointments.ViewModels.GetReadyViewModel;

/**
 * The Get Ready section: a row for each of its items, each in the view its {@link GetReadyItemType} names.
 */
public class GetReadySectionView extends LinearLayout implements WhileYouWaitSectionBindable {
    private final LinearLayout itemContainer;

    public GetReadySectionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        TextView titleLabel = new TextView(context);
        titleLabel.setText(R.string.wp_future_appointment_get_ready_title);
        titleLabel.setTextSize(18);
        // Only the title is padded here; its bottom padding is 0, so the first row sits right
        // under it.
        titleLabel.setPadding(padding, padding / 2, padding, 0);
        addView(titleLabel);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(VERTICAL);
        addView(itemContainer);
    }

    private AppointmentItemView createItemView(@NonNull GetReadyItemType itemType) {
        try {
            // Needs a constructor taking exactly one Context; any failure to find or run it is
            // rethrown as an Error carrying the cause.
            return itemType.getItemViewClass().getDeclaredConstructor(Context.class).newInstance(getContext());
        } catch (Exception ex) {
            // A class assigned to the GetReadyItemType enum that cannot be instantiated.
            throw new Error("GetReadySectionView - item views must extend from View and include the constructor "
                    + "that accepts a single Context parameter.", ex);
        }
    }

    @Override
    public void setViewModel(@Nullable BaseSectionViewModel vm) {
        // Old rows are dropped before the type check, so a rebind, matching or not, never stacks
        // rows.
        itemContainer.removeAllViews();
        if (!(vm instanceof GetReadyViewModel)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        GetReadyViewModel getReady = (GetReadyViewModel) vm;
        for (GetReadyViewModel.Entry entry : getReady.getItems()) {
            AppointmentItemView itemView = createItemView(entry.type);
            itemView.setViewModel(entry.viewModel);
            // The cast requires each item view class to be a View.
            itemContainer.addView((View) itemView);
        }
        // An empty list hides the whole section, title included, even though the line above made
        // it visible.
        setVisibility(getReady.getItems().isEmpty() ? GONE : VISIBLE);
    }
}
