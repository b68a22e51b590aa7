/*
 * Holds the name of one procedure in a surgical case, read from the Name child of its XML element
 * or from a Parcel; SurgicalCase parses and parcels lists of these.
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
 * A procedure planned within a surgical case.
 */
public class SurgicalProcedure implements IParcelable {
    private String name;

    public SurgicalProcedure() {}

    /**
     * Reads the single string writeToParcel writes; the two must stay in step.
     */
    public SurgicalProcedure(Parcel in) {
        name = in.readString();
    }

    public String getName() {
        return name;
    }

    @Override
    public void parseFromXml(XmlPullParser xpp, String endTagName) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while (JsonUtil.shouldContinueParsing(xpp, eventType, endTagName)) {
            // Only Name is read, matched without regard to case. nextText leaves the parser on
            // Name's end tag, so the next() below moves past it. Other children are stepped over
            // event by event.
            if (eventType == XmlPullParser.START_TAG && JsonUtil.getTagName(xpp).equalsIgnoreCase("Name")) {
                name = xpp.nextText();
            }
            eventType = xpp.next();
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SurgicalProcedure> CREATOR = new Parcelable.Creator<SurgicalProcedure>() {
        @Override
        public SurgicalProcedure createFromParcel(Parcel in) {
            return new SurgicalProcedure(in);
        }

        @Override
        public SurgicalProcedure[] newArray(int size) {
            return new SurgicalProcedure[size];
        }
    };
}
