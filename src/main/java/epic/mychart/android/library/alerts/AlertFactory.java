/*
 * Wraps the date from an alert's info values. Both factories parse the DATE value as ISO 8601. The
 * getters format that date with the device's default locale and return an empty string when there
 * is no date. toString combines the date with the time when includeTime is set.
 */
package epic.mychart.android.library.alerts;

import android.content.Context;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.util.Date;

import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * A date carried by an alert (its Options Date value) together with its display text.
 */
public class AlertFactory implements IWPFormattedDate
{
    private final Date date;
    private final boolean includeTime;

    private AlertFactory(Date date, boolean includeTime)
    {
        this.date = date;
        this.includeTime = includeTime;
    }

    private static Date alertDate(DummyAlert dummyAlert)
    {
        return DateUtil.parseDate(dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.DATE), DateUtil.DateFormatType.ISO_8601);
    }

    public static AlertFactory forLabResult(@NonNull Context context, @NonNull DummyAlert dummyAlert, boolean includeTime)
    {
        return new AlertFactory(alertDate(dummyAlert), includeTime);
    }

    public static AlertFactory forAppointment(@NonNull Context context, @NonNull DummyAlert dummyAlert)
    {
        // Appointment dates always carry the time in their text.
        return new AlertFactory(alertDate(dummyAlert), true);
    }

    public Date getDate()
    {
        return date;
    }

    public String getFormattedDate()
    {
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public String getFormattedTime()
    {
        return date == null ? "" : DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    public boolean isToday()
    {
        // Compares against today in the device's current time zone, and a missing date is never
        // today.
        return date != null && android.text.format.DateUtils.isToday(date.getTime());
    }

    @Override
    public String toString()
    {
        // With includeTime the text is the formatted date, one space, then the formatted time.
        // When the date is null this yields a single space; without includeTime it yields an empty
        // string.
        return includeTime ? getFormattedDate() + " " + getFormattedTime() : getFormattedDate();
    }
}
