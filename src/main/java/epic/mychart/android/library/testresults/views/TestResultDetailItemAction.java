/*
 * A row holding a single send-message button; the owning screen decides what a click does through
 * setOnActionClickListener.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.widget.Button;

import epic.mychart.android.library.R;

/**
 * The button offering to send a message about the test result.
 */
public class TestResultDetailItemAction extends TestResultDetailItemRow
{
    private final Button actionButton;

    public TestResultDetailItemAction(Context context)
    {
        super(context);
        actionButton = new Button(context);
        actionButton.setText(R.string.wp_testdetail_send_message);
        addVerticalView(actionButton);
    }

    /**
     * Replaces any listener set before; until one is set, tapping the button triggers no action of
     * this row.
     */
    public void setOnActionClickListener(OnClickListener listener)
    {
        actionButton.setOnClickListener(listener);
    }
}
