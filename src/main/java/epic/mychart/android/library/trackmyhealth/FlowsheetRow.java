/*
 * Describes a flowsheet row parsed from a server XML element. parse reads the child start tags
 * case-insensitively until shouldContinueParsing stops it, and ignores unknown tags. The name-only
 * constructor builds rows that exist only in the app, such as the combined insulin row. Those rows
 * keep the id "" and the format -1.
 */
package epic.mychart.android.library.trackmyhealth;

import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.StringHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A row of a flowsheet: one kind of value the patient records, such as weight.
 */
public class FlowsheetRow {
    private String id = "";
    private String name = "";
    private int dataType;
    private String units = "";
    /**
     * -1 means no fixed number of decimal places. It is also the value used when decimalplaces is
     * not an integer.
     */
    private int format = -1;
    private boolean cumulative;

    FlowsheetRow() {
    }

    FlowsheetRow(String name) {
        this.name = name;
    }

    void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException {
        for (int eventType = parser.next(); JsonUtil.shouldContinueParsing(parser, eventType, parentTag); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            switch (StringHelper.toLowerCaseUs(parser.getName())) {
                case "id":
                    id = parser.nextText();
                    break;
                case "name":
                    name = parser.nextText();
                    break;
                case "datatype":
                    // A data type that is not an integer becomes 0.
                    dataType = StringHelper.parseIntOrDefault(parser.nextText(), 0);
                    break;
                case "units":
                    units = parser.nextText();
                    break;
                case "decimalplaces":
                    format = StringHelper.parseIntOrDefault(parser.nextText(), -1);
                    break;
                case "iscumulative":
                    // Boolean.parseBoolean returns true only for "true" in any case. Anything
                    // else, including empty text, gives false.
                    cumulative = Boolean.parseBoolean(parser.nextText());
                    break;
                default:
                    break;
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The {@link FlowsheetDataType} value of the row. */
    public int getDataType() {
        return dataType;
    }

    public String getUnits() {
        return units;
    }

    /** The number of decimal places values are shown with, or -1. */
    public int getFormat() {
        return format;
    }

    /** True when the values of a day add up (steps, distance). */
    public boolean isCumulative() {
        return cumulative;
    }
}
