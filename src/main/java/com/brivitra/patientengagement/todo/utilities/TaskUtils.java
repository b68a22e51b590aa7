package com.brivitra.patientengagement.todo.utilities;

import android.os.Parcel;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TaskInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;

import java.util.Date;
import java.util.TimeZone;

/**
 * Date and time zone helpers shared by the To Do models.
 */
public final class TaskUtils {

    private TaskUtils() {
    }

    /**
     * @return the device's time zone
     */
    public static TimeZoneInfo getDefaultTimeZone() {
        return new TimeZoneInfo(TimeZone.getDefault().getID());
    }

    public static TimeZoneInfo createDefaultTimeZoneInfo() {
        return getDefaultTimeZone();
    }

    /**
     * Tasks reminded in a time-of-day group keep their wall-clock time: the server's time
     * (in sourceTimeZone) is shown at the same clock time in displayTimeZone.
     */
    public static Date computeDisplayDate(Date date, NotificationGroup group, TimeZoneInfo displayTimeZone, TimeZoneInfo sourceTimeZone) {
        if (date == null || group == null || displayTimeZone == null || sourceTimeZone == null) {
            return date;
        }
        long shift = (long) sourceTimeZone.getUtcOffsetMillis() - displayTimeZone.getUtcOffsetMillis();
        return new Date(date.getTime() + shift);
    }

    /**
     * @return whether the task can be shown to (and acted on for) the patient in context
     */
    public static boolean isVisibleFor(TaskInfo info, PatientContext patientContext) {
        return info != null && patientContext != null && patientContext.getPatient() != null;
    }

    public static void writeDate(Parcel dest, Date date) {
        dest.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
    }

    public static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == Long.MIN_VALUE ? null : new Date(time);
    }
}
