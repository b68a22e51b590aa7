/*
 * Holds an organization's ID, name, logo URL, link type, external flag, last refresh date and link
 * status, filled from server JSON by Gson or rebuilt from a Parcel. It serves both as
 * IOrganizationInfo for callers that need the data source's details and as an image data source
 * whose URL is the logo, so the logo loads like any other image. The last refresh date is kept as
 * the server's string and parsed anew on each call to getLastRefreshDate.
 */
package com.brivitra.patientengagement.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The organization a piece of data comes from, as sent by the server; its logo can be loaded as an image.
 */
public class PEOrganizationInfo implements IOrganizationInfo, IImageDataSource, Parcelable {

    /** How the organization is linked to the user's own. */
    public enum OrganizationLinkType {
        /**
         * The int field organizationLinkType holds these numbers rather than the enum, so compare
         * it with getValue(), for example 2 for Dxr.
         */
        Dxr(2);

        private final int value;

        OrganizationLinkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static final Creator<PEOrganizationInfo> CREATOR = new Creator<PEOrganizationInfo>() {
        @Override
        public PEOrganizationInfo createFromParcel(Parcel in) {
            return new PEOrganizationInfo(in);
        }

        @Override
        public PEOrganizationInfo[] newArray(int size) {
            return new PEOrganizationInfo[size];
        }
    };

    @SerializedName("OrganizationID")
    private String organizationID;
    @SerializedName("OrganizationName")
    private String organizationName;
    @SerializedName("LogoUrl")
    private String logoUrl;
    @SerializedName("OrganizationLinkType")
    private int organizationLinkType;
    @SerializedName("IsExternal")
    private boolean external;
    @SerializedName("LastRefreshDate")
    private String lastRefreshDate;
    @SerializedName("LinkStatus")
    private int linkStatus;

    public PEOrganizationInfo() {
    }

    /**
     * Leaves lastRefreshDate null and linkStatus 0, so getLastRefreshDate returns whatever
     * DateUtil.parseDate gives for null.
     */
    public PEOrganizationInfo(String organizationID, String organizationName, String logoUrl, int organizationLinkType, boolean external) {
        this.organizationID = organizationID;
        this.organizationName = organizationName;
        this.logoUrl = logoUrl;
        this.organizationLinkType = organizationLinkType;
        this.external = external;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the boolean travels as an
     * int, 1 for true and 0 for false.
     */
    protected PEOrganizationInfo(Parcel in) {
        organizationID = in.readString();
        organizationName = in.readString();
        logoUrl = in.readString();
        organizationLinkType = in.readInt();
        external = in.readInt() != 0;
        lastRefreshDate = in.readString();
        linkStatus = in.readInt();
    }

    @Override
    public String getOrganizationID() {
        return organizationID;
    }

    @Override
    public String getOrganizationName() {
        return organizationName;
    }

    @Override
    public boolean isExternal() {
        return external;
    }

    @Override
    public int getOrganizationLinkType() {
        return organizationLinkType;
    }

    /**
     * Parses the stored string on every call instead of caching a Date; the accepted format is
     * whatever DateUtil.parseDate handles.
     */
    public Date getLastRefreshDate() {
        return DateUtil.parseDate(lastRefreshDate);
    }

    public int getLinkStatus() {
        return linkStatus;
    }

    /**
     * @return the URL of the organization's logo.
     */
    @Override
    public String getImageURL() {
        return logoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(organizationID);
        dest.writeString(organizationName);
        dest.writeString(logoUrl);
        dest.writeInt(organizationLinkType);
        dest.writeInt(external ? 1 : 0);
        dest.writeString(lastRefreshDate);
        dest.writeInt(linkStatus);
    }
}
