package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.JsonUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The wait list entry of an appointment the patient asked to be moved up for. Its presence is what the app uses; the element is read to its end.
 */
public class WaitListEntry implements IParcelable {
    public WaitListEntry() {}

    public WaitListEntry(Parcel in) {}

    @Override
    public void parseFromXml(XmlPullParser xpp, String endTagName) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while (JsonUtil.shouldContinueParsing(xpp, eventType, endTagName)) {
            eventType = xpp.next();
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {}

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WaitListEntry> CREATOR = new Parcelable.Creator<WaitListEntry>() {
        @Override
        public WaitListEntry createFromParcel(Parcel in) {
            return new WaitListEntry(in);
        }

        @Override
        public WaitListEntry[] newArray(int size) {
            return new WaitListEntry[size];
        }
    };
}
