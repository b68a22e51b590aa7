/*
 * Stands for a history questionnaire inside a parsed reply. Reading it only skips the element's
 * events, and it holds no data, so a Parcel round trip carries nothing but the object itself.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.JsonUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A history questionnaire attached to an appointment. Its presence is what the app uses; the element is read to its end.
 */
public class HistoryQuestionnaire implements IParcelable {
    public HistoryQuestionnaire() {}

    public HistoryQuestionnaire(Parcel in) {}

    @Override
    public void parseFromXml(XmlPullParser xpp, String endTagName) throws XmlPullParserException, IOException {
        // Steps past the start event and keeps pulling events until JsonUtil.shouldContinueParsing
        // says the end named by endTagName is reached, so the caller's parser resumes after this
        // element.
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

    public static final Parcelable.Creator<HistoryQuestionnaire> CREATOR = new Parcelable.Creator<HistoryQuestionnaire>() {
        @Override
        public HistoryQuestionnaire createFromParcel(Parcel in) {
            return new HistoryQuestionnaire(in);
        }

        @Override
        public HistoryQuestionnaire[] newArray(int size) {
            return new HistoryQuestionnaire[size];
        }
    };
}
