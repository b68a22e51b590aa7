/*
 * Holds a named category read from a server XML element, and moves it between components as a
 * Parcelable. parseFromXml reads child elements up to the end tag, and the parcel code writes and
 * reads the single name string in the same order.
 */
package epic.mychart.android.library.customobjects;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.JsonUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A named category read from a server XML element (e.g. a visit type).
 */
public class Category implements IParcelable {
    private String name;

    /**
     * Android rebuilds Category objects from parcels through this creator, which uses the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public Category() {
    }

    /**
     * Reads exactly what writeToParcel writes; the two must stay in step.
     */
    public Category(Parcel in) {
        name = in.readString();
    }

    @Override
    public void parseFromXml(XmlPullParser xpp, String endTagName) throws XmlPullParserException, IOException {
        // Calling next first moves past the element's own start tag. The loop ends when
        // JsonUtil.shouldContinueParsing reports the given end tag.
        int eventType = xpp.next();
        while (JsonUtil.shouldContinueParsing(xpp, eventType, endTagName)) {
            // The tag name is matched case-insensitively. If Name appears twice, the later value
            // wins.
            if (eventType == XmlPullParser.START_TAG && JsonUtil.getTagName(xpp).equalsIgnoreCase("Name")) {
                name = xpp.nextText();
            }
            eventType = xpp.next();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
