package com.brivitra.patientengagement.core.deeplink;

/**
 * Where a deep link came from, with the identifier of its source (e.g. the push notification).
 */
public enum DeepLinkContext {
    PushNotification;

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
