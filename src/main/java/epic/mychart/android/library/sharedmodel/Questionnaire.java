/*
 * Holds a questionnaire's id and name, filled from XML or restored from a Parcel. Both fields
 * default to "", so an empty element leaves an empty name rather than null.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.StringHelper;

/**
 * A questionnaire the patient is asked to fill in (e.g. before an appointment).
 */
public class Questionnaire implements IParcelable {
    private String id = "";
    private String name = "";

    public static final Parcelable.Creator<Questionnaire> CREATOR = new Parcelable.Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };

    public Questionnaire() {
    }

    /**
     * Reads id and then name, the same order writeToParcel writes them. Swapping either side would
     * swap the two values.
     */
    protected Questionnaire(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getName() {
        return name;
    }

    @Override
    public void parseFromXml(XmlPullParser parser, String endTagName) throws XmlPullParserException, IOException {
        // Parses until JsonUtil.shouldContinueParsing stops at endTagName. Tag names are matched
        // in lowercase, other tags are ignored, and a repeated tag keeps the last value.
        for (int eventType = parser.next(); JsonUtil.shouldContinueParsing(parser, eventType, endTagName); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            switch (StringHelper.toLowerCaseUs(JsonUtil.getTagName(parser))) {
                case "id": id = parser.nextText(); break;
                case "name": name = parser.nextText(); break;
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
    }
}
