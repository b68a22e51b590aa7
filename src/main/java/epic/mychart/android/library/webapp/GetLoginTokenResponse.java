/*
 * Holds the login-token reply that Gson fills from the JSON key on each field. The getters hand
 * the values back unchanged, except the SSO post data, which is URL-encoded on the way out.
 */
package epic.mychart.android.library.webapp;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * The GetMyChartLoginToken answer: the URL that logs the web view in to a MyChart page.
 */
public class GetLoginTokenResponse {
    @SerializedName("Url")
    private String url;
    @SerializedName("AllowedHosts")
    private List<String> allowedHosts;
    @SerializedName("IsSsoPost")
    private boolean ssoPost;
    @SerializedName("SsoPostData")
    private String ssoPostData;
    @SerializedName("OrganizationInfo")
    private OrganizationInfo organizationInfo;
    @SerializedName("IsRedirectAllowed")
    private boolean redirectAllowed;

    public String getUrl() {
        return url;
    }

    public List<String> getAllowedHosts() {
        return allowedHosts;
    }

    public boolean isSsoPost() {
        return ssoPost;
    }

    public String getUriEncodedSsoPostData() {
        // Leaves = and & unescaped so the key=value&key=value layout survives while other reserved
        // characters are percent-encoded. A null gives an empty string, never null.
        return ssoPostData == null ? "" : Uri.encode(ssoPostData, "=&");
    }

    public OrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    public boolean isRedirectAllowed() {
        return redirectAllowed;
    }
}
