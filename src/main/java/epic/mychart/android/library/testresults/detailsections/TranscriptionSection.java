/*
 * Shows each transcription of a test result as its own row inside a multi-item container, under a
 * localized title. The section is available whenever the detail reports transcriptions.
 * createContentView then reads the transcription list directly, so that list must be present
 * whenever hasTranscriptions returns true.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.TestTranscription;
import epic.mychart.android.library.testresults.interfaces.TestResultDetailCallbacks;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.testresults.views.TestResultDetailMultipleItemContainerView;

/**
 * A section for viewing a transcriptions
 * <p/>
 */
public class TranscriptionSection extends TestResultDetailSection<TestResultDetail> {

    /**
     * Creates a new Transcription section
     * @param detail The details that this object represents
     * @param listener The listener that handles on click events
     */
    public TranscriptionSection(TestResultDetail detail, TestResultDetailCallbacks listener) {
        super(detail, listener);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailMultipleItemContainerView containerView = new TestResultDetailMultipleItemContainerView(context);
        // Transcriptions with null or empty text are skipped, so the container can hold fewer rows
        // than the list has items, or none at all.
        for (TestTranscription transcription : detail.getTranscriptionList().getItems()) {
            String transcriptionText = transcription.getText();
            if (StringUtils.isNullOrEmpty(transcriptionText)) {
                continue;
            }

            TestResultDetailItemRow itemView = new TestResultDetailItemRow(context);
            itemView.addText(transcriptionText, true);

            containerView.addItemView(itemView);
        }

        return containerView;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_transcriptionstitle);
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return detail.hasTranscriptions();
    }
}
