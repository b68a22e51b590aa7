package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.google.gson.annotations.SerializedName;

/**
 * An action button of a feed item: the URI it opens and the button's label.
 */
public class Action {
    public enum ActionUriType {
        REDIRECT
    }

    @SerializedName("Uri")
    private final String uri;
    @SerializedName("Label")
    private final String label;
    @SerializedName("UriType")
    private final ActionUriType uriType;

    public Action(String uri, String label, ActionUriType uriType) {
        this.uri = uri;
        this.label = label;
        this.uriType = uriType;
    }

    public String getUri() {
        return uri;
    }

    public String getLabel() {
        return label;
    }
}
