package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestComponent;
import epic.mychart.android.library.testresults.interfaces.TestResultDetailCallbacks;
import epic.mychart.android.library.testresults.views.TestResultDetailItemGraphableComponent;
import epic.mychart.android.library.testresults.views.TestResultDetailItemPlainComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that represents the section that shows the {@link TestComponent}s.
 */
public class TestResultComponentsSection extends TestResultDetailSection<ArrayList<TestComponent>> {
    /**
     * Constructor for this class
     *
     * @param sections The list of components to represent
     * @param listener The {@link TestResultDetailCallbacks} to notify when interaction happens
     */
    public TestResultComponentsSection(ArrayList<TestComponent> sections, @Nullable TestResultDetailCallbacks listener) {
        super(sections, listener);
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_results_row_title);
    }

    @Override
    protected View createContentView(Context context) {
        // Show complex components first, followed by plain text components.
        List<TestComponent> graphableComponents = new ArrayList<>();
        List<TestComponent> plainTextComponents = new ArrayList<>();
        for (TestComponent component : this.detail) {
            if (isGraphable(component)) {
                graphableComponents.add(component);
            }
            else {
                plainTextComponents.add(component);
            }
        }

        // Create a divided container view so the TestComponent views are separated by dividers.
        LinearLayout contentContainer = createDividedLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // First graphable comp
        int totalGraphables = graphableComponents.size();
        for (TestComponent graphableComponent : graphableComponents) {
            TestResultDetailItemGraphableComponent componentRow = new TestResultDetailItemGraphableComponent(context);
            componentRow.bind(graphableComponent);

            totalGraphables--;
            // Only shown once, on the last graphable component.
            if (totalGraphables == 0) {
                componentRow.showAccessibilityDisclaimer();
            }
            contentContainer.addView(componentRow, layoutParams);
        }

        // Now normal comp
        for (TestComponent plainTextComponent : plainTextComponents) {
            TestResultDetailItemPlainComponent componentRow = new TestResultDetailItemPlainComponent(context);
            componentRow.bind(plainTextComponent);

            contentContainer.addView(componentRow, layoutParams);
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
        // An empty list hides the section; a null list would throw here.
        return this.detail.size() > 0;
    }


    //region Helper Methods

    /**
     * Function used to determine if a component should be represented as a progress bar or as
     * plain text.
     *
     * A component is considered a graphable component if all of the following are true:
     * 1.) It has valid normal range boundaries (i.e. lower normal range is less than upper normal range).
     * 2.) The display span computed from the value's position relative to the normal range is at most (upper normal range - lower normal range) * 4.
     *
     * @param component A {@link TestComponent} instance with reference ranges, value, and other details
     * @return The result of the test that determines how the component is represented.
     */
    private boolean isGraphable(TestComponent component) {
        // A NaN value or bound, or a high bound not above the low bound, always gives plain text.
        if (Double.isNaN(component.getValue()) ||
                Double.isNaN(component.getNormalHigh()) || Double.isNaN(component.getNormalLow()) ||
                component.getNormalHigh() <= component.getNormalLow()) {
            return false;
        }

        double spread = (component.getNormalHigh() - component.getNormalLow());
        // Example: low 10, high 20 gives spread 10, fudge 2.5 and limit 40. Value 45 gives 2.5 +
        // 25 = 27.5, graphable; value 60 gives 2.5 + 40 = 42.5, plain text.
        double fudge = (spread * 0.25);

        double totalRange;

        // Measure from the nearer boundary if the value is outside the normal range.
        if (component.getValue() > component.getNormalHigh()) {
            totalRange = fudge + (component.getValue() - component.getNormalHigh());
        } else if (component.getValue() < component.getNormalLow()) {
            totalRange = fudge + (component.getNormalLow() - component.getValue());
        } else {
            // If the value is within the defined range, use a fudge factor on both sides.
            totalRange = fudge * 2.0;
        }

        // A value inside the range always passes, since 0.5 × spread never exceeds 4 × spread;
        // outside it may sit at most 3.75 spreads past the nearer bound.
        return totalRange <= (spread * 4);
    }

    //endregion
}
