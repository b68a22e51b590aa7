/*
 * Stacks detail items vertically, each filling the width, with the divider drawable drawn between
 * neighbours but not before the first or after the last.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import epic.mychart.android.library.R;

/**
 * A vertical list of detail items separated by dividers.
 */
public class TestResultDetailMultipleItemContainerView extends LinearLayout
{
    public TestResultDetailMultipleItemContainerView(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        setDividerDrawable(context.getDrawable(R.drawable.wp_list_divider));
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }

    public void addItem(View item)
    {
        addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Behaves exactly as addItem.
     */
    public void addItemView(View item)
    {
        addItem(item);
    }
}
