package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultDetailCallbacks;
import epic.mychart.android.library.testresults.views.TestResultDetailItemAction;
import epic.mychart.android.library.utilities.Session;

/**
 * A class that represents the message a care team call section to test result detail.
 */
public class TestResultActionSection extends TestResultDetailSection<TestResultDetail> {
    /**
     * Constructor for this class
     *
     * @param section The test result detail to represent
     * @param listener The {@link TestResultDetailCallbacks} to notify when interaction happens
     */
    public TestResultActionSection(TestResultDetail section, TestResultDetailCallbacks listener) {
        super(section, listener);
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailItemAction itemAction = new TestResultDetailItemAction(context);
        // The base class holds the listener weakly, so it can be null by the time of the click;
        // the click is then ignored.
        itemAction.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notify the listener that the user interacted with the action
                if (getListener() != null) {
                    getListener().onDetailDismissed();
                }
            }
        });

        return itemAction;
    }

    @Override
    public boolean isAvailable() {
        // Test result action is available if composing messages is supported, the organization's H2G requirement is met, and the test result allows composing.
        if (!ComposeActivity.isComposeAvailable()) {
            return false;
        }

        // The Session.hasH2GActions() requirement applies only to an external organization; a null
        // organization skips this check.
        if (this.detail.getOrganization() != null && this.detail.getOrganization().isExternal() && !Session.hasH2GActions()) {
            return false;
        }

        // A missing compose info hides the action, the same as canCompose() returning false.
        return this.detail.getComposeInfo() != null && this.detail.getComposeInfo().canCompose();
    }
}
