/*
 * Describes an organization: its id, name, whether it is external, its logo URL and its time zone.
 * It can be filled by Gson through the serialized names, by XML parsing, by the constructors, or
 * from a Parcel. A non-empty id makes the info valid. Being external as well makes it active. The
 * time zone is stored as a string and converted when read.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.TimeZone;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.StringHelper;

/**
 * The organization a piece of data comes from: the user's own (not external) or a linked one.
 */
public class OrganizationInfo implements IParcelable {
    /**
     * These SerializedName keys are the JSON names Gson uses to read each field. Renaming a Java
     * field is harmless, but changing a key stops that value from loading.
     */
    @SerializedName("OrganizationID")
    private String organizationId = "";
    @SerializedName("OrganizationName")
    private String name = "";
    @SerializedName("IsExternal")
    private boolean external;
    @SerializedName("LogoURL")
    private String logoUrl = "";
    @SerializedName("TimeZone")
    private String timeZone = "";

    public static final Parcelable.Creator<OrganizationInfo> CREATOR = new Parcelable.Creator<OrganizationInfo>() {
        @Override
        public OrganizationInfo createFromParcel(Parcel in) {
            return new OrganizationInfo(in);
        }

        @Override
        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };

    public OrganizationInfo() {
    }

    public OrganizationInfo(boolean external) {
        this.external = external;
    }

    public OrganizationInfo(String organizationId, String name, boolean external) {
        this.organizationId = organizationId;
        this.name = name;
        this.external = external;
    }

    /**
     * Copies the id, the name and the external flag. The logo URL is taken only when the source is
     * a PEOrganizationInfo, and otherwise stays "". The time zone is never set here.
     */
    public OrganizationInfo(IOrganizationInfo info) {
        this(info.getOrganizationID(), info.getOrganizationName(), info.isExternal());
        if (info instanceof PEOrganizationInfo) {
            logoUrl = ((PEOrganizationInfo) info).getImageURL();
        }
    }

    /**
     * The read order must mirror writeToParcel exactly. The boolean travels as an int, where any
     * non-zero value means true.
     */
    protected OrganizationInfo(Parcel in) {
        organizationId = in.readString();
        name = in.readString();
        external = in.readInt() != 0;
        logoUrl = in.readString();
        timeZone = in.readString();
    }

    /**
     * Returns the same field as getOrganizationId.
     */
    public String getOrgId() {
        return organizationId;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getName() {
        return name;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public void setIsExternal(boolean external) {
        setExternal(external);
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /** @return the organization's time zone, or null when it is unknown. */
    public TimeZone getTimeZone() {
        // An empty or null string gives null. Otherwise java.util.TimeZone resolves the id, and
        // that gives GMT for an id it does not recognize, not null.
        return StringHelper.isNullOrEmpty(timeZone) ? null : TimeZone.getTimeZone(timeZone);
    }

    /** Whether this names another (external) organization, whose own rules then apply to its data. */
    public boolean isActive() {
        // Both parts must hold. With id "X" and external false the result is false. With id "" and
        // external true it is also false.
        return isValid() && external;
    }

    /** Whether this names an organization. */
    public boolean isValid() {
        return !StringHelper.isNullOrEmpty(organizationId);
    }

    @Override
    public void parseFromXml(XmlPullParser parser, String endTagName) throws XmlPullParserException, IOException {
        for (int eventType = parser.next(); JsonUtil.shouldContinueParsing(parser, eventType, endTagName); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            switch (StringHelper.toLowerCaseUs(JsonUtil.getTagName(parser))) {
                case "organizationid": organizationId = parser.nextText(); break;
                case "organizationname": name = parser.nextText(); break;
                // Boolean.parseBoolean is true only for "true", in any letter case. Any other
                // text, or a missing value, gives false.
                case "isexternal": external = Boolean.parseBoolean(parser.nextText()); break;
                case "logourl": logoUrl = parser.nextText(); break;
                case "timezone": timeZone = parser.nextText(); break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(organizationId);
        dest.writeString(name);
        // Writes the boolean as 1 or 0, which the Parcel constructor reads back with != 0.
        dest.writeInt(external ? 1 : 0);
        dest.writeString(logoUrl);
        dest.writeString(timeZone);
    }
}
