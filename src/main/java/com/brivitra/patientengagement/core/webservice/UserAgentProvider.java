/*
 * Builds one user-agent string of the form product/version model/device OS/release from device
 * build values that are read once, on the first getInstance call.
 */
package com.brivitra.patientengagement.core.webservice;

import android.os.Build;

public class UserAgentProvider {

    private static UserAgentProvider instance;
    private final String version;
    private final String model;
    private final String osVersion;
    private String product;

    private UserAgentProvider(String version, String model, String osVersion) {
        this.version = version;
        // Parentheses become underscores after getInstance has already turned whitespace into
        // underscores, so a model A1 (X) ends up as A1__X_.
        this.model = model.replace('(', '_').replace(')', '_');
        this.osVersion = osVersion;
        this.product = "Epic";
    }

    public static UserAgentProvider getInstance() {
        if( instance == null ) {
            // A null build field becomes an empty string instead of failing.
            String deviceModelName = Build.MODEL != null ? Build.MODEL.replaceAll("\\s", "_") : "";
            String osVersion = Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE.replaceAll("\\s", "_") : "";
            instance = new UserAgentProvider("10.5.3", deviceModelName, osVersion);
        }
        return instance;
    }

    public String getVersion() {
        return this.version;
    }

    public String getUserAgent() {
        return this.product + '/' + this.version + " model/" + this.model + " OS/" + this.osVersion;
    }

    /**
     * product is the only mutable part, and a change shows up in every later getUserAgent call.
     */
    public void setProduct(String product) {
        this.product = product;
    }

}
