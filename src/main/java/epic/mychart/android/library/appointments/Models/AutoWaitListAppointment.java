/*
 * Models an appointment on an automatic wait list: its csn, date and time, visit type, providers,
 * a time zone taken from the date text, and whether it is an in-home visit. parseFromXml fills the
 * fields from XML, and the Parcel constructor rebuilds them in the order writeToParcel writes
 * them. Both time zone helpers start from the organization of the first provider. getVisitTimeZone
 * swaps in the device zone for in-home visits, while getTimeZoneOrFallback falls back to the zone
 * parsed from the date text.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AutoWaitListAppointment implements IParcelable {

    private String csn;
    private Date dateTime;
    private Category visitType;
    private final ArrayList<Provider> providers = new ArrayList<>();
    /**
     * Set from the same text as dateTime during parsing, and read by getTimeZoneOrFallback as its
     * fallback.
     */
    private TimeZone timeZone;
    private boolean isInHomeVisit;

    /**
     * Gets the right TimeZone for the visit, which would usually be the org's TimeZone,
     * but in the case of In-Home Visits, is the patient's clock TimeZone.
     *
     * @return the org's timeZone or the patient's timezone if In-Home Visit, or null if the org's timeZone is unknown.
     */
    public TimeZone getVisitTimeZone() {
        TimeZone orgTimezone = null;
        Provider provider = getProvider();
        if (provider != null) {
            orgTimezone = provider.getOrganization().getTimeZone();
        }
        // Returns null when there is no provider or the provider's organization has no zone, even
        // for in-home visits. The device zone is therefore used only once an organization zone is
        // known.
        if (orgTimezone == null) {
            return null;
        }
        return isInHomeVisit() ? TimeZone.getDefault() : orgTimezone;
    }

    public Provider getProvider() {
        // The first provider in list order stands for the visit, and an empty list gives null.
        if (!providers.isEmpty()) {
            return providers.get(0);
        }
        return null;
    }

    public TimeZone getTimeZoneOrFallback() {
        Provider provider = getProvider();
        TimeZone orgTimezone = (provider != null) ? provider.getOrganization().getTimeZone() : null;
        // Unlike getVisitTimeZone, this ignores the in-home flag. When no organization zone is
        // known, it returns the zone parsed from the dateTime text, which can itself be null.
        return orgTimezone != null ? orgTimezone : timeZone;
    }

    public static final Parcelable.Creator<AutoWaitListAppointment> CREATOR = new Parcelable.Creator<AutoWaitListAppointment>() {
        @Override
        public AutoWaitListAppointment createFromParcel(Parcel in) {
            return new AutoWaitListAppointment(in);
        }

        @Override
        public AutoWaitListAppointment[] newArray(int size) {
            return new AutoWaitListAppointment[size];
        }
    };

    @Override
    public void parseFromXml(XmlPullParser xomParser, String endTag) throws XmlPullParserException, IOException {
        for (int eventType = xomParser.next(); JsonUtil.shouldContinueParsing(xomParser, eventType, endTag); eventType = xomParser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }

            switch (StringHelper.toLowerCaseUs(JsonUtil.getTagName(xomParser))) {
                case "csn":
                    setCsn(xomParser.nextText());
                    break;
                case "datetime":
                    // The same text is read twice, once for the instant and once for its zone,
                    // since a Date alone carries no zone.
                    String dateText = xomParser.nextText();
                    setDateTime(DateUtil.parseDate(dateText, DateUtil.DateFormatType.ISO_8601));
                    timeZone = DateUtil.parseTimeZone(dateText);
                    break;
                case "visittype":
                    visitType = new Category();
                    visitType.parseFromXml(xomParser, "VisitType");
                    break;
                case "providers":
                    // Parsed providers are added to the existing list rather than replacing it.
                    providers.addAll(JsonUtil.parseList(xomParser, "Provider", "Providers", Provider.class).getItems());
                    break;
                case "isinhomevisit":
                    // Boolean.valueOf gives true only for "true" in any case; any other text gives
                    // false.
                    isInHomeVisit = Boolean.valueOf(xomParser.nextText());
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(csn);
        // A null dateTime is written as -1. The reader restores a date only for values above 0, so
        // -1 and a time of exactly 0 both come back as null.
        out.writeLong(dateTime == null ? -1 : dateTime.getTime());
        out.writeParcelable(visitType, flags);
        out.writeTypedList(providers);
        // A null zone is written as an empty string, which the reader treats as no zone.
        out.writeString(timeZone == null ? "" : timeZone.getID());
        // Wrapped in a one-element array, so the reader must allocate an array of the same length
        // before reading.
        out.writeBooleanArray(new boolean[] {isInHomeVisit});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public AutoWaitListAppointment() {}

    public AutoWaitListAppointment(Parcel in) {
        csn = in.readString();

        long mills = in.readLong();
        if (mills > 0) {
            dateTime = new Date(mills);
        }

        visitType = in.readParcelable(Category.class.getClassLoader());
        in.readTypedList(providers, Provider.CREATOR);
        String timeZoneId = in.readString();
        if (!StringHelper.isEmpty(timeZoneId)) {
            timeZone = TimeZone.getTimeZone(timeZoneId);
        }
        boolean[] wrapper = new boolean[1];
        in.readBooleanArray(wrapper);
        isInHomeVisit = wrapper[0];
    }

    public String getCsn() {
        return csn;
    }

    private void setCsn(String value) {
        csn = value;
    }

    public Date getDateTime() {
        return dateTime;
    }

    private void setDateTime(Date value) {
        dateTime = value;
    }

    public String getVisitTypeName() {
        // Expects visitType to have been set by parsing or by the parcel.
        return visitType.getName();
    }

    public boolean isInHomeVisit() {
        return isInHomeVisit;
    }
}
