package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.JsonUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A model class containing information about an Appointment cancel reason.
 */

public class CancelReason implements IParcelable {
    private String name;
    private String objectId;

    /**
     * Gets the cancel reason object ID.
     *
     * @return The cancel reason object ID.
     */
    public String getObjectId() {
        return objectId;
    }

    /**
     * Sets the cancel reason object ID.
     *
     * @param value The object ID value.
     */
    public void setObjectId(String value) {
        objectId = value;
    }

    /**
     * Sets the cancel reason name.
     *
     * @param value The name value.
     */
    public void setName(String value) {
        name = value;
    }

    /**
     * Gets the cancel reason name.
     *
     * @return The cancel reason name.
     */
    public String getName() {
        return name;
    }

    /**
     * Instantiate the CancelReason object from Xml.
     *
     * @param xpp The xml to parse.
     * @param endTagName The name of the end tag.
     *
     * @throws XmlPullParserException
     * @throws IOException
     */
    @Override
    public void parseFromXml(XmlPullParser xpp, String endTagName) throws XmlPullParserException, IOException {
        // Tags are matched ignoring case. Unknown tags are skipped, and a repeated tag overwrites
        // the earlier value.
        int eventType;
        eventType = xpp.next();
        while (JsonUtil.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = JsonUtil.getTagName(xpp);
                if (tagName.equalsIgnoreCase("Name")) {
                    setName(xpp.nextText());
                } else if (tagName.equalsIgnoreCase("ObjectID")) {
                    setObjectId(xpp.nextText());
                }
            }
            // Advancing here on every path keeps the loop from spinning on the same event.
            eventType = xpp.next();
        }
    }

    /**
     * Creates a Creator for CancelReason objects for reading/writing to/from Parcels.
     */
    public static final Parcelable.Creator<CancelReason> CREATOR = new Parcelable.Creator<CancelReason>() {
        @Override
        public CancelReason createFromParcel(Parcel in) {
            return new CancelReason(in);
        }

        @Override
        public CancelReason[] newArray(int size) {
            return new CancelReason[size];
        }
    };

    /**
     * Default constructor.
     */
    public CancelReason() {

    }

    /**
     * Constructor for use by the Creator interface.
     *
     * @param in The parcel containing the CancelReason state details.
     */
    public CancelReason(Parcel in) {
        // Read order must match writeToParcel: name first, then object ID.
        setName(in.readString());
        setObjectId(in.readString());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getName());
        out.writeString(getObjectId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // May return null if no Name element was parsed.
        return getName();
    }
}
