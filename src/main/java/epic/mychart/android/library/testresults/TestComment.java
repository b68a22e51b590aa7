package epic.mychart.android.library.testresults;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import epic.mychart.android.library.utilities.DateUtil;

/**
 * A provider's comment on a test result.
 */
public class TestComment
{
    @SerializedName("Text")
    private String text;

    @SerializedName("ViewedDate")
    private String viewedDate;

    public String getText()
    {
        return text;
    }

    /**
     * @return when the comment was viewed (signed), or null
     */
    public Date getViewedDate()
    {
        return viewedDate == null ? null : DateUtil.parseDate(viewedDate, DateUtil.DateFormatType.ISO_8601);
    }
}
