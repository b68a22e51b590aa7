package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultDetailCallbacks;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

/**
 * A section for viewing more information about a detail
 * <p/>
 */
public class MoreInfoSection extends TestResultDetailSection<TestResultDetail> {

    /**
     * Creates a new More Info section
     * @param detail The details that this object represents
     * @param listener The listener that handles on click events
     */
    public MoreInfoSection(TestResultDetail detail, TestResultDetailCallbacks listener) {
        super(detail, listener);
    }

    /**
     * Builds a horizontal row with a black-tinted info icon and then the more-info text, using the
     * theme's warning background.
     */
    @Override
    protected View createContentView(Context context) {
        IPETheme theme = ContextProvider.getCurrentTheme();

        TestResultDetailItemRow itemView = new TestResultDetailItemRow(context);

        ImageView imageView = new ImageView(context);
        // These padding values are raw pixels, not dp.
        imageView.setPadding(8, 0, 8, 0);
        imageView.setImageResource(R.drawable.wp_icon_more_info);
        imageView.setColorFilter(Color.BLACK);
        itemView.addHorizontalView(imageView);

        itemView.addPlainText(detail.getMoreInfo());
        // Takes the warning background color from the current theme, so it follows the active
        // branding.
        itemView.getChildAt(0).setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        itemView.setHorizontalOrientation();

        return itemView;
    }

    /**
     * A null title goes with hasHeader() returning false.
     */
    @Override
    public String getTitle(Context context) {
        // There is no title for the more info section
        return null;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    /**
     * Shown only when the more-info text is non-empty.
     */
    @Override
    public boolean isAvailable() {
        return !StringUtils.isNullOrEmpty(detail.getMoreInfo());
    }
}
