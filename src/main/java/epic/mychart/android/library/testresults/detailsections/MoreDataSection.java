package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultDetailCallbacks;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

/**
 * A section for viewing more data
 * <p/>
 */
public class MoreDataSection extends TestResultDetailSection<TestResultDetail> {

    /**
     * Creates a new MoreData section
     * @param detail The details that this object represents
     * @param listener The listener that handles on click events
     */
    public MoreDataSection(TestResultDetail detail, TestResultDetailCallbacks listener) {
        super(detail, listener);
    }

    @Override
    protected View createContentView(Context context) {
        // The body is a fixed resource string, not data taken from the detail.
        TestResultDetailItemRow itemView = new TestResultDetailItemRow(context);
        itemView.addPlainText(context.getString(R.string.wp_testdetail_moredata));
        return itemView;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_moredatatitle);
    }

    /**
     * With the negations expanded, this is shown when there is more data and no transcriptions, or
     * there are imaging scans, or scanned documents are flagged but the scan list is null or
     * empty. A non-empty scan list is shown by the images section instead.
     */
    @Override
    public boolean isAvailable() {
        // Shown when there is more data without transcriptions, when there are imaging scans,
        // or when scanned documents are expected but none were loaded
        return (detail.hasMoreData() && !detail.hasTranscriptions()
                || !(!detail.hasImagingScans()
                && (!detail.hasScannedDocuments() || (detail.getScanList() != null && !detail.getScanList().getItems().isEmpty()))));
    }

    @Override
    public boolean hasHeader() {
        return true;
    }
}
