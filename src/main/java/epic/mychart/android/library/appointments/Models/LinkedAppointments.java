/*
 * Carries a list of appointments, the cancel reasons that go with them, and two flags: whether
 * comments are allowed and whether a cancel reason is required. buildLinkedAppointmentsRequest
 * builds the SOAP request text used to fetch this data. parseFromXml fills the fields from the
 * response XML, and writeToParcel and the Parcel constructor pass the object between Android
 * components. Either list may be null when the response lacks it.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.ParcelableResultSet;
import epic.mychart.android.library.customobjects.ResultSet;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.SoapRequestBuilder;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Linked appointments info
 */

public class LinkedAppointments implements IParcelable {
    private boolean allowComments;
    private ParcelableResultSet<CancelReason> cancelReasons;
    private ParcelableResultSet<Appointment> appointments;
    private boolean cancelReasonRequired;

    public boolean isAllowComments() {
        return allowComments;
    }

    /**
     * The getters expose the lists as plain ResultSet and return null until parsing or the parcel
     * sets them.
     */
    public ResultSet<CancelReason> getCancelReasons() {
        return cancelReasons;
    }

    public ResultSet<Appointment> getAppointments() {
        return appointments;
    }

    public boolean isCancelReasonRequired() {
        return cancelReasonRequired;
    }

    public void setAllowComments(boolean allowComments) {
        this.allowComments = allowComments;
    }

    public void setCancelReasonRequired(boolean cancelReasonRequired) {
        this.cancelReasonRequired = cancelReasonRequired;
    }

    /**
     * Sets the cancel reasons list.
     *
     * @param list CancelReason list.
     */
    public void setCancelReasons(ParcelableResultSet<CancelReason> list) {
        cancelReasons = list;
    }

    /**
     * Set the appointments list.
     *
     * @param array Appointment list.
     */
    public void setAppointments(ParcelableResultSet<Appointment> array) {
        appointments = array;
    }

    /**
     * Build the get linked appointments request using a {@link SoapRequestBuilder}.
     *
     * @param dat The dat for the request
     * @param org The org for the request
     * @return the xml as a string
     * @throws IOException if the request cannot be written
     */
    public static String buildLinkedAppointmentsRequest(String dat, OrganizationInfo org) throws IOException {
        // Calls must stay paired and ordered: startRequest, then the GetLinkedAppointmentsRequest
        // element and its children, then the matching endElement, and endRequest before toString
        // reads the text.
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2018_Service);
        builder.startRequest();
        builder.startElement("GetLinkedAppointmentsRequest");
        builder.addElement("Dat", dat);
        // Without an organization, only Dat is sent. With one, IsExternal is added as "true" or
        // "false", followed by OrganizationId.
        if (org != null) {
            builder.addElement("IsExternal", String.valueOf(org.isExternal()));
            builder.addElement("OrganizationId", org.getOrganizationId());
        }
        builder.endElement("GetLinkedAppointmentsRequest");
        builder.endRequest();
        return builder.toString();
    }

    /**
     * Instantiate a LinkedAppointments object from XML.
     *
     * @param xpp The parser to use for parsing XML
     * @param endTagName The end tag to stop the parsing process
     */
    @Override
    public void parseFromXml(XmlPullParser xpp, String endTagName) throws XmlPullParserException, IOException {
        int eventType;
        eventType = xpp.next();
        while (JsonUtil.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = JsonUtil.getTagName(xpp);
                // Tag names match ignoring case, and tags not listed are skipped.
                if (tagName.equalsIgnoreCase("AllowComments")) {
                    setAllowComments(Boolean.parseBoolean(xpp.nextText()));
                } else if (tagName.equalsIgnoreCase("Appointments")) {
                    // JsonUtil.parseResultSet reads Appointment items until the Appointments end
                    // tag, replacing any earlier list.
                    appointments = JsonUtil.parseResultSet(xpp, "Appointment", "Appointments", Appointment.class);
                } else if (tagName.equalsIgnoreCase("CancelReasonRequired")) {
                    setCancelReasonRequired(Boolean.parseBoolean(xpp.nextText()));
                } else if (tagName.equalsIgnoreCase("CancelReasons")) {
                    // Cancel reason items arrive under WPObject tags and are parsed as
                    // CancelReason objects.
                    cancelReasons = JsonUtil.parseResultSet(xpp, "WPObject", "CancelReasons", CancelReason.class);
                }
            }
            eventType = xpp.next();
        }
    }

    public static final Parcelable.Creator<LinkedAppointments> CREATOR = new Parcelable.Creator<LinkedAppointments>() {
        @Override
        public LinkedAppointments createFromParcel(Parcel in) {
            return new LinkedAppointments(in);
        }

        @Override
        public LinkedAppointments[] newArray(int size) {
            return new LinkedAppointments[size];
        }
    };

    public LinkedAppointments() {
    }

    public LinkedAppointments(Parcel in) {
        // Read order mirrors writeToParcel: the two flags, then the appointments bundle, then the
        // cancel reasons bundle.
        boolean[] booleans = new boolean[2];
        in.readBooleanArray(booleans);
        setAllowComments(booleans[0]);
        setCancelReasonRequired(booleans[1]);

        Bundle appointmentsBundle = in.readBundle();
        // A null bundle stands for a null list, so a list that was absent before parceling stays
        // null after.
        setAppointments(appointmentsBundle == null ? null : new ParcelableResultSet<Appointment>(appointmentsBundle));
        Bundle cancelReasonsBundle = in.readBundle();
        setCancelReasons(cancelReasonsBundle == null ? null : new ParcelableResultSet<CancelReason>(cancelReasonsBundle));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBooleanArray(new boolean[]{allowComments, cancelReasonRequired});
        // Each list travels as the Bundle from toBundle. A null list is written as a null bundle
        // so the reader can restore it as null.
        out.writeBundle(appointments == null ? null : appointments.toBundle());
        out.writeBundle(cancelReasons == null ? null : cancelReasons.toBundle());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
