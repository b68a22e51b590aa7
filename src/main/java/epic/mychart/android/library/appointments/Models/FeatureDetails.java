/*
 * Holds the id, image URL and name of a feature, filled either from an XML element by parseFromXml
 * or from a Parcel through CREATOR. writeToParcel writes the three strings to the Parcel and the
 * Parcel constructor reads them back in the same order, so the two must change together.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.JsonUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An FDI feature offered with an appointment (e.g. the arrival additional actions).
 */
public class FeatureDetails implements IParcelable {
    private String fdiId;
    private String imageUrl;
    private String name;

    public FeatureDetails() {}

    /**
     * Reads in the order writeToParcel writes: id, image URL, name; reordering one side alone
     * would swap the fields.
     */
    public FeatureDetails(Parcel in) {
        fdiId = in.readString();
        imageUrl = in.readString();
        name = in.readString();
    }

    public String getFdiId() {
        return fdiId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * Tag names match without regard to case, and each field takes the text of its element.
     * Unknown tags are passed over. A field whose element is absent keeps its prior value, which
     * is null on a new instance.
     */
    @Override
    public void parseFromXml(XmlPullParser xpp, String endTagName) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while (JsonUtil.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = JsonUtil.getTagName(xpp);
                if (tagName.equalsIgnoreCase("FdiId")) {
                    fdiId = xpp.nextText();
                } else if (tagName.equalsIgnoreCase("ImageUrl")) {
                    imageUrl = xpp.nextText();
                } else if (tagName.equalsIgnoreCase("Name")) {
                    name = xpp.nextText();
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(fdiId);
        out.writeString(imageUrl);
        out.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FeatureDetails> CREATOR = new Parcelable.Creator<FeatureDetails>() {
        @Override
        public FeatureDetails createFromParcel(Parcel in) {
            return new FeatureDetails(in);
        }

        @Override
        public FeatureDetails[] newArray(int size) {
            return new FeatureDetails[size];
        }
    };
}
