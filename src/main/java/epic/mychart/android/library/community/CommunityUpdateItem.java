package epic.mychart.android.library.community;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A change to one of the patient's linked (community) organizations: added (1), updated (0) or removed (-1).
 */
public class CommunityUpdateItem implements Serializable {
    @SerializedName("Key")
    private String key;

    @SerializedName("OrgID")
    private String orgId;

    @SerializedName("Name")
    private String name;

    @SerializedName("Status")
    private int status;

    public String getKey() {
        return key;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}
