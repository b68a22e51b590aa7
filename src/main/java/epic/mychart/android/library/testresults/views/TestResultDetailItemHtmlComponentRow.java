package epic.mychart.android.library.testresults.views;

import android.content.Context;

/**
 * A header and HTML text shown under an HTML test component (its range or comment).
 */
public class TestResultDetailItemHtmlComponentRow extends TestResultDetailItemRow
{
    public TestResultDetailItemHtmlComponentRow(Context context)
    {
        super(context);
    }

    public void bindRow(String header, String html)
    {
        bindContent(html, true, header, null);
    }

    /**
     * @param isResultComment true when the comment is the result's own comment rather than the component's
     */
    public void bindContent(String header, String html, boolean isResultComment)
    {
        bindContent(html, true, header, null);
    }
}
