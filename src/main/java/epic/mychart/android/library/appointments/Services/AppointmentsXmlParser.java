/*
 * Collects Appointment objects from the Appointments elements of a response through
 * JsonUtil.parseList and exposes the collected list.
 */
package epic.mychart.android.library.appointments.Services;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.utilities.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the appointments of an appointments response.
 */
public class AppointmentsXmlParser {
    /**
     * Never cleared: each Appointments element, and each further parseFromXml call on the same
     * instance, appends, so duplicates accumulate.
     */
    private final List<Appointment> appointments = new ArrayList<>();

    public void parseFromXml(XmlPullParser xpp, String endTagName) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        while (JsonUtil.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG && JsonUtil.getTagName(xpp).equalsIgnoreCase("Appointments")) {
                appointments.addAll(JsonUtil.parseList(xpp, "Appointment", "Appointments", Appointment.class).getItems());
            }
            eventType = xpp.next();
        }
    }

    /**
     * Returns the field itself, so callers see and can change the parser's list.
     */
    public List<Appointment> getAppointments() {
        return appointments;
    }
}
