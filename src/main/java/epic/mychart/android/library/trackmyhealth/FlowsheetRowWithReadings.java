/*
 * Pairs a FlowsheetRow with a mutable list of readings. The getters delegate to the row, so
 * subclasses change the id, name, units or cumulative flag by overriding the getters rather than
 * by changing the row. The data-type tests compare the row's type with FlowsheetDataType values.
 * copy returns a clone with its own reading list but with the same row and the same reading
 * objects.
 */
package epic.mychart.android.library.trackmyhealth;

import epic.mychart.android.library.graphics.GraphView;

import java.util.ArrayList;
import java.util.List;

/**
 * A flowsheet row together with the readings shown for it, newest first.
 */
public class FlowsheetRowWithReadings implements Cloneable {
    private final FlowsheetRow row;
    /**
     * Not final, so copy can give the clone a list of its own.
     */
    private List<FlowsheetReading> readings = new ArrayList<>();

    public FlowsheetRowWithReadings(FlowsheetRow row) {
        this.row = row;
    }

    FlowsheetRow getRow() {
        return row;
    }

    public String getRowId() {
        return row.getId();
    }

    public String getDisplayName() {
        return row.getName();
    }

    public int getDataType() {
        return row.getDataType();
    }

    public String getUnits() {
        return row.getUnits();
    }

    public int getFormat() {
        return row.getFormat();
    }

    public boolean isCumulative() {
        return row.isCumulative();
    }

    /** Cumulative values show as bars, others as a line. */
    public GraphView.GraphType getGraphType() {
        // This calls isCumulative() rather than reading the row, so overrides count: the insulin
        // row returns true and draws bars.
        return isCumulative() ? GraphView.GraphType.BAR : GraphView.GraphType.LINE;
    }

    public boolean isSystolicRow() {
        return getDataType() == FlowsheetDataType.SYSTOLIC.getValue();
    }

    public boolean isDiastolicRow() {
        return getDataType() == FlowsheetDataType.DIASTOLIC.getValue();
    }

    public boolean isRapidInsulinRow() {
        return getDataType() == FlowsheetDataType.INSULIN_DELIVERY_BOLUS.getValue();
    }

    public boolean isBasalInsulinRow() {
        return getDataType() == FlowsheetDataType.INSULIN_DELIVERY_BASAL.getValue();
    }

    public List<FlowsheetReading> getReadings() {
        return readings;
    }

    public int getReadingCount() {
        return readings.size();
    }

    public void addReading(FlowsheetReading reading) {
        readings.add(reading);
    }

    public void clearReadings() {
        readings.clear();
    }

    /** True when readings were found in the date range shown. */
    public boolean hasReadingsInRange() {
        // Counts whatever readings the list holds now. Filtering by date is left to whoever fills
        // the list.
        return getReadingCount() > 0;
    }

    public FlowsheetRowWithReadings copy() {
        try {
            // Object.clone copies fields shallowly. Without the next line, the copy and the
            // original would share one list, and adding to either would change both.
            FlowsheetRowWithReadings copy = (FlowsheetRowWithReadings) clone();
            copy.readings = new ArrayList<>(readings);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
