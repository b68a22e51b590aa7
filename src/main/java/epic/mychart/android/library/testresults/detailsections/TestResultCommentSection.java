/*
 * Builds the comments section of a test result detail screen from the detail's comment list.
 * isAvailable returns true only when at least one comment has non-blank text, so a list of blank
 * comments hides the section rather than showing an empty container under a header.
 * createContentView walks the same list, skips blank comments, and adds one view per remaining
 * comment, choosing a spoken-comment view or a text row for each item. The inherited getView
 * builds this content once, caches it, and places the header above it.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.images.ImageHelper;
import epic.mychart.android.library.testresults.TestComment;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultDetailCallbacks;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.testresults.views.TestResultDetailItemSpoken;
import epic.mychart.android.library.testresults.views.TestResultDetailMultipleItemContainerView;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringHelper;

/**
 * A class that represents the comments attached to the test result detail
 */
public class TestResultCommentSection extends TestResultDetailSection<TestResultDetail> {
    /**
     * Constructor for this class
     *
     * @param section The test result detail to represent
     * @param listener The {@link TestResultDetailCallbacks} to notify when interaction happens
     */
    public TestResultCommentSection(TestResultDetail section, TestResultDetailCallbacks listener) {
        super(section, listener);
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return CustomStrings.getString(context, CustomStrings.StringType.DOCTORS_COMMENT_HEADER);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailMultipleItemContainerView commentsContainer = new TestResultDetailMultipleItemContainerView(context);
        // Views are added in the list's order, and a skipped comment adds nothing to the
        // container.
        for (TestComment comment : this.detail.getComments().getItems()) {
            // If there is no comment text, don't display the row.
            String commentText = comment.getText();
            // This is the same blank check isAvailable uses, so null, empty and whitespace-only
            // text are all skipped.
            if (StringUtils.isNullOrWhiteSpace(commentText)) {
                continue;
            }

            // ImageHelper decides which comments are spoken, and these are bound whole, so they
            // get no viewed-date subtitle here.
            if (ImageHelper.isSpokenComment(comment)) {
                TestResultDetailItemSpoken spoken = new TestResultDetailItemSpoken(context);
                spoken.bind(comment);
                commentsContainer.addItem(spoken);
            } else {
                TestResultDetailItemRow row = new TestResultDetailItemRow(context);

                // Add an optional subtitle to display the time the comment was viewed (signed)
                String commentSubtitle = null;
                // Without a viewed date the subtitle stays null and the row shows the comment text
                // alone.
                if (comment.getViewedDate() != null) {
                    String commentViewedDate = DateUtil.getDisplayDate(context, comment.getViewedDate());
                    String commentViewedTime = DateUtil.formatDate(context, comment.getViewedDate(), DateUtil.DateFormatType.TIME);
                    // The display date and the time-only format are joined into one subtitle
                    // through the formatted string resource.
                    commentSubtitle = StringHelper.getStringFormatted(context, R.string.wp_testdetail_commmentviewed, commentViewedDate, commentViewedTime);
                }

                row.addTextWithSubtitle(commentText, false, commentSubtitle);

                commentsContainer.addItem(row);
            }
        }

        return commentsContainer;
    }

    @Override
    public boolean isAvailable() {
        boolean hasValidComment = false;
        // A null comment list and a list with no data both leave the result false.
        if (this.detail.getComments() != null && this.detail.getComments().hasData()) {
            for (TestComment testComment : this.detail.getComments().getItems()) {
                // The loop stops at the first comment with non-blank text. For example, with texts
                // " ", null and "Looks good" it returns true on the third item.
                if (!StringUtils.isNullOrWhiteSpace(testComment.getText())) {
                    hasValidComment = true;
                    break;
                }
            }
        }
        return hasValidComment;
    }
}
