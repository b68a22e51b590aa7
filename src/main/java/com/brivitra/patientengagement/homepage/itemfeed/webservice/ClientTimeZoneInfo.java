/*
 * Captures the device's time-zone settings at the moment of construction into fields that Gson
 * writes under the annotated JSON names. ItemFeedRequest builds one for each request, so the
 * values describe the clock at request creation.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.content.Context;
import android.text.format.DateFormat;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

class ClientTimeZoneInfo  {

    @SerializedName("OffsetFromUTC")
    private int offsetFromUtc;
    @SerializedName("TimeZoneMarker")
    private String timeZoneMarker;
    @SerializedName("Use24HourFormat")
    private boolean use24HourFormat;
    @SerializedName("TimeZoneIdentifier")
    private String timeZoneIdentifier;

    ClientTimeZoneInfo(Context context) {
        Date date = new Date();
        long currentMilliseconds = date.getTime();
        TimeZone localTimeZone = TimeZone.getDefault();
        // Picks whether the short display name at the next step is the daylight or the standard
        // one.
        boolean isDaylightSavingsTimeEnabled = localTimeZone.inDaylightTime(date);

        // getOffset includes any daylight shift, converted to seconds: a zone at UTC-5 during
        // daylight time gives -14,400,000 ms, stored as -14400.
        offsetFromUtc = (int) TimeUnit.MILLISECONDS.toSeconds(localTimeZone.getOffset(currentMilliseconds));
        timeZoneMarker = localTimeZone.getDisplayName(isDaylightSavingsTimeEnabled, TimeZone.SHORT); // Short name of the time zone, such as EST or EDT.
        // Reads the device's 12/24-hour clock preference through the given context.
        use24HourFormat = DateFormat.is24HourFormat(context);
        timeZoneIdentifier = localTimeZone.getID();
    }
}
