/*
 * Holds one reading and parses it from a server XML element. parse walks the start tags until
 * shouldContinueParsing stops it at the parent's end, fills fields by lower-cased tag name and
 * ignores unknown tags. The value tag read last sets valueType. Numeric values go into value and
 * string or list values into textValue, and isValid and getDisplayValue read whichever field
 * valueType selects. The setters let other code build readings without parsing, as the daily
 * insulin totals and month headers do. The data-type tests compare dataTypeId with
 * FlowsheetDataType values.
 */
package epic.mychart.android.library.trackmyhealth;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.NumberUtil;
import epic.mychart.android.library.utilities.StringHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One value of a flowsheet row, taken at an instant; read from the server or from Google Fit.
 */
public class FlowsheetReading implements IXmlParsable, Serializable {
    private String rowId = "";
    private int dataTypeId;
    /**
     * This stays null until it is parsed or set, and a reading without it is never valid.
     */
    private Date instantTaken;
    /**
     * This is NaN when the numeric text did not parse, and isValid treats NaN as invalid.
     */
    private double value;
    private String textValue = "";
    /**
     * The default is NUMERIC, so a reading with no value tag counts as numeric with the value 0.
     */
    private FlowsheetRowValueType valueType = FlowsheetRowValueType.NUMERIC;
    private boolean abnormal;
    private boolean lastReading;
    private FlowsheetReadingExternalSource externalSource;
    private String originalSource;

    @Override
    public void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException {
        for (int eventType = parser.next(); JsonUtil.shouldContinueParsing(parser, eventType, parentTag); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            // Tag names are lower-cased with US rules, so the match ignores case and does not
            // depend on the device locale.
            switch (StringHelper.toLowerCaseUs(parser.getName())) {
                case "rowid":
                    rowId = parser.nextText();
                    break;
                case "datatype":
                    // A data type that is not an integer is stored as 0.
                    dataTypeId = StringHelper.parseIntOrDefault(parser.nextText(), 0);
                    break;
                case "instanttaken":
                    instantTaken = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER);
                    break;
                // Each value tag sets valueType, so when two value tags appear the later one
                // decides the type. The other field keeps what it read.
                case "numericvalue":
                    valueType = FlowsheetRowValueType.NUMERIC;
                    value = parseDouble(parser.nextText());
                    break;
                case "stringvalue":
                    valueType = FlowsheetRowValueType.STRING;
                    textValue = parser.nextText();
                    break;
                case "customlistvalue":
                    valueType = FlowsheetRowValueType.CUSTOM_LIST;
                    textValue = parser.nextText();
                    break;
                case "isabnormal":
                    abnormal = Boolean.parseBoolean(parser.nextText());
                    break;
                default:
                    break;
            }
        }
    }

    private static double parseDouble(String text) {
        // Whitespace is trimmed first, so " 98.6 " parses. Unparseable text yields NaN instead of
        // throwing, so one bad value does not abort parsing the whole page.
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public String getRowId() {
        return rowId;
    }

    public int getDataTypeId() {
        return dataTypeId;
    }

    public void setDataTypeId(int dataTypeId) {
        this.dataTypeId = dataTypeId;
    }

    public Date getDate() {
        return instantTaken;
    }

    public void setInstantTaken(Date instantTaken) {
        this.instantTaken = instantTaken;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getTextValue() {
        return textValue;
    }

    public FlowsheetRowValueType getValueType() {
        return valueType;
    }

    public void setValueType(FlowsheetRowValueType valueType) {
        this.valueType = valueType;
    }

    public boolean isAbnormal() {
        return abnormal;
    }

    /** True for the oldest reading of its row. */
    public boolean isLastReading() {
        return lastReading;
    }

    void setLastReading(boolean lastReading) {
        this.lastReading = lastReading;
    }

    public void setExternalSource(FlowsheetReadingExternalSource externalSource) {
        this.externalSource = externalSource;
    }

    public String getOriginalSource() {
        return originalSource;
    }

    public void setOriginalSource(String originalSource) {
        this.originalSource = originalSource;
    }

    public boolean isSystolic() {
        return dataTypeId == FlowsheetDataType.SYSTOLIC.getValue();
    }

    public boolean isDiastolic() {
        return dataTypeId == FlowsheetDataType.DIASTOLIC.getValue();
    }

    public boolean isRapidInsulin() {
        return dataTypeId == FlowsheetDataType.INSULIN_DELIVERY_BOLUS.getValue();
    }

    public boolean isBasalInsulin() {
        return dataTypeId == FlowsheetDataType.INSULIN_DELIVERY_BASAL.getValue();
    }

    /**
     * A reading is valid when it has a date and a usable value. A NUMERIC reading with NaN is
     * invalid, and a STRING or CUSTOM_LIST reading with empty text is invalid.
     */
    public boolean isValid() {
        if (instantTaken == null) {
            return false;
        }
        return valueType == FlowsheetRowValueType.NUMERIC ? !Double.isNaN(value) : !StringHelper.isNullOrEmpty(textValue);
    }

    /** The numeric value, in the app's locale when localized, otherwise as the server reads it. */
    public String getFormattedNumericValue(boolean localized) {
        if (localized) {
            // -1 asks for as many decimal places as the value has.
            return NumberUtil.formatNumber(value, -1);
        }
        // Whole numbers print without a fraction: 72.0 gives "72". Other values use Locale.US, so
        // 98.6 gives "98.6" with a dot whatever the device locale.
        return value == Math.rint(value) ? Long.toString((long) value) : String.format(Locale.US, "%s", value);
    }

    /**
     * @param localized Whether numbers are formatted for the app's locale.
     * @param format    The number of decimal places of the row, or -1 for as many as the value has.
     */
    public String getDisplayValue(boolean localized, int format) {
        // STRING and CUSTOM_LIST readings show their text whatever localized and format are.
        if (valueType != FlowsheetRowValueType.NUMERIC) {
            return getTextValue();
        }
        // The unlocalized path ignores format: 98.6 with format 2 still shows "98.6".
        return localized ? NumberUtil.formatNumber(value, format) : getFormattedNumericValue(false);
    }
}
