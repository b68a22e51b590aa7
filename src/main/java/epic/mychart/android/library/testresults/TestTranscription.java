package epic.mychart.android.library.testresults;

import com.google.gson.annotations.SerializedName;

/**
 * A transcription attached to a test result.
 */
public class TestTranscription
{
    @SerializedName("Text")
    private String text;

    public String getText()
    {
        return text;
    }
}
