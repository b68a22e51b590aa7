package epic.mychart.android.library.testresults.views;

import android.content.Context;

import epic.mychart.android.library.testresults.TestComment;

/**
 * A comment that is read aloud to the patient; its text is shown and announced by accessibility services.
 */
public class TestResultDetailItemSpoken extends TestResultDetailItemRow
{
    public TestResultDetailItemSpoken(Context context)
    {
        super(context);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    public void bind(TestComment comment)
    {
        addPlainText(comment.getText());
        setContentDescription(comment.getText());
    }
}
