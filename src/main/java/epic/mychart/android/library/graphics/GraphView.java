/*
 * Custom view that plots a row's readings against time, from the earlier of the range start and
 * the first reading up to now. Values are scaled so the lowest sits at the bottom and the highest
 * at the top. setData filters and stores the readings and enables the trend toggle, while
 * showMessage and resetState clear them. onDraw builds points from either the raw readings or
 * per-day averages and draws bars or connected dots.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetRowWithReadings;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Graph of the readings of a flowsheet row over the range shown, as a line or as bars; or a message
 * when there is nothing to graph. Tapping it switches between the readings and their trend (daily averages).
 */
public class GraphView extends View {

    public enum GraphType {
        LINE,
        BAR
    }

    public interface TrendToggleListener {
        void onTrendToggled(boolean isOpened, String rowId);
    }

    public TrendToggleListener trendListener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<FlowsheetReading> readings = new ArrayList<>();
    private GraphType graphType = GraphType.LINE;
    private String rowId;
    private String message;
    /**
     * Left edge of the x axis, in epoch milliseconds.
     */
    private long startTime;
    private boolean trendAvailable;
    private boolean trendShown;

    public GraphView(Context context) {
        this(context, null);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.rgb(0, 90, 156));
        linePaint.setStrokeWidth(dp(2));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(dp(14));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Leaves rowId, graphType and startTime as they were; only the readings, the message and the
     * trend flags are cleared.
     */
    public void resetState() {
        readings.clear();
        message = null;
        trendShown = false;
        trendAvailable = false;
        invalidate();
    }

    /** Graphs the row's readings taken since the start of the range. */
    public void setData(FlowsheetRowWithReadings row, DayWeekMonthYear range, GraphType type) {
        readings.clear();
        message = null;
        rowId = row.getRowId();
        graphType = type;
        // With no range the start is Long.MAX_VALUE, so the loop below sets it to the earliest
        // reading.
        startTime = range == null ? Long.MAX_VALUE : range.getStartDate().getTime();
        for (FlowsheetReading reading : row.getReadings()) {
            // Readings without a date or with a NaN value are skipped; each kept one is inserted
            // at the front, reversing the row's order, and can pull startTime earlier than the
            // range start.
            if (reading.getDate() != null && !Double.isNaN(reading.getValue())) {
                readings.add(0, reading);
                startTime = Math.min(startTime, reading.getDate().getTime());
            }
        }
        // The toggle needs a range other than DAY and at least two kept readings.
        trendAvailable = range != DayWeekMonthYear.DAY && readings.size() > 1;
        setClickable(trendAvailable);
        if (trendAvailable) {
            super.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    trendShown = !trendShown;
                    invalidate();
                    if (trendListener != null) {
                        trendListener.onTrendToggled(trendShown, rowId);
                    }
                }
            });
        }
        invalidate();
    }

    public boolean hasDataPoints() {
        return message == null && !readings.isEmpty();
    }

    public boolean isTrendGraphShown() {
        return trendShown;
    }

    public void showMessage(String message) {
        readings.clear();
        this.message = message;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to 120 dp tall, bounded by an AT_MOST spec or replaced by an EXACTLY one.
        int height = resolveSize((int) dp(120), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (message != null) {
            canvas.drawText(message, dp(8), getHeight() / 2f, textPaint);
            return;
        }
        List<double[]> points = trendShown ? dailyAverages() : rawPoints();
        if (points.isEmpty()) {
            return;
        }
        // Value range for the y axis, taken over the points actually drawn, so trend mode scales
        // to the averages.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (double[] point : points) {
            min = Math.min(min, point[1]);
            max = Math.max(max, point[1]);
        }
        float pad = dp(8);
        float width = getWidth() - 2 * pad;
        float height = getHeight() - 2 * pad;
        // At least startTime + 1, so the x divisor is never zero.
        long endTime = Math.max(System.currentTimeMillis(), startTime + 1);
        float lastX = -1;
        float lastY = -1;
        for (double[] point : points) {
            // Linear time scale: with startTime 0, endTime 1000 and a point at 250, x = pad + 0.25
            // × width.
            float x = (float) (pad + width * (point[0] - startTime) / (endTime - startTime));
            // Inverted so larger values sit higher; min 60, max 80 and value 70 give pad + 0.5 ×
            // height, and a single flat value is centred.
            float y = (float) (pad + height * (max == min ? 0.5 : 1 - (point[1] - min) / (max - min)));
            // Bars are drawn only for raw readings; the trend is always dots joined by lines.
            if (graphType == GraphType.BAR && !trendShown) {
                canvas.drawRect(x - dp(2), y, x + dp(2), pad + height, linePaint);
            } else {
                canvas.drawCircle(x, y, dp(3), linePaint);
                // lastX stays -1 until the first point is drawn, so no line leads into it.
                if (lastX >= 0) {
                    canvas.drawLine(lastX, lastY, x, y, linePaint);
                }
            }
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Points keep the stored, reversed reading order, which is also the order in which lines are
     * joined.
     */
    private List<double[]> rawPoints() {
        List<double[]> points = new ArrayList<>();
        for (FlowsheetReading reading : readings) {
            points.add(new double[]{reading.getDate().getTime(), reading.getValue()});
        }
        return points;
    }

    private List<double[]> dailyAverages() {
        // TreeMap keeps days in ascending date order; each entry holds the sum and count of that
        // day's values, e.g. 70 and 80 on one day average to 75.
        Map<Date, double[]> days = new TreeMap<>();
        for (FlowsheetReading reading : readings) {
            double[] sum = days.computeIfAbsent(DateUtil.startOfDay(reading.getDate()), d -> new double[2]);
            sum[0] += reading.getValue();
            sum[1]++;
        }
        List<double[]> points = new ArrayList<>();
        for (Map.Entry<Date, double[]> day : days.entrySet()) {
            points.add(new double[]{day.getKey().getTime(), day.getValue()[0] / day.getValue()[1]});
        }
        return points;
    }
}
