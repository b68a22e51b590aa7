package epic.mychart.android.library.testresults.views;

import android.content.Context;

/**
 * Shows the status of a test result (for example "Final").
 */
public class TestResultDetailItemStatus extends TestResultDetailItemRow
{
    public TestResultDetailItemStatus(Context context)
    {
        super(context);
    }

    public void setStatusText(String status)
    {
        addPlainText(status);
    }
}
