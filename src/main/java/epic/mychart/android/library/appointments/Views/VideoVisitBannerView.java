/*
 * Shows the start video button for a VideoVisitViewModel, reading its StartVideoButtonViewModel's
 * visibility, title and style once per bind and routing taps back to the visit view model; any
 * other or null section view model hides the banner.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.StartVideoButtonViewModel;
import epic.mychart.android.library.appointments.ViewModels.VideoVisitViewModel;

/**
 * The video visit banner: the start video button, as its {@link StartVideoButtonViewModel} says.
 */
public class VideoVisitBannerView extends LinearLayout implements WhileYouWaitSectionBindable {
    private final Button startVideoButton;

    public VideoVisitBannerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        startVideoButton = new Button(context);
        addView(startVideoButton);
    }

    @Override
    public void setViewModel(@Nullable BaseSectionViewModel vm) {
        if (!(vm instanceof VideoVisitViewModel)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        VideoVisitViewModel viewModel = (VideoVisitViewModel) vm;
        StartVideoButtonViewModel button = viewModel.startVideoButton;
        // Only a value equal to Boolean.TRUE shows the button; a null value hides it.
        startVideoButton.setVisibility(Boolean.TRUE.equals(button.getVisible().getValue()) ? VISIBLE : GONE);
        // A null title gives empty text instead of being dereferenced.
        startVideoButton.setText(button.getTitle().getValue() == null ? "" : button.getTitle().getValue().getString(getContext()));
        // The button is enabled only for the AVAILABLE style; any other or null style leaves it
        // disabled.
        startVideoButton.setEnabled(button.getButtonStyle().getValue() == StartVideoButtonViewModel.ButtonStyle.AVAILABLE);
        // Rebinding replaces the listener, so taps reach only the latest view model.
        startVideoButton.setOnClickListener(v -> viewModel.onStartVideoClicked());
    }
}
