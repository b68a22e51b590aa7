/*
 * Holds an alert's Options values as a map from element name to text. parseXml fills the map from
 * the XML response, getValue looks values up by AlertInfoKey, and the Parcelable methods carry the
 * map between components. Names pass through StringHelper.toLowerCaseUs both when stored and when
 * looked up, so parsed names and keys are compared in the same form.
 */
package epic.mychart.android.library.alerts;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.StringHelper;

/**
 * The alert-specific values sent in an alert's Options element, keyed by element name.
 */
public class AlertInfo implements Parcelable
{
    public enum AlertInfoKey
    {
        ACCOUNT("Account"),
        AMOUNT_DUE("AmountDue"),
        DATE("Date"),
        DESCRIPTION("Description"),
        GUARANTOR_COUNT("GuarantorCount"),
        IS_OVERDUE("IsOverdue"),
        KEY("Key"),
        NAME("Name"),
        NOW_ENCOUNTER_CSN("NowEncounterCSN"),
        NUMBER_OF_DAY("NumberOfDay"),
        NUMBER_OF_ENCOUNTER_ALERTS("NumberOfEncounterAlerts"),
        PROVIDER_NAME("ProviderName"),
        VIDEO_VISIT_REMOTE_ORGANIZATION_ID("VideoVisitRemoteOrganizationID"),
        VIDEO_VISIT_REMOTE_ORGANIZATION_NAME("VideoVisitRemoteOrganizationName");

        private final String elementName;

        /**
         * elementName is the element name as written in the response. getElementKey converts it
         * the same way parseXml converts parsed names.
         */
        AlertInfoKey(String elementName)
        {
            this.elementName = elementName;
        }

        String getElementKey()
        {
            return StringHelper.toLowerCaseUs(elementName);
        }
    }

    /**
     * Maps converted element names to element text, with one entry per name.
     */
    private final HashMap<String, String> values = new HashMap<>();

    public AlertInfo()
    {
    }

    /**
     * Reads every child element of the calling element as a name/value pair.
     */
    public void parseXml(XmlPullParser parser, String callingElementName) throws XmlPullParserException, IOException
    {
        int eventType = parser.next();
        // The parser must sit on the calling element's start tag. The loop ends once the parser
        // leaves that element.
        while (JsonUtil.isInsideElement(parser, eventType, callingElementName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String name = StringHelper.toLowerCaseUs(JsonUtil.getElementName(parser));
                // nextText reads the text and moves to the end tag, so a child holding its own
                // elements raises XmlPullParserException. A repeated name keeps the last value.
                values.put(name, parser.nextText());
            }
            eventType = parser.next();
        }
    }

    public String getValue(AlertInfoKey key)
    {
        // Returns null when the element was not sent.
        return values.get(key.getElementKey());
    }

    public String getProviderName()
    {
        return getValue(AlertInfoKey.PROVIDER_NAME);
    }

    protected AlertInfo(Parcel in)
    {
        // Reads the count, then each key/value pair, in the order writeToParcel writes them.
        int size = in.readInt();
        for (int i = 0; i < size; i++)
        {
            values.put(in.readString(), in.readString());
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // An empty map writes only a zero count.
        out.writeInt(values.size());
        for (Map.Entry<String, String> entry : values.entrySet())
        {
            out.writeString(entry.getKey());
            out.writeString(entry.getValue());
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<AlertInfo> CREATOR = new Creator<AlertInfo>()
    {
        @Override
        public AlertInfo createFromParcel(Parcel in)
        {
            return new AlertInfo(in);
        }

        @Override
        public AlertInfo[] newArray(int size)
        {
            return new AlertInfo[size];
        }
    };
}
