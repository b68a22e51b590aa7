package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeZoneInfo implements Comparable {
    @SerializedName("Title")
    private String timeZoneId;
    private String cityName;
    private Date referenceDate;
    private String daylightName;
    private String standardName;
    private String gmtOffsetLabel;
    private boolean sortLast = false;
    private boolean sortFirst = false;

    private TimeZone timeZone;

    /**
     * Constructor for the TimeZoneInfo model
     * @param timeZoneId The timezone identifier
     */
    public TimeZoneInfo(String timeZoneId) {
        this.timeZoneId = timeZoneId;
        initialize();
    }

    /**
     * Constructor for the TimeZoneInfo model with a given reference date.
     * @param timeZoneId The timezone identifier
     * @param referenceDate The date used for the daylight saving time checks (the current date is used when null)
     */
    public TimeZoneInfo(String timeZoneId, Date referenceDate) {
        this.timeZoneId = timeZoneId;
        this.referenceDate = referenceDate;
        initialize();
    }


    private String formatOffset(int offsetTimeInMillisec) {
        // Negative offsets recurse on the magnitude and get a leading minus. Example: -18,000,000
        // ms gives "-05:00", and 19,800,000 ms gives "05:30".
        if (offsetTimeInMillisec < 0) {
            return "-" + formatOffset(-offsetTimeInMillisec);
        }
        long hours = TimeUnit.MILLISECONDS.toHours(offsetTimeInMillisec);
        long min = TimeUnit.MILLISECONDS.toMinutes(offsetTimeInMillisec) - TimeUnit.HOURS.toMinutes(hours);

        return String.format("%02d:%02d", hours, min);
    }

    /**
     * For an unknown ID, TimeZone.getTimeZone falls back to GMT, so every label then describes
     * GMT. A null referenceDate becomes the current instant, which is the same whatever zone the
     * Calendar uses.
     */
    private void initialize() {
        //Create time zone object
        timeZone = TimeZone.getTimeZone(timeZoneId);
        //If reference date is null, set it as the current date
        if(referenceDate == null) {
            Calendar rightNow = Calendar.getInstance(timeZone);
            referenceDate = rightNow.getTime();
        }
        //Set the city name text field
        int lastSlash = timeZone.getID().split("/").length - 1;
        // Takes the last path segment with underscores turned into spaces: "America/New_York"
        // gives "New York". An ID with no slash is used whole.
        cityName = timeZone.getID().split("/")[lastSlash].replace('_', ' ');
        //Set the long and short display names for the reference date
        boolean inDST = timeZone.inDaylightTime(referenceDate);
        // Both names follow the DST state at the reference date. daylightName is the long form and
        // standardName the short form.
        daylightName = timeZone.getDisplayName(inDST, TimeZone.LONG);
        standardName = timeZone.getDisplayName(inDST, TimeZone.SHORT);
        // A short name that already starts with GMT, such as "GMT+05:30", is reused. Otherwise the
        // label is built from the offset, e.g. "GMT-05:00". It is set before the reformatting
        // below, so it keeps the zero-padded form.
        if (!standardName.startsWith("GMT")) {
            gmtOffsetLabel = "GMT" + formatOffset(getUtcOffsetMillis());
        } else {
            gmtOffsetLabel = standardName;
        }
        //Reformat standard name
        standardName = standardName.replace("+0", "+");
        // Together with the line above: "GMT+05:00" becomes "GMT+5", "GMT+05:30" becomes
        // "GMT+5:30", and "GMT-05:00" becomes "GMT-05", since only "+0" is trimmed.
        standardName = standardName.replace(":00", "");
    }

    @Override
    public int compareTo(Object timeZone) {
        // Only a TimeZoneInfo may be compared; any other type throws ClassCastException.
        TimeZoneInfo o = (TimeZoneInfo) timeZone;
        // Sort first status is checked before sort last status, then the city names are compared
        if (this.isSortFirst()) return -1;
        if (o.isSortFirst()) return 1;
        if (this.isSortLast()) return 1;
        if (o.isSortLast()) return -1;
        return this.getCityName().compareTo(o.getCityName());
    }

    public String getCityName() {
        // Lazy getters rerun initialize when their field is empty. referenceDate is already set by
        // then, so the labels are not moved to the current date.
        if (cityName == null || cityName.isEmpty()) {
            initialize();
        }
        return cityName;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only timeZoneId, matching hashCode. Sort flags and reference date are
        // ignored, so sets and maps treat two entries for the same ID as one.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimeZoneInfo that = (TimeZoneInfo) o;
        return Objects.equals(timeZoneId, that.timeZoneId);
    }

    /**
     * Returns the time zone's UTC offset in milliseconds.
     * This shows how much the time zone differs from UTC time.
     * Daylight saving time has been considered.
     * @return The UTC offset in milliseconds.
     */
    public int getUtcOffsetMillis() {
        // This compares the resolved ID, so unknown IDs that fell back to GMT also return 0.
        if (timeZone.getID().equals("GMT")) {
            return 0; //Offset from UTC should be 0 for GMT
        } else {
            boolean inDST = timeZone.inDaylightTime(referenceDate);
            int standardOffsetMillisec = timeZone.getRawOffset();
            // During DST a fixed one hour (3,600,000 ms) is added to the raw offset. Example: a
            // raw -18,000,000 ms in DST gives -14,400,000 ms, labelled "GMT-04:00".
            if (inDST) {
                int dstOffsetMillisec = (int) TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
                return standardOffsetMillisec + dstOffsetMillisec;
            }
            return standardOffsetMillisec;
        }
    }

    public String getGmtOffsetLabel() {
        if (gmtOffsetLabel == null || gmtOffsetLabel.isEmpty()) {
            initialize();
        }
        return gmtOffsetLabel;
    }

    public String getStandardName() {
        if (standardName == null || standardName.isEmpty()) {
            initialize();
        }
        return standardName;
    }

    public String getDaylightName() {
        if (daylightName == null || daylightName.isEmpty()) {
            initialize();
        }
        return daylightName;
    }

    public TimeZone getTimeZone() {
        if (timeZone == null) {
            initialize();
        }
        return timeZone;
    }

    @Override
    public int hashCode() {
        return Objects.hash(timeZoneId);
    }

    /**
     * Returns the time zone ID string for this TimeZoneInfo object
     * @return The time zone ID string
     */
    public String getTimeZoneId() {
        return timeZoneId;
    }

    /**
     * Returns a boolean indicating if this time zone is assigned sort first status
     * @return A boolean indicating if this time zone is assigned sort first status
     */
    public boolean isSortFirst() {
        return sortFirst;
    }

    /**
     * Returns a boolean indicating if this time zone is assigned sort last status
     * @return A boolean indicating if this time zone is assigned sort last status
     */
    public boolean isSortLast() {
        return sortLast;
    }

    /**
     * Assigns this time zone sort first status or removes it
     * @param sortFirst A boolean indicating if this time zone should be assigned sort first status
     */
    public void setSortFirst(boolean sortFirst) {
        this.sortFirst = sortFirst;
    }

    /**
     * Assigns this time zone sort last status or removes it
     * @param sortLast A boolean indicating if this time zone should be assigned sort last status
     */
    public void setSortLast(boolean sortLast) {
        this.sortLast = sortLast;
    }
}
