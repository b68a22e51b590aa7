/*
 * Shows a numeric component as its plain text row followed by a horizontal bar: a grey track, a
 * green span for the normal range and a dot for the value, red when the value lies outside that
 * range. bind first lays out the text through the parent class, then appends the bar, which copies
 * the range and value when it is created.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestComponent;

/**
 * A numeric test component drawn as a bar: the normal range in the middle and a dot for the value.
 */
public class TestResultDetailItemGraphableComponent extends TestResultDetailItemPlainComponent
{
    public TestResultDetailItemGraphableComponent(Context context)
    {
        super(context);
    }

    @Override
    public void bind(TestComponent component)
    {
        super.bind(component);
        RangeBar bar = new RangeBar(getContext(), component);
        // Spoken text for the bar: name, display value and range, with the range left empty when
        // the component has none.
        bar.setContentDescription(component.getName() + " " + component.getDisplayValue() + " " + (component.getRange() == null ? "" : component.getRange()));
        addVerticalView(bar);
    }

    /**
     * Adds the note that the graph is also available as text.
     */
    public void showAccessibilityDisclaimer()
    {
        TestResultDetailItemRow note = new TestResultDetailItemRow(getContext());
        note.addPlainText(getContext().getString(R.string.wp_testdetail_graph_disclaimer));
        addVerticalView(note);
    }

    private static class RangeBar extends View
    {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final double low;
        private final double high;
        private final double value;

        RangeBar(Context context, TestComponent component)
        {
            super(context);
            low = component.getNormalLow();
            high = component.getNormalHigh();
            value = component.getValue();
            // At least 24 dp tall, converted to pixels with the screen density.
            setMinimumHeight((int) (24 * context.getResources().getDisplayMetrics().density));
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            double spread = high - low;
            // The axis spans the normal range plus a quarter of its spread on each side, widened
            // to include the value; e.g. low 70, high 100 and value 130 give min 62.5 and max 130.
            double min = Math.min(low - spread * 0.25, value);
            double max = Math.max(high + spread * 0.25, value);
            float width = getWidth();
            float mid = getHeight() / 2f;
            float h = getHeight() / 6f;
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(0, mid - h, width, mid + h, paint);
            paint.setColor(Color.rgb(120, 180, 120));
            canvas.drawRect(x(low, min, max, width), mid - h, x(high, min, max, width), mid + h, paint);
            // Values equal to low or high count as normal and are drawn dark grey.
            paint.setColor(value < low || value > high ? Color.RED : Color.DKGRAY);
            canvas.drawCircle(x(value, min, max, width), mid, h * 2, paint);
        }

        /**
         * Maps a value onto the width minus a 5% margin on each side; with width 200 and the axis
         * above, 70 maps to 30, 100 to 110 and 130 to 190.
         */
        private static float x(double v, double min, double max, float width)
        {
            float margin = width * 0.05f;
            return (float) (margin + (v - min) / (max - min) * (width - 2 * margin));
        }
    }
}
