/*
 * Process-wide registry that maps each UrlType to one base URL and is created lazily on the first
 * getInstance call; the video requests read the Interconnect entry when the user supplies none.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.HashMap;
import java.util.Map;

public class UrlProvider {

    private static UrlProvider instance;
    private final Map<UrlType, String> urls;

    private UrlProvider() {
        this.urls = new HashMap<UrlType, String>();
    }

    public static UrlProvider getInstance() {
        if( instance == null ) {
            instance = new UrlProvider();
        }
        return instance;
    }

    /**
     * Returns null for a type that was never set, and setUrl replaces any earlier value.
     */
    public String getUrl(UrlType urlType) {
        return this.urls.get(urlType);
    }

    public void setUrl(UrlType urlType, String url) {
        this.urls.put(urlType, url);
    }

}
