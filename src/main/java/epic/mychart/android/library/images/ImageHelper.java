package epic.mychart.android.library.images;

import epic.mychart.android.library.testresults.TestComment;

/**
 * Helpers for how a test result's comments are shown.
 */
public final class ImageHelper {
    private ImageHelper() {
    }

    /** A comment with no viewed (signed) time is shown and announced as its text alone. */
    public static boolean isSpokenComment(TestComment comment) {
        return comment.getViewedDate() == null;
    }
}
