/*
 * Shows the time the patient joined the video visit queue, from a VideoVisitQueueViewModel's text,
 * in one label; a null or different section view model hides the view.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.VideoVisitQueueViewModel;

/**
 * The time the patient joined the video visit queue.
 */
public class VideoVisitQueueTimeView extends LinearLayout implements WhileYouWaitSectionBindable {
    private final TextView queueLabel;

    public VideoVisitQueueTimeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Rounded 16 dp, e.g. 48 px at the sides and 24 px top and bottom at density 3.0.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        queueLabel = new TextView(context);
        addView(queueLabel);
    }

    @Override
    public void setViewModel(@Nullable BaseSectionViewModel vm) {
        if (!(vm instanceof VideoVisitQueueViewModel)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        VideoVisitQueueViewModel viewModel = (VideoVisitQueueViewModel) vm;
        // The text is resolved with the view's Context; null or empty text hides the label, not
        // the view.
        show(queueLabel, viewModel.getText(getContext()));
    }

    private static void show(TextView label, String text) {
        label.setText(text);
        label.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
