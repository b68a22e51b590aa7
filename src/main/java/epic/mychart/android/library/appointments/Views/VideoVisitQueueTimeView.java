package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;

/**
 * The video visit queue time section. Only named by the section list so far: it lays out nothing of its own.
 */
public class VideoVisitQueueTimeView extends LinearLayout implements WhileYouWaitSectionBindable {
    public VideoVisitQueueTimeView(Context context) {
        super(context);
    }

    @Override
    public void setViewModel(@Nullable BaseSectionViewModel vm) {
        // nothing of its own to show
    }
}
