/*
 * Holds a surgical case's procedures and patient instructions, filled from XML by parseFromXml or
 * from a Parcel. Procedures come through JsonUtil.parseList as SurgicalProcedure items. In the
 * Parcel they travel as a typed list using SurgicalProcedure.CREATOR, written before the
 * instructions string.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A surgical case of an admission: its procedures and the instructions for the patient.
 */
public class SurgicalCase implements IParcelable {
    /**
     * Final and shared with callers: getProcedures hands out this same list, so changes made
     * through it change the case.
     */
    private final List<SurgicalProcedure> procedures = new ArrayList<>();
    private String patientInstructions;

    public SurgicalCase() {}

    public SurgicalCase(Parcel in) {
        // Read order matches writeToParcel: the procedure list first, then the instructions.
        in.readTypedList(procedures, SurgicalProcedure.CREATOR);
        patientInstructions = in.readString();
    }

    public List<SurgicalProcedure> getProcedures() {
        return procedures;
    }

    public String getPatientInstructions() {
        return patientInstructions;
    }

    @Override
    public void parseFromXml(XmlPullParser xpp, String endTagName) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while (JsonUtil.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = JsonUtil.getTagName(xpp);
                if (tagName.equalsIgnoreCase("Procedures")) {
                    // Clearing first makes a repeated Procedures element replace the list instead
                    // of appending to it.
                    procedures.clear();
                    procedures.addAll(JsonUtil.parseList(xpp, "SurgicalProcedure", "Procedures", SurgicalProcedure.class).getItems());
                } else if (tagName.equalsIgnoreCase("PatientInstructions")) {
                    // A later PatientInstructions element overwrites an earlier one.
                    patientInstructions = xpp.nextText();
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(procedures);
        out.writeString(patientInstructions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SurgicalCase> CREATOR = new Parcelable.Creator<SurgicalCase>() {
        @Override
        public SurgicalCase createFromParcel(Parcel in) {
            return new SurgicalCase(in);
        }

        @Override
        public SurgicalCase[] newArray(int size) {
            return new SurgicalCase[size];
        }
    };
}
