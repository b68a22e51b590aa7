/*
 * Binds a component's display value, name and range into the row and marks abnormal components by
 * turning the title red.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestComponent;

/**
 * A test component shown as text: name, value and normal range.
 */
public class TestResultDetailItemPlainComponent extends TestResultDetailItemRow
{
    public TestResultDetailItemPlainComponent(Context context)
    {
        super(context);
    }

    public void bind(TestComponent component)
    {
        bindContent(component.getDisplayValue(), false, component.getName(), component.getRange());
        if (component.isAbnormal())
        {
            // Relies on the row's first child being a ViewGroup whose first child is the title
            // TextView, as laid out by bindContent; any other layout breaks this cast.
            TextView title = (TextView) ((android.view.ViewGroup) getChildAt(0)).getChildAt(0);
            title.setTextColor(Color.RED);
        }
    }
}
