/*
 * Models a provider the patient can message. It is filled by Gson through the serialized names, by
 * XML parsing, or from a Parcel. It implements the messaging API's provider interface, so the
 * messaging code reads its id, name, photo, PCP details and organization. The nested Department
 * and OrganizationInfo are parsed and parceled by their own classes. getOrganization never returns
 * null, so callers such as getPEOrganizationForMessage can use it directly.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Date;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.StringHelper;

/**
 * A provider (doctor) of the patient's care team or of an appointment, whom the patient can message.
 */
public class Provider implements IParcelable, IMessagingComponentAPI.IMessageProvider {
    @SerializedName("ID")
    private String id = "";
    @SerializedName("Name")
    private String name = "";
    @SerializedName("Specialty")
    private String specialty = "";
    @SerializedName("PhotoURL")
    private String photoUrl = "";
    @SerializedName("IsPCP")
    private boolean pcp;
    @SerializedName("PCPType")
    private String pcpType = "";
    @SerializedName("IsIDEncrypted")
    private boolean idEncrypted;
    @SerializedName("OutOfContactEndDate")
    private String outOfContactEndDate = "";
    /**
     * Has no default, so it stays null unless the JSON, XML or Parcel provides one.
     */
    @SerializedName("Department")
    private Department department;
    /**
     * Starts as an empty, invalid OrganizationInfo. Gson or a Parcel can still set it to null,
     * which is why getOrganization checks for null.
     */
    @SerializedName("Organization")
    private OrganizationInfo organization = new OrganizationInfo();

    public static final Parcelable.Creator<Provider> CREATOR = new Parcelable.Creator<Provider>() {
        @Override
        public Provider createFromParcel(Parcel in) {
            return new Provider(in);
        }

        @Override
        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };

    public Provider() {
    }

    /** @param idEncrypted whether the server sends this provider's id encrypted. */
    public Provider(boolean idEncrypted) {
        this.idEncrypted = idEncrypted;
    }

    /** A provider known only from the details shown on its card. */
    public Provider(String id, String name, String specialty, String location, String phone, boolean canLetters,
                    boolean canFlowsheet, boolean canMyChartNow, boolean isHiddenProvider, String myChartNowMessage,
                    boolean isElectronic, String visitId, String visitDepartment, boolean idEncrypted) {
        this.id = id;
        this.name = name;
        this.specialty = specialty;
        this.idEncrypted = idEncrypted;
    }

    /**
     * The read order must mirror writeToParcel field for field. Department and OrganizationInfo
     * are read with their own class loaders, and a null that was written comes back as null.
     */
    protected Provider(Parcel in) {
        id = in.readString();
        name = in.readString();
        specialty = in.readString();
        photoUrl = in.readString();
        pcp = in.readInt() != 0;
        pcpType = in.readString();
        idEncrypted = in.readInt() != 0;
        outOfContactEndDate = in.readString();
        department = in.readParcelable(Department.class.getClassLoader());
        organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public boolean isPcp() {
        return pcp;
    }

    @Override
    public boolean isIdEncrypted() {
        return idEncrypted;
    }

    @Override
    public String getPcpType() {
        return pcpType;
    }

    /**
     * Converts the organization into the PEOrganizationInfo type the messaging API expects,
     * copying id, name, logo URL and the external flag.
     */
    @Override
    public PEOrganizationInfo getPEOrganizationForMessage() {
        OrganizationInfo org = getOrganization();
        return new PEOrganizationInfo(org.getOrganizationId(), org.getName(), org.getLogoUrl(), 0, org.isExternal());
    }

    @Override
    public Date getOutOfContactEndDate() {
        // A stored value that is empty or null means there is no end date, so this returns null.
        // Otherwise the text is parsed as ISO 8601 by DateUtil.
        return StringHelper.isNullOrEmpty(outOfContactEndDate) ? null : DateUtil.parseDate(outOfContactEndDate, DateUtil.DateFormatType.ISO_8601);
    }

    public Department getDepartment() {
        return department;
    }

    /**
     * Replaces a null organization with an empty one and stores it, so later calls return that
     * same object.
     */
    public OrganizationInfo getOrganization() {
        if (organization == null) {
            organization = new OrganizationInfo();
        }
        return organization;
    }

    @Override
    public void parseFromXml(XmlPullParser parser, String endTagName) throws XmlPullParserException, IOException {
        for (int eventType = parser.next(); JsonUtil.shouldContinueParsing(parser, eventType, endTagName); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            switch (StringHelper.toLowerCaseUs(JsonUtil.getTagName(parser))) {
                case "id": id = parser.nextText(); break;
                case "name": name = parser.nextText(); break;
                case "specialty": specialty = parser.nextText(); break;
                case "photourl": photoUrl = parser.nextText(); break;
                case "ispcp": pcp = Boolean.parseBoolean(parser.nextText()); break;
                case "pcptype": pcpType = parser.nextText(); break;
                case "isidencrypted": idEncrypted = Boolean.parseBoolean(parser.nextText()); break;
                case "outofcontactenddate": outOfContactEndDate = parser.nextText(); break;
                // Nested elements are handed to the child's own parser with the child's end tag
                // name. The child consumes events up to its closing tag, and then this loop
                // carries on with the provider's remaining tags. A repeated tag replaces the
                // earlier child.
                case "department":
                    department = new Department();
                    department.parseFromXml(parser, "Department");
                    break;
                case "organization":
                    organization = new OrganizationInfo();
                    organization.parseFromXml(parser, "Organization");
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(specialty);
        dest.writeString(photoUrl);
        dest.writeInt(pcp ? 1 : 0);
        dest.writeString(pcpType);
        dest.writeInt(idEncrypted ? 1 : 0);
        dest.writeString(outOfContactEndDate);
        // writeParcelable records a null department or organization as null, so the Parcel
        // constructor can read it back.
        dest.writeParcelable(department, flags);
        dest.writeParcelable(organization, flags);
    }
}
