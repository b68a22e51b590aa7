package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

/**
 * A section for viewing when no information is shown
 * <p/>
 */
public class NoInformationSection extends TestResultDetailSection<Integer> {
    /**
     * Creates a new No Information section
     * @param detail 0 means no sections are showing
     */
    public NoInformationSection(Integer detail) {
        // The detail is a count of sections being shown, and 0 means no other section is showing.
        super(detail);
    }

    @Override
    protected View createContentView(Context context) {
        TextView contentView = new TextView(context);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        contentView.setTextAppearance(context, R.style.WP_Text_Subhead_Secondary);
        contentView.setText(context.getText(R.string.wp_testdetail_no_information));
        // Made focusable and important for accessibility so screen readers can reach the message
        // even though it is not clickable.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        return contentView;
    }

    @Override
    public String getTitle(Context context) {
        // There is no title for this kind of section
        return null;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    /**
     * Shown only when the count is exactly 0. The detail is an Integer, so a null detail throws
     * when it is unboxed.
     */
    @Override
    public boolean isAvailable() {
        return detail == 0;
    }
}
