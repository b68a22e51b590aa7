/*
 * Draws a banner section as a vertical stack of a title, a subtitle and a button, all built in
 * code. Binding a view model clears earlier bindings, subscribes to the banner's change event,
 * routes button clicks back to the view model, and then renders once. Each later change event
 * re-renders every field from the view model.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.appointments.ViewModels.BannerViewModel;
import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * A banner above the appointment details: a title, a subtitle and a button.
 */
public class BannerView extends LinearLayout implements WhileYouWaitSectionBindable {
    private final TextView titleLabel;
    private final TextView subtitleLabel;
    private final Button button;

    public BannerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Converts 16 density-independent pixels to pixels, e.g. 16 × 2.0 = 32 px on a density-2
        // screen.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        titleLabel = new TextView(context);
        titleLabel.setTextSize(18);
        subtitleLabel = new TextView(context);
        button = new Button(context);
        addView(titleLabel);
        addView(subtitleLabel);
        addView(button);
    }

    @Override
    public void setViewModel(@Nullable BaseSectionViewModel vm) {
        // Cleared first so that a rebound view stops reacting to the previous view model's events.
        PEBindingManager.removeBindings(this);
        // A null or non-banner view model hides the whole view.
        if (!(vm instanceof BannerViewModel)) {
            setVisibility(GONE);
            return;
        }
        BannerViewModel banner = (BannerViewModel) vm;
        // The handler receives the bound view as a parameter and re-renders it from the changed
        // banner.
        banner.bannerChanged.bindEvent(this, (view, changed) -> view.update(changed));
        button.setOnClickListener(v -> banner.onBannerClicked());
        update(banner);
    }

    private void update(BannerViewModel banner) {
        setVisibility(banner.isDisplayed() ? VISIBLE : GONE);
        titleLabel.setText(textOf(banner.getTitle()));
        subtitleLabel.setText(textOf(banner.getSubtitle()));
        button.setText(textOf(banner.getButtonText()));
        // No button text hides the button, and the button's colors are applied only when it shows.
        button.setVisibility(banner.getButtonText() == null ? GONE : VISIBLE);
        if (banner.getButtonText() != null) {
            button.setBackgroundColor(banner.getButtonColor());
            button.setTextColor(banner.getButtonTextColor());
        }
    }

    private String textOf(DisplayText text) {
        // Null text renders as an empty string.
        return text == null ? "" : text.getString(getContext());
    }
}
