/*
 * Maps the JSON answer of the login-token call onto plain fields through Gson's SerializedName
 * keys. The class is read-only, and its getters supply defaults where the JSON leaves a value out;
 * absent booleans stay false.
 */
package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the GetLoginToken web service: the URL (and post data) that logs a WebView into MyChart.
 */
public class GetLoginTokenResponse {
    @SerializedName("Url")
    private String url;
    @SerializedName("IsPostRequest")
    private boolean postRequest;
    @SerializedName("PostData")
    private String postData;
    @SerializedName("AllowedWebsites")
    private List<String> allowedWebsites;
    @SerializedName("IsExternalLogin")
    private boolean externalLogin;
    @SerializedName("OrganizationInfo")
    private PEOrganizationInfo organizationInfo;
    @SerializedName("IsRemoteSessionApiEnabled")
    private boolean remoteSessionApiEnabled;
    @SerializedName("RedirectUrl")
    private String redirectUrl;
    @SerializedName("CanJumpToRemoteOrg")
    private boolean canJumpToRemoteOrg;
    @SerializedName("PrimaryOrgKey")
    private String primaryOrgKey;
    @SerializedName("FallbackOrgKey")
    private String fallbackOrgKey;

    public String getUrl() {
        return url;
    }

    public boolean isPostRequest() {
        return postRequest;
    }

    /**
     * Null becomes an empty string, so callers can post it without a null check.
     */
    public String getPostData() {
        return postData == null ? "" : postData;
    }

    /**
     * When the list is absent, a new empty list is returned on each call and not stored, so items
     * added to it are lost.
     */
    public List<String> getAllowedWebsites() {
        return allowedWebsites == null ? new ArrayList<>() : allowedWebsites;
    }

    public boolean isExternalLogin() {
        return externalLogin;
    }

    public PEOrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    public boolean isRemoteSessionApiEnabled() {
        return remoteSessionApiEnabled;
    }

    /**
     * Falls back to the login URL when no separate redirect URL came back.
     */
    public String getRedirectURL() {
        return redirectUrl == null ? url : redirectUrl;
    }

    public boolean canJumpToRemoteOrg() {
        return canJumpToRemoteOrg;
    }

    public String getPrimaryOrgKey() {
        return primaryOrgKey;
    }

    public String getFallbackOrgKey() {
        return fallbackOrgKey;
    }
}
