/*
 * Holds one flowsheet as read from XML: scalar flags, its rows and its row groups, each nested
 * element parsed by its own class. Queries such as isBloodPressure scan the rows for data types.
 * To pass between screens the whole object is written to a parcel as one Gson JSON string and
 * rebuilt from it.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;

import com.google.gson.Gson;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A patient-entered flowsheet ("tracker"): its rows, grouped in sections. Read from the server;
 * parcelled as JSON.
 */
public class Flowsheet implements IParcelable {
    /**
     * Defaults hold for any tag missing from the XML: empty id and name, active, no adding
     * readings and no date selection.
     */
    private String id = "";
    private String name = "";
    private boolean active = true;
    private boolean canAddReadings;
    private boolean requiresDateSelection;
    private final List<FlowsheetRow> rows = new ArrayList<>();
    private final List<FlowsheetRowGroup> rowGroups = new ArrayList<>();

    public Flowsheet() {
    }

    Flowsheet(String name) {
        this.name = name;
    }

    @Override
    public void parseFromXml(XmlPullParser parser, String endTagName) throws XmlPullParserException, IOException {
        // Only start tags are acted on. Tag names are lowered before matching, so any
        // capitalisation of a known name is accepted; unknown elements are not skipped, so their
        // child elements are still examined.
        for (int eventType = parser.next(); JsonUtil.shouldContinueParsing(parser, eventType, endTagName); eventType = parser.next()) {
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
                case "isactive":
                    // Boolean.parseBoolean gives true only for "true" in any letter case; any
                    // other text gives false.
                    active = Boolean.parseBoolean(parser.nextText());
                    break;
                case "canaddreadings":
                    canAddReadings = Boolean.parseBoolean(parser.nextText());
                    break;
                case "requiresdateselection":
                    requiresDateSelection = Boolean.parseBoolean(parser.nextText());
                    break;
                case "flowsheetrow": {
                    FlowsheetRow row = new FlowsheetRow();
                    // Each row element adds a new row in document order; repeated rows are all
                    // kept.
                    row.parse(parser, "FlowsheetRow");
                    rows.add(row);
                    break;
                }
                case "flowsheetrowgroup": {
                    FlowsheetRowGroup group = new FlowsheetRowGroup();
                    group.parse(parser, "FlowsheetRowGroup");
                    rowGroups.add(group);
                    break;
                }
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

    public boolean isActive() {
        return active;
    }

    public boolean canAddReadings() {
        return canAddReadings;
    }

    /** True when readings are added for a date the patient picks first. */
    public boolean requiresDateSelection() {
        return requiresDateSelection;
    }

    public List<FlowsheetRow> getRows() {
        return rows;
    }

    public List<FlowsheetRowGroup> getRowGroups() {
        return rowGroups;
    }

    public boolean hasMultipleGroups() {
        // A single group or none counts as not multiple.
        return rowGroups.size() > 1;
    }

    public boolean isBloodPressure() {
        // Both a systolic and a diastolic row are needed; either one alone is not blood pressure.
        return hasDataType(FlowsheetDataType.SYSTOLIC) && hasDataType(FlowsheetDataType.DIASTOLIC);
    }

    public boolean isInsulin() {
        return hasDataType(FlowsheetDataType.INSULIN_DELIVERY_BOLUS) && hasDataType(FlowsheetDataType.INSULIN_DELIVERY_BASAL);
    }

    private boolean hasDataType(FlowsheetDataType type) {
        for (FlowsheetRow row : rows) {
            // Compares the row's data type with the enum's value; the first matching row ends the
            // scan.
            if (row.getDataType() == type.getValue()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Flowsheet> CREATOR = new Creator<Flowsheet>() {
        @Override
        public Flowsheet createFromParcel(Parcel source) {
            // Gson builds the object through the no-argument constructor, so fields absent from
            // the JSON keep their initial values.
            return new Gson().fromJson(source.readString(), Flowsheet.class);
        }

        @Override
        public Flowsheet[] newArray(int size) {
            return new Flowsheet[size];
        }
    };
}
