package epic.mychart.android.library.trackmyhealth;

import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * The rapid (bolus) and basal insulin rows shown as one row of daily insulin totals.
 */
class FlowsheetInsulinRowWithReadings extends FlowsheetRowWithReadings {
    private final String units;

    FlowsheetInsulinRowWithReadings(FlowsheetRowWithReadings rapid, FlowsheetRowWithReadings basal, String name, String units) {
        super(new FlowsheetRow(name));
        this.units = units;
    }

    @Override
    public String getRowId() {
        return "insulin";
    }

    @Override
    public String getUnits() {
        return units;
    }

    @Override
    public boolean isCumulative() {
        return true;
    }

    /**
     * Replaces the readings by one total per day, keeping the days in the range (all days when null).
     */
    void applyDateRange(DayWeekMonthYear range) {
        Map<Date, Double> totals = new TreeMap<>(Collections.reverseOrder());
        for (FlowsheetReading reading : getReadings()) {
            if (range == null || !reading.getDate().before(range.getStartDate())) {
                totals.merge(DateUtil.startOfDay(reading.getDate()), reading.getValue(), Double::sum);
            }
        }
        clearReadings();
        for (Map.Entry<Date, Double> day : totals.entrySet()) {
            FlowsheetReading total = new FlowsheetReading();
            total.setInstantTaken(day.getKey());
            total.setValue(day.getValue());
            addReading(total);
        }
    }
}
