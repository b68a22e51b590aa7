/*
 * Gson model of an addendum. The text and the signer are returned as sent. The signed date is kept
 * as an ISO 8601 string and parsed on each call, and it comes back null when none was sent.
 */
package epic.mychart.android.library.testresults;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import epic.mychart.android.library.utilities.DateUtil;

/**
 * An addendum to a test result.
 */
public class TestResultAddenda
{
    @SerializedName("Text")
    private String text;

    @SerializedName("SignedBy")
    private String signedBy;

    @SerializedName("SignedDate")
    private String signedDate;

    public String getText()
    {
        return text;
    }

    public String getSignedBy()
    {
        return signedBy;
    }

    public Date getSignedDate()
    {
        return signedDate == null ? null : DateUtil.parseDate(signedDate, DateUtil.DateFormatType.ISO_8601);
    }
}
