package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts;

import com.google.gson.annotations.SerializedName;

/**
 * A link to another organization that could not be used, and whether the user may sign up there.
 */
public class FailedLink {
    @SerializedName("Organization")
    private LinkedOrganization organization;
    @SerializedName("IsSignUpAllowed")
    private boolean signUpAllowed;

    public LinkedOrganization getOrganization() {
        return organization;
    }

    public boolean isSignUpAllowed() {
        return signUpAllowed;
    }
}
