package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultDetailCallbacks;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

/**
 * A section for viewing an impression
 * <p/>
 */
public class ImpressionSection extends TestResultDetailSection<TestResultDetail> {

    /**
     * Creates a new Impression section
     * @param detail The details that this object represents
     * @param listener The listener that handles on click events
     */
    public ImpressionSection(TestResultDetail detail, TestResultDetailCallbacks listener) {
        super(detail, listener);
    }

    @Override
    protected View createContentView(Context context) {
        // The impression is shown as a single plain-text row under the section header.
        TestResultDetailItemRow itemView = new TestResultDetailItemRow(context);
        itemView.addPlainText(detail.getImpression());
        return itemView;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_impressiontitle);
    }

    /**
     * Hidden whenever the result has a component configuration, even if it also has an impression.
     * Otherwise it is shown only when the impression text is non-empty.
     */
    @Override
    public boolean isAvailable() {
        // Not shown when the result has a component configuration
        if (!StringUtils.isNullOrEmpty(detail.getComponentConfiguration())) {
            return false;
        }

        return !StringUtils.isNullOrEmpty(detail.getImpression());
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

}
