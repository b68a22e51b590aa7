package epic.mychart.android.library.testresults;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.customobjects.ResultSet;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * The full detail of one test result, as shown by the test result detail sections.
 */
public class TestResultDetail
{
    @SerializedName("Name")
    private String name;

    @SerializedName("Date")
    private String date;

    @SerializedName("OrderID")
    private String orderId;

    @SerializedName("FdiID")
    private String fdiId;

    @SerializedName("Organization")
    private OrganizationInfo organization;

    @SerializedName("Status")
    private String status;

    @SerializedName("Impression")
    private String impression;

    @SerializedName("Narrative")
    private String narrative;

    @SerializedName("Note")
    private String note;

    @SerializedName("MoreInfo")
    private String moreInfo;

    @SerializedName("ComponentConfiguration")
    private String componentConfiguration;

    @SerializedName("ComposeInfo")
    private ComposeInfo composeInfo;

    @SerializedName("Comments")
    private ResultSet<TestComment> comments;

    @SerializedName("Addenda")
    private ResultSet<TestResultAddenda> addenda;

    @SerializedName("PredecessorAddenda")
    private ResultSet<TestResultAddenda> predecessorAddenda;

    @SerializedName("Scans")
    private ResultSet<TestScan> scanList;

    @SerializedName("Transcriptions")
    private ResultSet<TestTranscription> transcriptionList;

    @SerializedName("HasMoreData")
    private boolean hasMoreData;

    @SerializedName("HasImagingScans")
    private boolean hasImagingScans;

    @SerializedName("HasScannedDocuments")
    private boolean hasScannedDocuments;

    /**
     * Whether the patient may send a message about this result.
     */
    public static class ComposeInfo
    {
        @SerializedName("CanCompose")
        private boolean canCompose;

        public boolean canCompose()
        {
            return canCompose;
        }
    }

    public String getName()
    {
        return name;
    }

    public String getDate()
    {
        return date;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public String getFdiId()
    {
        return fdiId;
    }

    public OrganizationInfo getOrganization()
    {
        return organization;
    }

    public String getStatus()
    {
        return status;
    }

    public String getImpression()
    {
        return impression;
    }

    public String getNarrative()
    {
        return narrative;
    }

    public String getNote()
    {
        return note;
    }

    public String getMoreInfo()
    {
        return moreInfo;
    }

    public String getComponentConfiguration()
    {
        return componentConfiguration;
    }

    public ComposeInfo getComposeInfo()
    {
        return composeInfo;
    }

    public ResultSet<TestComment> getComments()
    {
        return comments;
    }

    public ResultSet<TestResultAddenda> getAddenda()
    {
        return addenda;
    }

    public ResultSet<TestResultAddenda> getPredecessorAddenda()
    {
        return predecessorAddenda;
    }

    public boolean hasAddenda()
    {
        return addenda != null && addenda.hasData();
    }

    public boolean hasPredecessorAddenda()
    {
        return predecessorAddenda != null && predecessorAddenda.hasData();
    }

    public ResultSet<TestScan> getScanList()
    {
        return scanList;
    }

    public ResultSet<TestTranscription> getTranscriptionList()
    {
        return transcriptionList;
    }

    public boolean hasTranscriptions()
    {
        return transcriptionList != null && transcriptionList.hasData();
    }

    public boolean hasMoreData()
    {
        return hasMoreData;
    }

    public boolean hasImagingScans()
    {
        return hasImagingScans;
    }

    public boolean hasScannedDocuments()
    {
        return hasScannedDocuments;
    }
}
