package com.brivitra.patientengagement.homepage.menu.webservice.items;

import com.google.gson.annotations.SerializedName;

/**
 * A feature in the home page menus, opened through its launch URI.
 */
public class MenuItem {
    @SerializedName("ID")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("LaunchUri")
    private String launchUri;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLaunchUri() {
        return launchUri;
    }
}
