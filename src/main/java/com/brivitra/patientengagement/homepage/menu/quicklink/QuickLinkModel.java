package com.brivitra.patientengagement.homepage.menu.quicklink;

/**
 * A quick link of the home page header: its title and the color of its icon.
 */
public class QuickLinkModel {
    private final String title;
    private final int iconColor;

    public QuickLinkModel(String title, int iconColor) {
        this.title = title;
        this.iconColor = iconColor;
    }

    public String getTitle() {
        return title;
    }

    public int getIconColor() {
        return iconColor;
    }
}
