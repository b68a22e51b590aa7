package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

/**
 * An organization the user's account is linked to, with the keys that find it in the phonebook.
 */
public class LinkedOrganization extends PEOrganizationInfo {
    @SerializedName("OrganizationKey")
    private String organizationKey;
    @SerializedName("AlternateOrganizationKey")
    private String alternateOrganizationKey;

    public String getOrganizationKey() {
        return organizationKey;
    }

    public String getAlternateOrganizationKey() {
        return alternateOrganizationKey;
    }
}
