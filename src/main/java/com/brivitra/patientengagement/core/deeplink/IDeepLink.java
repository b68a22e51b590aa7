package com.brivitra.patientengagement.core.deeplink;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * A deep link ("epichttp://feature?query") with its execution parameters and options.
 */
public interface IDeepLink extends Serializable {
    String getUrl();

    Map<DeepLinkParam, Object> getParams();

    Set<DeepLinkOption> getOptionSet();

    Set<DeepLinkOption> getOptions();

    /**
     * @return a copy of this deep link for another URL, keeping its parameters and options.
     */
    IDeepLink withUrl(String url);

    /**
     * Sets the organization the deep link is for (when it comes from another organization's content).
     */
    void setOrganizationInfo(PEOrganizationInfo organizationInfo);
}
