package epic.mychart.android.library.customobjects;

import java.util.Calendar;
import java.util.Date;

/**
 * The time range a tracker's readings are shown for, in the order of its tabs
 * (reversed in right-to-left layouts).
 */
public enum DayWeekMonthYear {
    DAY(Calendar.DAY_OF_YEAR),
    WEEK(Calendar.WEEK_OF_YEAR),
    MONTH(Calendar.MONTH),
    YEAR(Calendar.YEAR);

    private final int calendarField;

    DayWeekMonthYear(int calendarField) {
        this.calendarField = calendarField;
    }

    /** @return the range at the tab position. */
    public static DayWeekMonthYear get(int position, boolean rightToLeft) {
        DayWeekMonthYear[] values = values();
        int index = Math.max(0, Math.min(values.length - 1, position));
        return values[rightToLeft ? values.length - 1 - index : index];
    }

    /** @return the tab position of this range. */
    public int getPosition(boolean rightToLeft) {
        return rightToLeft ? values().length - 1 - ordinal() : ordinal();
    }

    /** @return the start of the range: one day, week, month or year ago. */
    public Date getStartDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(calendarField, -1);
        return calendar.getTime();
    }
}
