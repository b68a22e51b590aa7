/*
 * Gson fills this from a JSON object through the SerializedName keys. The numeric getters turn the
 * sent strings into doubles and return NaN for absent or non-numeric text, so callers test with
 * Double.isNaN and need not catch exceptions. All other getters return the fields as sent, and
 * these can be null.
 */
package epic.mychart.android.library.testresults;

import com.google.gson.annotations.SerializedName;

/**
 * One component (line) of a test result: its value and normal range, or its HTML display.
 */
public class TestComponent
{
    @SerializedName("Name")
    private String name;

    @SerializedName("Value")
    private String value;

    @SerializedName("Units")
    private String units;

    @SerializedName("NormalLow")
    private String normalLow;

    @SerializedName("NormalHigh")
    private String normalHigh;

    @SerializedName("Range")
    private String range;

    @SerializedName("RangeHtml")
    private String rangeHtml;

    @SerializedName("Html")
    private String html;

    @SerializedName("Comment")
    private String comment;

    @SerializedName("ResultComment")
    private String resultComment;

    /**
     * A primitive, so it stays false when the key is missing.
     */
    @SerializedName("IsAbnormal")
    private boolean abnormal;

    /**
     * Returns NaN for null or unparsable text. Surrounding whitespace is trimmed first, so " 5.2 "
     * gives 5.2, while "<0.5" throws NumberFormatException and gives NaN.
     */
    private static double toDouble(String text)
    {
        try
        {
            return text == null ? Double.NaN : Double.parseDouble(text.trim());
        }
        catch (NumberFormatException e)
        {
            return Double.NaN;
        }
    }

    public String getName()
    {
        return name;
    }

    /**
     * @return the numeric value, NaN when the value is not a number
     */
    public double getValue()
    {
        return toDouble(value);
    }

    /**
     * @return the value as sent, with its units
     */
    public String getDisplayValue()
    {
        // Never returns null. Example: value "5.2" with units "mg/dL" gives "5.2 mg/dL", and with
        // units null or "" it gives "5.2".
        if (value == null)
        {
            return "";
        }
        return units == null || units.isEmpty() ? value : value + " " + units;
    }

    public double getNormalLow()
    {
        return toDouble(normalLow);
    }

    public double getNormalHigh()
    {
        return toDouble(normalHigh);
    }

    public String getRange()
    {
        return range;
    }

    public String getRangeHtml()
    {
        return rangeHtml;
    }

    public String getHtml()
    {
        return html;
    }

    public String getComment()
    {
        return comment;
    }

    public String getResultComment()
    {
        return resultComment;
    }

    public boolean isAbnormal()
    {
        return abnormal;
    }
}
