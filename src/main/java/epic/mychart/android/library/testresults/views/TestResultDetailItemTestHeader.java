/*
 * Shows the test result's date, name and source as one row at the top of the detail screen.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultDetailCallbacks;

/**
 * The top of a test result's detail: its name, date and where it came from.
 */
public class TestResultDetailItemTestHeader extends TestResultDetailItemRow
{
    public TestResultDetailItemTestHeader(Context context, @Nullable TestResultDetailCallbacks listener)
    {
        super(context);
    }

    /**
     * Hands the date, the name and the source name to bindContent in the same order the component
     * rows use for value, name and range.
     */
    public void bind(TestResultDetail detail, IComponentHost componentHost, FragmentActivity activity, String sourceName, PatientContext patientContext)
    {
        bindContent(detail.getDate(), false, detail.getName(), sourceName);
    }
}
