/*
 * Walks an XML element's children with the pull parser and builds an EVisit from the text of its
 * ReasonForVisit child, matched without regard to case; every other child is passed over.
 */
package epic.mychart.android.library.appointments.Models;

import com.brivitra.patientengagement.todo.models.EVisit;

import epic.mychart.android.library.utilities.JsonUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the E-Visit element of an appointment.
 */
final class EVisitParser {
    private EVisitParser() {}

    static EVisit parse(XmlPullParser xpp, String endTagName) throws XmlPullParserException, IOException {
        String reasonForVisit = null;
        int eventType = xpp.next();
        while (JsonUtil.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG && JsonUtil.getTagName(xpp).equalsIgnoreCase("ReasonForVisit")) {
                reasonForVisit = xpp.nextText();
            }
            eventType = xpp.next();
        }
        // With no ReasonForVisit child the EVisit gets null; a repeated one keeps the last text
        // read.
        return new EVisit(reasonForVisit);
    }
}
