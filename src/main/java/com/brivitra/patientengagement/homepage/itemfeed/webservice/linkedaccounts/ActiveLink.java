package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts;

import com.google.gson.annotations.SerializedName;

/**
 * A working link to another organization; active when that account has something new.
 */
public class ActiveLink {
    @SerializedName("Organization")
    private LinkedOrganization organization;
    @SerializedName("IsActive")
    private boolean active;

    public LinkedOrganization getOrganization() {
        return organization;
    }

    public boolean isActive() {
        return active;
    }
}
