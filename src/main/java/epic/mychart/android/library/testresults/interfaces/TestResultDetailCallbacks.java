package epic.mychart.android.library.testresults.interfaces;

import epic.mychart.android.library.testresults.TestScan;

/**
 * Actions the test result detail sections report back to their screen.
 */
public interface TestResultDetailCallbacks
{
    void onScanSelected(TestScan scan);

    void onRetryRequested();

    void onDetailDismissed();
}
