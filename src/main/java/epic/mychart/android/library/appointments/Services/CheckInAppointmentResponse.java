/*
 * Carries the outcome of an arrival check-in: an arrival status, whether electronic check-in is
 * open, and a message. AppointmentService.checkInAppointment asks for this type by class and by
 * the tag name CheckInAppointmentResponse. parseFromXml fills it, and the Parcel constructor and
 * writeToParcel copy it in a fixed order.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.JsonUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The server's answer to an appointment arrival: where the patient stands, and what to do next.
 */
public class CheckInAppointmentResponse implements IParcelable {
    public enum ArrivalStatus {
        UNKNOWN,
        SIT_DOWN
    }

    /**
     * Defaults to UNKNOWN, so a response without an ArrivalStatus element still has a non-null
     * status for ordinal().
     */
    private ArrivalStatus arrivalStatus = ArrivalStatus.UNKNOWN;
    private boolean isECheckInEligible;
    private String message;

    public CheckInAppointmentResponse() {}

    protected CheckInAppointmentResponse(Parcel in) {
        // The status travels as its ordinal, so SIT_DOWN is 1; reordering the enum changes what a
        // written number means.
        arrivalStatus = ArrivalStatus.values()[in.readInt()];
        isECheckInEligible = in.readByte() != 0;
        message = in.readString();
    }

    public ArrivalStatus getArrivalStatus() {
        return arrivalStatus;
    }

    public boolean isECheckInEligible() {
        return isECheckInEligible;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void parseFromXml(XmlPullParser xpp, String endTagName) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while (JsonUtil.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = JsonUtil.getTagName(xpp);
                if (tagName.equalsIgnoreCase("ArrivalStatus")) {
                    // Only the text SitDown, in any case, gives SIT_DOWN; every other value,
                    // including empty text, gives UNKNOWN.
                    arrivalStatus = "SitDown".equalsIgnoreCase(xpp.nextText()) ? ArrivalStatus.SIT_DOWN : ArrivalStatus.UNKNOWN;
                } else if (tagName.equalsIgnoreCase("IsECheckInEligible")) {
                    // Boolean.parseBoolean is true only for the text true in any case, so 1 or yes
                    // reads as false.
                    isECheckInEligible = Boolean.parseBoolean(xpp.nextText());
                } else if (tagName.equalsIgnoreCase("Message")) {
                    message = xpp.nextText();
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Status int, then flag byte, then message string, the same order the Parcel constructor
        // reads.
        dest.writeInt(arrivalStatus.ordinal());
        dest.writeByte((byte) (isECheckInEligible ? 1 : 0));
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CheckInAppointmentResponse> CREATOR = new Parcelable.Creator<CheckInAppointmentResponse>() {
        @Override
        public CheckInAppointmentResponse createFromParcel(Parcel in) {
            return new CheckInAppointmentResponse(in);
        }

        @Override
        public CheckInAppointmentResponse[] newArray(int size) {
            return new CheckInAppointmentResponse[size];
        }
    };
}
