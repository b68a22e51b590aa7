package epic.mychart.android.library.community;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The changes to the patient's linked organizations since the last update, and the time to ask from next.
 */
public class CommunityUpdateResponse implements Serializable {
    @SerializedName("Items")
    private ArrayList<CommunityUpdateItem> items;

    @SerializedName("Timestamp")
    private String timestamp;

    public List<CommunityUpdateItem> getItems() {
        return items == null ? new ArrayList<>() : items;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
