/*
 * Holds one electronic check-in step: its id, name, filtered flag, status and an integer action
 * code. parseFromXml reads these from XML, and the Parcel constructor rebuilds them in the order
 * writeToParcel writes them, with the boolean wrapped in a one-element array. Only the step id has
 * a getter.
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
 * object containing the details of a step for e-check-in
 */

public class ECheckInStep implements IParcelable {
    private String stepId;
    private String stepName;
    private boolean isFiltered;
    private String status;
    private int action;

    public String getStepId() {
        return stepId;
    }

    @Override
    public void parseFromXml(XmlPullParser xpp, String endTagName) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while (JsonUtil.shouldContinueParsing(xpp, eventType, endTagName)) {
            // Non-start events still advance the parser before continue; without that next() the
            // loop would keep seeing the same event.
            if (eventType != XmlPullParser.START_TAG) {
                eventType = xpp.next();
                continue;
            }

            String tagName = JsonUtil.getTagName(xpp);
            // Tag names here are compared case-sensitively, so "stepid" would be ignored.
            if (tagName.equals("StepId")) {
                this.stepId = xpp.nextText();
            } else if (tagName.equals("StepName")) {
                this.stepName = xpp.nextText();
            } else if (tagName.equals("IsFiltered")) {
                // Boolean.valueOf is true only for "true", ignoring case.
                isFiltered = Boolean.valueOf(xpp.nextText());
            } else if (tagName.equals("Status")) {
                status = xpp.nextText();
            } else if (tagName.equals("Action")) {
                // Integer.parseInt throws NumberFormatException on empty or non-numeric text. It
                // is not caught here, so it ends parseFromXml.
                action = Integer.parseInt(xpp.nextText());
            }
            eventType = xpp.next();
        }
    }

    public static final Parcelable.Creator<ECheckInStep> CREATOR = new Parcelable.Creator<ECheckInStep>() {
        @Override
        public ECheckInStep createFromParcel(Parcel in) {
            return new ECheckInStep(in);
        }

        @Override
        public ECheckInStep[] newArray(int size) {
            return new ECheckInStep[size];
        }
    };

    public ECheckInStep() {};

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(stepId);
        out.writeString(stepName);
        // The reader allocates a one-element array to match.
        out.writeBooleanArray(new boolean[] {isFiltered});
        out.writeString(status);
        out.writeInt(action);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ECheckInStep(Parcel in) {
        stepId = in.readString();
        stepName = in.readString();
        boolean[] wrapper = new boolean[1];
        in.readBooleanArray(wrapper);
        isFiltered = wrapper[0];
        status = in.readString();
        action = in.readInt();
    }
}
