/*
 * Holds a diagnosis name and object ID. parseFromXml fills them from XML, and the Parcel
 * constructor reads them in the order writeToParcel writes them; toString returns the name.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.JsonUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Diagnosis implements IParcelable {
    private String name;
    private String objectId;

    public void setObjectId(String value) {
        objectId = value;
    }

    public void setName(String value) {
        name = value;
    }

    @Override
    public void parseFromXml(XmlPullParser xpp, String endTagName) throws XmlPullParserException, IOException {
        int eventType;
        eventType = xpp.next();
        // Loops until JsonUtil.shouldContinueParsing signals the endTagName close. Name and
        // ObjectID match ignoring case, and other tags are skipped.
        while (JsonUtil.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = JsonUtil.getTagName(xpp);
                if (tagName.equalsIgnoreCase("Name")) {
                    setName(xpp.nextText());
                } else if (tagName.equalsIgnoreCase("ObjectID")) {
                    setObjectId(xpp.nextText());
                }
            }
            eventType = xpp.next();
        }
    }

    public static final Parcelable.Creator<Diagnosis> CREATOR = new Parcelable.Creator<Diagnosis>() {
        @Override
        public Diagnosis createFromParcel(Parcel in) {
            return new Diagnosis(in);
        }

        @Override
        public Diagnosis[] newArray(int size) {
            return new Diagnosis[size];
        }
    };

    public Diagnosis() {}

    public Diagnosis(Parcel in) {
        // Reads name then objectId, the same order writeToParcel uses; changing either side alone
        // would swap the two values.
        name = in.readString();
        objectId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(objectId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Returns null if no name was parsed or parceled.
        return name;
    }
}
