/*
 * Parses the server's Google Fit reply into flags, a sync window, the syncable row ids, their
 * units and the linked devices, and keeps one shared copy in a static field that callers set and
 * read. parse walks start tags in any order, matches names case-insensitively and ignores unknown
 * ones. appliesTo then checks these row ids against the data types of flowsheet rows.
 */
package epic.mychart.android.library.googlefit;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.trackmyhealth.Flowsheet;
import epic.mychart.android.library.trackmyhealth.FlowsheetRow;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The organization's Google Fit link information for the current patient, as sent by the server.
 */
public class GoogleFitInfo implements IXmlParsable {
    /**
     * Shared copy; null until setInstance is called, and replaced wholesale by the next call.
     */
    private static GoogleFitInfo instance;

    private boolean enabled;
    private boolean ready;
    private int maxSyncDays;
    /**
     * Starts empty so getRowIds and appliesTo work before, or without, a rows element.
     */
    private int[] rowIds = new int[0];
    private final HashMap<Integer, String> units = new HashMap<>();
    private final List<LinkedDevice> linkedDevices = new ArrayList<>();
    private final Settings settings = new Settings();

    /** The link state of this device. */
    public static class Settings {
        private boolean linked;
        private boolean authorized;

        public boolean isLinked() {
            return linked;
        }

        public void setLinked(boolean linked) {
            this.linked = linked;
        }

        public boolean isAuthorized() {
            return authorized;
        }

        public void setAuthorized(boolean authorized) {
            this.authorized = authorized;
        }
    }

    public static GoogleFitInfo getInstance() {
        return instance;
    }

    public static void setInstance(GoogleFitInfo info) {
        instance = info;
    }

    @Override
    public void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException {
        // Each tag's value is read with nextText, which leaves the parser on the end tag, so the
        // loop's next() moves on to the following element.
        for (int eventType = parser.next(); JsonUtil.shouldContinueParsing(parser, eventType, parentTag); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            switch (StringHelper.toLowerCaseUs(parser.getName())) {
                case "isenabled":
                    // Boolean.parseBoolean yields true only for "true" in any case; any other
                    // text, including empty, gives false.
                    enabled = Boolean.parseBoolean(parser.nextText());
                    break;
                case "isready":
                    ready = Boolean.parseBoolean(parser.nextText());
                    break;
                case "maxsyncdays":
                    // 0 is the default passed in for text that does not parse.
                    maxSyncDays = StringHelper.parseIntOrDefault(parser.nextText(), 0);
                    break;
                case "islinked":
                    settings.setLinked(Boolean.parseBoolean(parser.nextText()));
                    break;
                case "isauthorized":
                    settings.setAuthorized(Boolean.parseBoolean(parser.nextText()));
                    break;
                case "rows": {
                    List<String> ids = new ArrayList<>();
                    JsonUtil.readStringCollection(parser, eventType, ids, "Rows");
                    // A rows element replaces any earlier array; ids that fail to parse become 0,
                    // e.g. ["5", "x"] gives {5, 0}.
                    rowIds = new int[ids.size()];
                    for (int i = 0; i < rowIds.length; i++) {
                        rowIds[i] = StringHelper.parseIntOrDefault(ids.get(i), 0);
                    }
                    break;
                }
                case "units": {
                    Map<String, String> map = new HashMap<>();
                    JsonUtil.parseKeyValueArray("Units", "Key", "Value", parser, map);
                    for (Map.Entry<String, String> unit : map.entrySet()) {
                        // Units are merged into the existing map, so a repeated row id overwrites
                        // the earlier unit; unparsable keys all map to 0, and only one of their
                        // values is kept.
                        units.put(StringHelper.parseIntOrDefault(unit.getKey(), 0), unit.getValue());
                    }
                    break;
                }
                case "linkeddevices":
                    // Devices are appended to the list rather than replacing it;
                    // setOtherConnections is the way to replace them.
                    linkedDevices.addAll(JsonUtil.parseList(parser, "LinkedDevice", "LinkedDevices", LinkedDevice.class).getItems());
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isReady() {
        return ready;
    }

    public int getMaxSyncDays() {
        return maxSyncDays;
    }

    /** The flowsheet row (data type) ids that can be synced from Google Fit. */
    public int[] getRowIds() {
        return rowIds;
    }

    /** The unit Google Fit reports for each row id. */
    public HashMap<Integer, String> getUnits() {
        return units;
    }

    /** The other devices linked to this patient's account. */
    public List<LinkedDevice> getLinkedDevices() {
        return linkedDevices;
    }

    public void setOtherConnections(List<LinkedDevice> devices) {
        // Clears then copies, so the list object returned by getLinkedDevices stays the same and
        // sees the new devices.
        linkedDevices.clear();
        linkedDevices.addAll(devices);
    }

    public Settings getSettings() {
        return settings;
    }

    /** True if one of the flowsheets has a row Google Fit can fill. */
    public boolean appliesTo(List<Flowsheet> flowsheets) {
        // Returns on the first row whose data type equals any syncable id; an empty flowsheet list
        // or an empty rowIds array gives false.
        for (Flowsheet flowsheet : flowsheets) {
            for (FlowsheetRow row : flowsheet.getRows()) {
                for (int id : rowIds) {
                    if (row.getDataType() == id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
