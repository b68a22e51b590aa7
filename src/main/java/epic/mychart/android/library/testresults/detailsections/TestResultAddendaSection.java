package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultAddenda;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultDetailCallbacks;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.testresults.views.TestResultDetailMultipleItemContainerView;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringHelper;

/**
 * A class that represents the addenda for test results.
 */
public class TestResultAddendaSection extends TestResultDetailSection<TestResultDetail> {
    /**
     * Constructor for this class
     *
     * @param section The test result detail to represent
     * @param listener The {@link TestResultDetailCallbacks} to notify when interaction happens
     */
    public TestResultAddendaSection(TestResultDetail section, TestResultDetailCallbacks listener) {
        super(section, listener);
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_addendatitle);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailMultipleItemContainerView addendaContainerView = new TestResultDetailMultipleItemContainerView(context);
        // When predecessor addenda exist they replace the current addenda entirely, and every row
        // is bound with the predecessor flag set.
        boolean isPredecessorAddenda = this.detail.hasPredecessorAddenda();
        TestResultDetail detail = this.detail;

        // Add addendum views to the addenda container view.
        for (TestResultAddenda addendum : (isPredecessorAddenda ? detail.getPredecessorAddenda() : detail.getAddenda()).getItems()) {
            // If there is no addendum text, don't display the row.
            String addendumText = addendum.getText();
            // Blank addenda are skipped here, but isAvailable() does not check text, so the
            // container can end up with no rows.
            if (StringUtils.isNullOrWhiteSpace(addendumText)) {
                continue;
            }

            // Construct the subtitle information, which may contain the name of the provider who signed the addendum and the date/time it was signed.
            StringBuilder contentSubtitle = new StringBuilder();
            if (!StringHelper.isEmpty(addendum.getSignedBy())) {
                contentSubtitle.append(context.getString(R.string.wp_testdetail_addendumsignedby, addendum.getSignedBy()));
            }
            if (addendum.getSignedDate() != null) {
                String signedDate = DateUtil.getDisplayDate(context, addendum.getSignedDate());
                String signedTime = DateUtil.formatDate(context, addendum.getSignedDate(), DateUtil.DateFormatType.TIME);
                String signedDateTime = context.getString(R.string.wp_testdetail_addendumsigneddatetime, signedDate, signedTime);

                // The line break goes only between signer and date, so a subtitle holding only the
                // date has no leading newline.
                if (contentSubtitle.length() > 0) {
                    contentSubtitle.append("\n");
                }
                contentSubtitle.append(signedDateTime);
            }

            // Add the addendum text and subtitle to the addenda container view
            TestResultDetailItemRow row = new TestResultDetailItemRow(context);
            // An empty subtitle is passed as null rather than as an empty string.
            if (contentSubtitle.length() > 0) {
                row.bindContent(addendumText, isPredecessorAddenda, null, contentSubtitle.toString());
            } else {
                row.bindContent(addendumText, isPredecessorAddenda, null, null);
            }

            addendaContainerView.addItem(row);
        }

        return addendaContainerView;
    }

    @Override
    public boolean isAvailable() {
        // True if either list has data, whatever the text of its items.
        return this.detail.hasPredecessorAddenda() || this.detail.hasAddenda();
    }
}
