package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultDetailCallbacks;
import epic.mychart.android.library.testresults.views.TestResultDetailItemTestHeader;

/**
 * A section for viewing the test, organization, date reported
 * <p/>
 */
public class TestHeaderSection extends TestResultDetailSection<TestResultDetail> {

    /**
     * These fields are held only so they can be passed to the header view's bind call when the
     * content is created.
     */
    private IComponentHost componentHost;
    private FragmentActivity activity;
    private String sourceName;
    private PatientContext patientContext;

    /**
     * Creates a new TestHeader section
     * @param detail The detail that this object represents
     * @param listener The listener that handles on click events
     * @param componentHost Interface to bind components from the list item sections
     * @param activity Parent activity used for context
     * @param sourceName List item source name
     * @param patientContext Patient context for the list item
     */
    public TestHeaderSection(TestResultDetail detail, TestResultDetailCallbacks listener, IComponentHost componentHost, FragmentActivity activity, String sourceName, PatientContext patientContext) {
        super(detail, listener);
        this.componentHost = componentHost;
        this.activity = activity;
        this.sourceName = sourceName;
        this.patientContext = patientContext;
    }

    /**
     * A null title goes with hasHeader() returning false.
     */
    @Override
    public String getTitle(Context context) {
        // There is no title for the test header
        return null;
    }

    @Override
    protected View createContentView(Context context) {
        // The listener from the base class is given to the header view so its click events reach
        // the callbacks.
        TestResultDetailItemTestHeader headerView = new TestResultDetailItemTestHeader(context, getListener());
        headerView.bind(detail, componentHost, activity, sourceName, patientContext);
        return headerView;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    /**
     * Always shown, whatever the detail contains.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }
}
