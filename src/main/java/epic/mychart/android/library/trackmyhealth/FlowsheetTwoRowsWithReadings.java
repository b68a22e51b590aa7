/*
 * Combines two rows into one. The first row backs the inherited readings, format and units. The
 * second row's readings are kept in a separate list, and its format and units are read from
 * second. The id and name passed in replace the first row's, so the combined row is looked up and
 * titled by them.
 */
package epic.mychart.android.library.trackmyhealth;

import java.util.ArrayList;
import java.util.List;

/**
 * Two rows shown as one, such as systolic and diastolic blood pressure.
 */
class FlowsheetTwoRowsWithReadings extends FlowsheetRowWithReadings {
    private final FlowsheetRowWithReadings second;
    private final String id;
    private final String name;
    /**
     * Not final, so copy can give the clone its own second list.
     */
    private List<FlowsheetReading> secondReadings = new ArrayList<>();

    FlowsheetTwoRowsWithReadings(FlowsheetRowWithReadings first, FlowsheetRowWithReadings second, String id, String name) {
        super(first.getRow());
        this.second = second;
        this.id = id;
        this.name = name;
    }

    @Override
    public String getRowId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    List<FlowsheetReading> getSecondReadings() {
        return secondReadings;
    }

    int getSecondReadingCount() {
        return secondReadings.size();
    }

    void addSecondReading(FlowsheetReading reading) {
        secondReadings.add(reading);
    }

    void clearSecondReadings() {
        secondReadings.clear();
    }

    int getSecondFormat() {
        return second.getFormat();
    }

    String getSecondUnits() {
        return second.getUnits();
    }

    @Override
    public boolean hasReadingsInRange() {
        // The combined row counts as in range when either list has readings, so a row with only
        // second readings still shows.
        return super.hasReadingsInRange() || getSecondReadingCount() > 0;
    }

    @Override
    public FlowsheetRowWithReadings copy() {
        // super.copy clones this same class and already copies the first list, so only the second
        // list needs a new copy here.
        FlowsheetTwoRowsWithReadings copy = (FlowsheetTwoRowsWithReadings) super.copy();
        copy.secondReadings = new ArrayList<>(secondReadings);
        return copy;
    }
}
