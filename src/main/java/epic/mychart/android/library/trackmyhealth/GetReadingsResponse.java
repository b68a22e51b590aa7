/*
 * Parses one page of readings. Each FlowsheetReading element is handed to a new FlowsheetReading,
 * which reads up to that element's end, so this loop resumes after it. Readings are appended in
 * element order. hasMoreReadings and nextEndDate tell the caller whether to ask for another page
 * and where that page ends.
 */
package epic.mychart.android.library.trackmyhealth;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One page of a flowsheet's readings, oldest first; when there are more, they end at the next end date.
 */
public class GetReadingsResponse implements IXmlParsable {
    private final List<FlowsheetReading> readings = new ArrayList<>();
    private boolean hasMoreReadings;
    private Date nextEndDate;

    @Override
    public void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException {
        for (int eventType = parser.next(); JsonUtil.shouldContinueParsing(parser, eventType, parentTag); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            switch (StringHelper.toLowerCaseUs(parser.getName())) {
                case "flowsheetreading": {
                    FlowsheetReading reading = new FlowsheetReading();
                    // Passing "FlowsheetReading" as the parent tag makes the nested parse stop at
                    // its own closing tag, so it does not consume the rest of the page.
                    reading.parse(parser, "FlowsheetReading");
                    readings.add(reading);
                    break;
                }
                case "hasmorereadings":
                    // Any text other than "true" counts as no more readings, which ends the
                    // paging.
                    hasMoreReadings = Boolean.parseBoolean(parser.nextText());
                    break;
                case "nextenddate":
                    // This stays null when the tag is absent.
                    nextEndDate = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER);
                    break;
                default:
                    break;
            }
        }
    }

    List<FlowsheetReading> getReadings() {
        return readings;
    }

    boolean hasMoreReadings() {
        return hasMoreReadings;
    }

    Date getNextEndDate() {
        return nextEndDate;
    }
}
