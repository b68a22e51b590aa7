/*
 * Lays out a single title TextView, styled as a callout header and flagged as an accessibility
 * heading so screen readers can jump to it; titles are set as plain strings or styled text,
 * optionally turned red.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.interfaces.TestResultDetailCallbacks;

/**
 * The title above a test result detail section; highlighted (red) for abnormal content.
 */
public class TestResultDetailSectionHeader extends LinearLayout
{
    private final TextView titleView;

    public TestResultDetailSectionHeader(Context context, @Nullable TestResultDetailCallbacks listener)
    {
        super(context);
        int padding = (int) context.getResources().getDimension(R.dimen.wp_general_margin);
        // Margin on top and on the sides only, so the section content sits directly under the
        // title.
        setPadding(padding, padding, padding, 0);
        titleView = new TextView(context);
        titleView.setTextAppearance(context, R.style.WP_Text_Callout_Header);
        titleView.setAccessibilityHeading(true);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title, boolean isHighlighted)
    {
        setSpannedTitle(title, isHighlighted);
    }

    /**
     * Takes a CharSequence so spans in the title are kept. Passing false does not reset the color,
     * so a header once highlighted stays red if it is reused.
     */
    public void setSpannedTitle(CharSequence title, boolean isHighlighted)
    {
        titleView.setText(title);
        if (isHighlighted)
        {
            titleView.setTextColor(Color.RED);
        }
    }
}
