/*
 * Acts as a reading that carries only a date and stands as a month title in a row's reading list,
 * titled by month and year in the device locale.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

/**
 * A month title among the readings of a row.
 */
class FlowsheetReadingSectionHeader extends FlowsheetReading {
    FlowsheetReadingSectionHeader(Date month) {
        setInstantTaken(month);
    }

    String getSectionTitle(Context context) {
        // The day of the month is dropped, leaving only the month and year.
        return DateUtils.formatDateTime(context, getDate().getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
    }
}
