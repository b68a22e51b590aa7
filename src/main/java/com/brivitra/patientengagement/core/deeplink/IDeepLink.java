package com.brivitra.patientengagement.core.deeplink;

import java.util.Map;
import java.util.Set;

/**
 * A deep link ("epichttp://feature?query") with its execution parameters and options.
 */
public interface IDeepLink {
    String getUrl();

    Map<DeepLinkParam, Object> getParams();

    Set<DeepLinkOption> getOptionSet();

    Set<DeepLinkOption> getOptions();

    /**
     * @return a copy of this deep link for another URL, keeping its parameters and options.
     */
    IDeepLink withUrl(String url);
}
