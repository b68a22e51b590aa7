/*
 * Gson maps the result's JSON into these fields, and the detail sections read them through the
 * getters. Scalar getters return the fields as sent, which can be null. The list getters differ:
 * getComponents never returns null, but every ResultSet getter returns null when its list was not
 * sent. The has* methods are true only for a list that was sent and is not empty.
 */
package epic.mychart.android.library.testresults;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.customobjects.ResultSet;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * Kept as the raw string sent and returned unchanged.
     */
    @SerializedName("ComponentConfiguration")
    private String componentConfiguration;

    @SerializedName("ComposeInfo")
    private ComposeInfo composeInfo;

    /**
     * Declared as ArrayList because getComponents hands this same list to callers.
     */
    @SerializedName("Components")
    private ArrayList<TestComponent> components;

    @SerializedName("Comments")
    private List<TestComment> comments;

    @SerializedName("Addenda")
    private List<TestResultAddenda> addenda;

    @SerializedName("PredecessorAddenda")
    private List<TestResultAddenda> predecessorAddenda;

    @SerializedName("Scans")
    private List<TestScan> scanList;

    @SerializedName("Transcriptions")
    private List<TestTranscription> transcriptionList;

    /**
     * The three flags are primitives and stay false when their keys are missing.
     */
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

    /**
     * The sent list as a ResultSet; null when none was sent.
     */
    private static <T> ResultSet<T> toResultSet(List<T> items)
    {
        // Keeps "not sent" (null) apart from "sent empty", which gives an empty set. Each call
        // builds a new ResultSet from the list's current items.
        if (items == null)
        {
            return null;
        }
        ResultSet<T> set = new ResultSet<>();
        set.getItems().addAll(items);
        return set;
    }

    public ArrayList<TestComponent> getComponents()
    {
        // When the list was sent, this returns the field itself, so a caller's changes affect this
        // detail. When it was not, each call gives a new empty list and anything added to it is
        // not kept.
        return components == null ? new ArrayList<>() : components;
    }

    public ResultSet<TestComment> getComments()
    {
        return toResultSet(comments);
    }

    public ResultSet<TestResultAddenda> getAddenda()
    {
        return toResultSet(addenda);
    }

    public ResultSet<TestResultAddenda> getPredecessorAddenda()
    {
        return toResultSet(predecessorAddenda);
    }

    /**
     * Example: addenda sent as [] gives false here, yet getAddenda returns an empty set, not null.
     */
    public boolean hasAddenda()
    {
        return addenda != null && !addenda.isEmpty();
    }

    public boolean hasPredecessorAddenda()
    {
        return predecessorAddenda != null && !predecessorAddenda.isEmpty();
    }

    public ResultSet<TestScan> getScanList()
    {
        return toResultSet(scanList);
    }

    public ResultSet<TestTranscription> getTranscriptionList()
    {
        return toResultSet(transcriptionList);
    }

    public boolean hasTranscriptions()
    {
        return transcriptionList != null && !transcriptionList.isEmpty();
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
