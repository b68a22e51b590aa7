/*
 * Parses one flowsheet section from XML: its name and the ids of its rows in element order.
 * readStringCollection gathers the RowIDs children into the list, and unknown tags are skipped.
 */
package epic.mychart.android.library.trackmyhealth;

import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A section of a flowsheet, listing its rows by id. A group without a name is a naked group.
 */
public class FlowsheetRowGroup {
    private String name = "";
    /**
     * getRowIds returns this same instance, so callers see and share it.
     */
    private final List<String> rowIds = new ArrayList<>();

    void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException {
        for (int eventType = parser.next(); JsonUtil.shouldContinueParsing(parser, eventType, parentTag); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            switch (StringHelper.toLowerCaseUs(parser.getName())) {
                case "name":
                    name = parser.nextText();
                    break;
                case "rowids":
                    // The current event and the "RowIDs" tag are passed so that the helper reads
                    // up to the end of that element.
                    JsonUtil.readStringCollection(parser, eventType, rowIds, "RowIDs");
                    break;
                default:
                    break;
            }
        }
    }

    public String getName() {
        return name;
    }

    public boolean isNakedGroup() {
        // A null name and an empty name both make a naked group.
        return StringHelper.isNullOrEmpty(name);
    }

    public List<String> getRowIds() {
        return rowIds;
    }
}
