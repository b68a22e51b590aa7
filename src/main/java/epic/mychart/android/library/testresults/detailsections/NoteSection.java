package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultDetailCallbacks;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

/**
 * A section for viewing a note
 * <p/>
 */
public class NoteSection extends TestResultDetailSection<TestResultDetail> {

    /**
     * Creates a new Note section
     * @param detail The details that this object represents
     * @param listener The listener that handles on click events
     */
    public NoteSection(TestResultDetail detail, TestResultDetailCallbacks listener) {
        super(detail, listener);
    }

    @Override
    protected View createContentView(Context context) {
        // The note is shown as a single plain-text row.
        TestResultDetailItemRow itemView = new TestResultDetailItemRow(context);
        itemView.addPlainText(detail.getNote());
        return itemView;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_notetitle);
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    /**
     * Unlike the impression and narrative sections, a note is not hidden by a component
     * configuration. Only an empty note hides it.
     */
    @Override
    public boolean isAvailable() {
        return !StringUtils.isNullOrEmpty(detail.getNote());
    }
}
