package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultDetailCallbacks;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

/**
 * A class that represents the narrative impression section of the test result detail.
 */
public class TestResultNarrativeSection extends TestResultDetailSection<TestResultDetail> {
    /**
     * Constructor for this class
     *
     * @param section The test result detail to represent
     * @param listener The {@link TestResultDetailCallbacks} to notify when interaction happens
     */
    public TestResultNarrativeSection(TestResultDetail section, TestResultDetailCallbacks listener) {
        super(section, listener);
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_htmlnarrativeimpressiontitle);
    }

    @Override
    protected View createContentView(Context context) {
        // The narrative is the whole content, shown as a single row.
        TestResultDetailItemRow htmlRow = new TestResultDetailItemRow(context);
        htmlRow.addText(this.detail.getNarrative(), true);
        return htmlRow;
    }

    @Override
    public boolean isAvailable() {
        // A null or blank narrative hides the section, so callers that check this first never
        // build an empty row.
        return !StringUtils.isNullOrWhiteSpace(this.detail.getNarrative());
    }
}
