package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.views.TestResultDetailItemStatus;

/**
 * A section for handing test status
 * <p/>
 */
public class StatusSection extends TestResultDetailSection<TestResultDetail> {

    /**
     * Creates a new Status section
     * @param detail The details that this object represents
     */
    public StatusSection(TestResultDetail detail) {
        // Takes no listener because the status view has no click handling here.
        super(detail);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailItemStatus itemView = new TestResultDetailItemStatus(context);
        itemView.setStatusText(detail.getStatus());
        return itemView;
    }

    @Override
    public String getTitle(Context context) {
        // There is no title for the test status
        return null;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    /**
     * Shown only when the status text is non-empty, and it has no header or title.
     */
    @Override
    public boolean isAvailable() {
        return !StringUtils.isNullOrEmpty(detail.getStatus());
    }
}
