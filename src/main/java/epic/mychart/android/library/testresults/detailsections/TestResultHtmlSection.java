/*
 * Renders one test component whose result is HTML as its own detail section. The section has a
 * header with the component's name and an optional range, then a card holding the HTML, an
 * optional range row and an optional comment row. The section is shown only when the HTML is
 * non-blank, and its header is highlighted when the component is abnormal. createHeader overrides
 * the base version so a non-blank range can follow the name in a second text style.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.testresults.TestComponent;
import epic.mychart.android.library.testresults.interfaces.TestResultDetailCallbacks;
import epic.mychart.android.library.testresults.views.TestResultDetailItemHtmlComponentRow;
import epic.mychart.android.library.testresults.views.TestResultDetailSectionHeader;

/**
 * A class that represents the html section of the {@link TestComponent}.
 */
public class TestResultHtmlSection extends TestResultDetailSection<TestComponent> {
    /**
     * Constructor for this class
     *
     * @param section The component section to represent
     * @param listener The {@link TestResultDetailCallbacks} to notify when interaction happens
     */
    public TestResultHtmlSection(TestComponent section, TestResultDetailCallbacks listener) {
        super(section, listener);
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    @Override
    public boolean isHighlighted() {
        return detail.isAbnormal();
    }

    @Override
    public TestResultDetailSectionHeader createHeader(Context context) {
        TestResultDetailSectionHeader detailSectionHeader = new TestResultDetailSectionHeader(context, getListener());
        String title = getTitle(context);
        String range = detail.getRange();
        // With no range, the header falls back to the plain name, as in the base createHeader.
        if (StringUtils.isNullOrWhiteSpace(range)) {
            detailSectionHeader.setTitle(title, isHighlighted());
        }
        else {

            // The name and range are joined with one space, and that space falls inside the footer
            // span.
            String textToShow =  title + " " + range;

            SpannableStringBuilder sb = new SpannableStringBuilder(textToShow);
            TextAppearanceSpan headerSpan = new TextAppearanceSpan(context, R.style.WP_Text_Callout_Header);
            TextAppearanceSpan footerSpan = new TextAppearanceSpan(context, R.style.WP_Text_Subhead_Secondary);
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(ContextProvider.getCurrentTheme().getBrandedColor(context, IPETheme.BrandedColor.HEADER_TEXT_COLOR));

            // The spans split the text at the name's length. For the name "Glucose" and the range
            // "70-99", textToShow is "Glucose 70-99" (13 chars). The header style and branded
            // color cover 0 to 7, and the secondary style covers 7 to 13.
            sb.setSpan(headerSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(foregroundSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(footerSpan, title.length(), textToShow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            detailSectionHeader.setSpannedTitle(sb, isHighlighted());
        }
        return detailSectionHeader;
    }

    @Override
    public String getTitle(Context context) {
        return detail.getName();
    }

    @Override
    protected View createContentView(Context context) {
        LinearLayout contentContainer = createDividedLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The web view is added first, so it is always the top row, with middle dividers
        // separating it from any range or comment row.
        InlineWebViewContainer htmlWebView = new InlineWebViewContainer(context);
        contentContainer.addView(htmlWebView, layoutParams);
        htmlWebView.loadHtml(detail.getHtml());
        // The margin dimension is truncated to whole pixels and applied on all four sides.
        int padding = (int) context.getResources().getDimension(R.dimen.wp_general_margin);
        htmlWebView.setPadding(padding, padding, padding, padding);

        // If there are comments or a range, add a section to the html.
        String range = detail.getRangeHtml();
        // The content row uses getRangeHtml while the header uses getRange. A blank value here
        // adds no row.
        if (!StringUtils.isNullOrWhiteSpace(range)) {
            // Add the range section display.
            TestResultDetailItemHtmlComponentRow rangeRow = new TestResultDetailItemHtmlComponentRow(context);
            rangeRow.bindRow(context.getString(R.string.wp_testdetail_rangeheader), range);
            contentContainer.addView(rangeRow, layoutParams);
        }

        String comment = null;
        boolean isResultComment = false;
        // At most one comment is shown. A non-blank result comment takes precedence over the
        // general comment, and isResultComment records which one was chosen.
        if (!StringUtils.isNullOrWhiteSpace(detail.getResultComment())) {
            comment = detail.getResultComment();
            isResultComment = true;
        }
        else if (!StringUtils.isNullOrWhiteSpace(detail.getComment())) {
            comment = detail.getComment();
        }

        // The comment stays null when both are blank, so no comment row is added.
        if (comment != null) {
            // Add the comment section display.
            TestResultDetailItemHtmlComponentRow commentRow = new TestResultDetailItemHtmlComponentRow(context);
            commentRow.bindContent(context.getString(R.string.wp_testdetail_commentsheader), comment, isResultComment);
            contentContainer.addView(commentRow, layoutParams);
        }

        CardView cardView = new CardView(context);
        cardView.setRadius(0);
        cardView.setUseCompatPadding(true);
        cardView.setPreventCornerOverlap(true);
        cardView.addView(contentContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        return cardView;
    }

    @Override
    public boolean isAvailable() {
        // Availability depends only on the HTML, so a component that has a range or comment but
        // blank HTML is not shown.
        return !StringUtils.isNullOrWhiteSpace(detail.getHtml());
    }

    /**
     * Returns the range for this component.
     *
     * @return The range for this component
     */
    public String getRange() {
        // This returns the plain range used in the header, not the HTML range used in the content
        // row.
        return detail.getRange();
    }
}
