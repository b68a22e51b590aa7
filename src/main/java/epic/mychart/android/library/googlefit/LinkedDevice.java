/*
 * Holds the ID, name and info text of a linked device. It is filled either by reading child
 * elements from an XML pull parser or by restoring from a Parcel. Two devices count as equal when
 * their IDs are equal, and equals and hashCode both use only the ID so they agree.
 */
package epic.mychart.android.library.googlefit;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.JsonUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Google Fit device object
 */
public class LinkedDevice implements IParcelable {
    private String deviceName;
    private String deviceId;
    private String deviceInfo;

    public LinkedDevice(){
        // Empty strings rather than nulls let a default instance be used in hashCode and equals
        // without a null ID.
        deviceId = "";
        deviceName = "";
        deviceInfo = "";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof LinkedDevice)){
            return false;
        }

        LinkedDevice rhs = (LinkedDevice) obj;
        return rhs.getId().equals(getId());
    }

    @Override
    public void parseFromXml(XmlPullParser xml, String endTag) throws XmlPullParserException, IOException {
        String tagName;
        int token;
        // The loop keeps reading tokens until JsonUtil.shouldContinueParsing stops it at endTag.
        // Start-tag names pass through TextUtil.normalize before matching, and tags other than id,
        // name and info are skipped. nextText consumes the element's text up to its end tag.
        do {
            token = xml.next();
            // Find all start tags
            if (token == XmlPullParser.START_TAG) {
                tagName = TextUtil.normalize(JsonUtil.getTagName(xml));
                switch (tagName) {
                    case "id":
                        deviceId = xml.nextText();
                        break;
                    case "name":
                        deviceName = xml.nextText();
                        break;
                    case "info":
                        deviceInfo = xml.nextText();
                        break;
                }
            }
        } while (JsonUtil.shouldContinueParsing(xml, token, endTag));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, name, info) must match the read order in the Parcel constructor, or
        // the fields will be swapped on restore.
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(deviceInfo);
    }

    public static final Parcelable.Creator<LinkedDevice> CREATOR = new Parcelable.Creator<LinkedDevice>() {
        @Override
        public LinkedDevice createFromParcel(Parcel source) {
            return new LinkedDevice(source);
        }

        @Override
        public LinkedDevice[] newArray(int size) {
            return new LinkedDevice[size];
        }
    };

    public LinkedDevice(Parcel parcel) {
        deviceId = parcel.readString();
        deviceName = parcel.readString();
        deviceInfo = parcel.readString();
    }

    public String getId(){ return deviceId; }

    String getName(){ return deviceName; }

    String getInfo(){ return deviceInfo; }

    /**
     * Always returns true, whatever the fields hold.
     */
    public boolean isConnected(){
        return true;
    }

    @Override
    public int hashCode() {
        return deviceId.hashCode();
    }
}
