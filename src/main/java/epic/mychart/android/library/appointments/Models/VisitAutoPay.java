/*
 * Marks that a visit has automatic payment without holding any data: parsing only consumes the
 * element, and parceling writes and reads nothing.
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
 * The automatic payment set up for a visit copay. Its presence is what the app uses; the element is read to its end.
 */
public class VisitAutoPay implements IParcelable {
    public VisitAutoPay() {}

    public VisitAutoPay(Parcel in) {}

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

    public static final Parcelable.Creator<VisitAutoPay> CREATOR = new Parcelable.Creator<VisitAutoPay>() {
        @Override
        public VisitAutoPay createFromParcel(Parcel in) {
            return new VisitAutoPay(in);
        }

        @Override
        public VisitAutoPay[] newArray(int size) {
            return new VisitAutoPay[size];
        }
    };
}
