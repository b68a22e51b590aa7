package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.interfaces.TestResultDetailCallbacks;
import epic.mychart.android.library.testresults.views.TestResultDetailSectionHeader;

import java.lang.ref.WeakReference;

/**
 * Base for one section of the test result detail screen, holding data of type T. Subclasses supply
 * header use, title, content and availability; this class builds the view once and caches it.
 */
public abstract class TestResultDetailSection<T> {
    /**
     * The callbacks for this item (what to do when interacted with, for instance)
     */
    private WeakReference<TestResultDetailCallbacks> listener;

    /**
     * The test result section this class is representing.
     */
    T detail;

    /**
     * Whether this section shows a header above its content.
     *
     * @return True if a header should be shown. False otherwise.
     */
    public abstract boolean hasHeader();

    /**
     * The header representing the section that this test result item is representing
     */
    private TestResultDetailSectionHeader header;

    /**
     * The view that this test result is representing.
     */
    private View sectionView;

    /**
     * Flag to allow header to be highlighted.
     *
     * @return True if the header should be highlighted. False otherwise.
     */
    public boolean isHighlighted() {
        // Subclasses override this to highlight the header; by default it is never highlighted.
        return false;
    }

    /**
     * Constructor for this class
     *
     * @param section The section for the test result
     */
    public TestResultDetailSection(T section) {
        this(section, null);
    }

    /**
     * Constructor for this class
     *
     * @param section The section for the test result
     * @param listener The {@link TestResultDetailCallbacks} to notify when interaction happens
     */
    public TestResultDetailSection(T section, @Nullable TestResultDetailCallbacks listener) {
        this.detail = section;
        // The listener is held weakly so this section does not keep it alive; a null listener
        // leaves the reference null and getListener() returns null.
        if (listener != null) {
            this.listener = new WeakReference<>(listener);
        }
    }

    /**
     * Creates and returns the header to represent this section.
     *
     * @param context The context that it is within
     * @return The header for this section
     */
    public TestResultDetailSectionHeader createHeader(Context context) {
        // The header receives the same listener, which may be null.
        TestResultDetailSectionHeader detailSectionHeader = new TestResultDetailSectionHeader(context, getListener());
        detailSectionHeader.setTitle(getTitle(context), isHighlighted());
        return detailSectionHeader;
    }

    /**
     * Creates the content view for this section
     *
     * @param context The active context
     * @return The view representing this section's content
     */
    protected abstract View createContentView(Context context);

    /**
     * Get the view for this test result detail section item. This view is created by the subclass and consists of the header and/or content views.
     *
     * @param context The active context
     * @return The view representing this test result detail section item
     */
    public View getView(Context context) {
        // The view is built only once; later calls return it unchanged, ignore the context
        // argument and do not reflect later changes to the detail.
        if (sectionView != null) {
            return sectionView;
        }

        View contentView = createContentView(context);

        if (!hasHeader()) {
            sectionView = contentView;
            return contentView;
        }
        else {
            // The header exists only after getView() on a section with a header; until then
            // getHeader() returns null.
            header = createHeader(context);
            LinearLayout verticalLayout = new LinearLayout(context);
            verticalLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            verticalLayout.addView(header, layoutParams);
            verticalLayout.addView(contentView);
            sectionView = verticalLayout;
            return verticalLayout;
        }
    }

    /**
     * Returns the title that this view should have.
     *
     * @param context The active context
     * @return The title to show on this view
     */
    public abstract String getTitle(Context context);

    /**
     * Gets the {@link TestResultDetailCallbacks} that are to be notified when an interaction occurs on this method.
     *
     * @return The callbacks of this class
     */
    public final @Nullable
    TestResultDetailCallbacks getListener() {
        if (listener == null) {
            return null;
        }
        return listener.get();
    }

    /**
     * Gets whether this item is available/should be shown.
     *
     * @return True if this item represents available data. False otherwise.
     */
    public abstract boolean isAvailable();

    /**
     * Returns whether or not the provided header is this section's header.
     *
     * @param header The header being compared to this section's header.
     * @return True if this is this section's header. False otherwise.
     */
    public final boolean isHeader(TestResultDetailSectionHeader header) {
        // Compares by reference, not by equals().
        return header == this.header;
    }

    /**
     * Creates and returns a LinearLayout that has a drawable for its dividers. The dividers will show between the views in the layout.
     *
     * @param context The context that it is within
     * @return The layout that can be used for divided content
     */
    protected final LinearLayout createDividedLayout(Context context) {
        LinearLayout contentContainer = new LinearLayout(context);
        contentContainer.setDividerDrawable(context.getDrawable(R.drawable.wp_list_divider));
        // Dividers go only between children, never before the first or after the last.
        contentContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        contentContainer.setOrientation(LinearLayout.VERTICAL);

        return contentContainer;
    }

    public final TestResultDetailSectionHeader getHeader() {
        return header;
    }

    public final View getSectionView() {
        return sectionView;
    }
}
