package epic.mychart.android.library.alerts.models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The raw alert data parsed from XML, used to build the typed alerts.
 */
public class DummyAlert implements IParcelable
{
    /**
     * The number of children of this alert
     */
    private int count;

    /**
     * Details about the alert specific fields of the alert
     */
    private final AlertInfo alertInfo;

    /**
     * The type of the alert
     */
    private AlertType alertType = AlertType.NONE;

    /**
     * The key used to distinguish the alert
     */
    private String key;

    /**
     * The patient index the alert belongs to
     */
    private int patientIndex;

    /**
     * True if the alert is persistent, false otherwise
     */
    private boolean persistent = false;

    /**
     * The priority of the alert
     */
    private int priority = 0;

    /**
     * @exclude
     * Public zero arg constructor for parcelable
     */
    public DummyAlert()
    {
        // alertInfo is final and set in both constructors, so getAlertInfo never returns a field
        // that was left unassigned.
        alertInfo = new AlertInfo();
    }

    /**
     * Parses the alert from XML until the end of the calling element.
     *
     * @param parser
     */
    @Override
    public void parseFromXml(XmlPullParser parser, String callingElementName) throws XmlPullParserException, IOException
    {
        // The parser walks every event until the calling element closes. Elements it does not
        // recognise are skipped, but their child elements are still visited, so a nested element
        // with a matching name is read as well.
        int eventType = parser.next();
        // Dive down into every child element until we reach the calling element, meaning we've parsed out all the child nodes
        while(JsonUtil.isInsideElement(parser, eventType, callingElementName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Element names are lowercased with a fixed US locale, so matching ignores case
                // and does not depend on the device language.
                String name = StringHelper.toLowerCaseUs(JsonUtil.getElementName(parser));
                switch(name)
                {
                    case "count":
                    {
                        String countString = parser.nextText();
                        // Empty text gives 0. Any other text that is not a number throws
                        // NumberFormatException out of this method.
                        count = StringHelper.isEmpty(countString) ? 0 : Integer.parseInt(countString);
                        break;
                    }
                    case "key":
                    {
                        key = parser.nextText();
                        break;
                    }
                    case "type":
                    {
                        // Under the MyChart_2010_Service namespace the type is read as a name.
                        // Under any other namespace it is read as a number, and text that is not a
                        // number throws NumberFormatException.
                        alertType = parser.getNamespace().equals(JsonUtil.getNamespace(CustomAsyncTask.Namespace.MyChart_2010_Service)) ?
                                AlertType.fromString(parser.nextText()) : AlertType.fromInt(Integer.valueOf(parser.nextText()));
                        break;
                    }
                    case "patientindex":
                    {
                        // Text that cannot be parsed falls back to the local user's index.
                        patientIndex = StringHelper.parseIntOrDefault(parser.nextText(), Session.getLocalUserIndex());
                        break;
                    }
                    case "options":
                    {
                        // "Options" is passed as the element name that ends the nested parse.
                        // Together with the lowercased match, this handles the element whatever
                        // its case.
                        alertInfo.parseXml(parser, "Options");
                        break;
                    }
                    case "priority":
                    {
                        // Unlike count, empty or non-numeric text here throws
                        // NumberFormatException rather than giving a default.
                        priority = Integer.valueOf(parser.nextText());
                        break;
                    }
                    case "ispersistent":
                    {
                        // Boolean.valueOf is true only for "true", ignoring case. Any other text,
                        // or empty text, gives false.
                        persistent = Boolean.valueOf(parser.nextText());
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }

            // nextText leaves the parser on the END_TAG, so this next() moves past the element
            // just read.
            eventType = parser.next();
        }
    }

    /**
     * Parcelable generated methods
     * @param out
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The write order must match the read order in DummyAlert(Parcel) exactly: count, key,
        // type, patientIndex, alertInfo, persistent, priority.
        out.writeInt(count);
        out.writeString(key);
        // The type is stored as its integer code and restored with AlertType.fromInt.
        out.writeInt(alertType.getTypeInt());
        out.writeInt(patientIndex);
        out.writeParcelable(alertInfo, flags);
        // Parcel has no boolean writer here, so the flag is stored as a byte: 1 for true, 0 for
        // false.
        out.writeByte((byte) (persistent ? 1 : 0));
        out.writeInt(priority);
    }

    /**
     * Parcelable generated methods
     * @param in
     */
    public DummyAlert(Parcel in)
    {
        // Reads fields in the same order writeToParcel writes them. Changing one side only shifts
        // every field after it.
        count = in.readInt();
        key = in.readString();
        alertType = AlertType.fromInt(in.readInt());
        patientIndex = in.readInt();
        alertInfo = (AlertInfo) in.readParcelable(AlertInfo.class.getClassLoader());
        persistent = in.readByte() != 0;
        priority = in.readInt();
    }

    /**
     * Parcelable generated methods
     */
    public static final Parcelable.Creator<DummyAlert> CREATOR = new Parcelable.Creator<DummyAlert>()
    {
        @Override
        public DummyAlert createFromParcel(Parcel in)
        {
            return new DummyAlert(in);
        }

        @Override
        public DummyAlert[] newArray(int size)
        {
            return new DummyAlert[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    /**
     * The details about the actual alert
     *
     * @return the details about the actual alert
     */
    public AlertInfo getAlertInfo()
    {
        return alertInfo;
    }

    /**
     * @return The type of the alert;
     */
    public AlertType getAlertType()
    {
        return alertType;
    }

    /**
     * The number of children alerts
     *
     * @return the number of children alerts
     */
    public int getCount()
    {
        return count;
    }

    /**
     * @return The patientIndex that the alert belongs to
     */
    public int getPatientIndex()
    {
        return patientIndex;
    }

    /**
     * @return The priority of the alert
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * Sets the patient index the alert belongs to
     *
     * @param patientIndex
     */
    public void setPatientIndex(int patientIndex)
    {
        // Only affects alerts built after this call, because BaseAlert copies the index in its
        // constructor.
        this.patientIndex = patientIndex;
    }
}
