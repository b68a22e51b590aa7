/*
 * Maps the JSON answer of the URL call through Gson; only whether an error came back is exposed,
 * not its text.
 */
package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the GetMyChartUrl web service: a direct URL into the current MyChart web session.
 */
public class GetMyChartUrlResponse {
    @SerializedName("Url")
    private String url;
    @SerializedName("AllowedWebsites")
    private List<String> allowedWebsites;
    @SerializedName("Error")
    private String error;

    public String getUrl() {
        return url;
    }

    public List<String> getAllowedWebsites() {
        // An absent list comes back as a fresh empty list.
        return allowedWebsites == null ? new ArrayList<>() : allowedWebsites;
    }

    public List<String> getAllowedHosts() {
        return getAllowedWebsites();
    }

    /**
     * True only when Error holds non-empty text; a null or empty value counts as success.
     */
    public boolean hasError() {
        return !StringUtils.isNullOrEmpty(error);
    }
}
