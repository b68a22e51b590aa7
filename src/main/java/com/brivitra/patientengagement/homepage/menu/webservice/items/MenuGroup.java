package com.brivitra.patientengagement.homepage.menu.webservice.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of features in the home page menus.
 */
public class MenuGroup {
    @SerializedName("Name")
    private String name;
    @SerializedName("MenuItems")
    private List<MenuItem> menuItems = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }
}
