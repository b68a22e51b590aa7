/*
 * Holds a goal's name and description. parseFromXml fills them from the XML reply, and the Parcel
 * constructor fills them from data that writeToParcel writes in the same name-then-description
 * order. ClinicalService uses isReadable to drop goals without a usable name.
 */
package epic.mychart.android.library.clinical;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.StringHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A health goal of the patient, as read from the server's Goal element.
 */
public class Goal implements IParcelable {
    private String name = "";
    private String description = "";

    public static final Creator<Goal> CREATOR = new Creator<Goal>() {
        @Override
        public Goal createFromParcel(Parcel in) {
            return new Goal(in);
        }

        @Override
        public Goal[] newArray(int size) {
            return new Goal[size];
        }
    };

    public Goal() {
    }

    /**
     * Reads name then description, the order writeToParcel writes them.
     */
    protected Goal(Parcel in) {
        name = in.readString();
        description = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** A goal without a name can't be shown. */
    public boolean isReadable() {
        // Null, empty and whitespace-only names all fail, so " " is unreadable while "Walk" is
        // readable; the description is never checked.
        return !StringHelper.isNullOrWhiteSpace(name);
    }

    @Override
    public void parseFromXml(XmlPullParser parser, String endTagName) throws XmlPullParserException, IOException {
        for (int eventType = parser.next(); JsonUtil.shouldContinueParsing(parser, eventType, endTagName); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            // Tag names are matched lower-cased with the US locale; other tags are skipped, and
            // fields absent from the XML stay empty strings.
            switch (StringHelper.toLowerCaseUs(JsonUtil.getTagName(parser))) {
                case "name": name = parser.nextText(); break;
                case "description": description = parser.nextText(); break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
    }
}
