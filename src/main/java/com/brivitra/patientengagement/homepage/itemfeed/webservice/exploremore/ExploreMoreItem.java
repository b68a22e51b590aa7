/*
 * Gson model of one explore-more page, holding its image key, title, body and up to three actions.
 * Implementing PageItem lets it be shown as a page of a pager group cell. Implementing
 * ActionButtonsListener lets FeedActionButtonsControl read its actions directly. The control adds
 * one button for each non-null action, in primary, secondary, tertiary order.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.FeedPagerGroupFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.google.gson.annotations.SerializedName;

/**
 * A page of the "explore more" feed group: a feature suggested to the user, with its actions.
 */
public class ExploreMoreItem implements FeedPagerGroupFeedCell.PageItem, FeedActionButtonsControl.ActionButtonsListener {
    @SerializedName("ImageKey")
    private String imageKey;
    @SerializedName("TitleText")
    private String titleText;
    @SerializedName("BodyText")
    private String bodyText;
    /**
     * An action missing from the JSON stays null, and the button row then shows no button for it.
     */
    @SerializedName("PrimaryAction")
    private Action primaryAction;
    @SerializedName("SecondaryAction")
    private Action secondaryAction;
    @SerializedName("TertiaryAction")
    private Action tertiaryAction;

    public String getImageKey() {
        return imageKey;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getBodyText() {
        return bodyText;
    }

    @Override
    public Action getPrimaryAction() {
        return primaryAction;
    }

    @Override
    public Action getSecondaryAction() {
        return secondaryAction;
    }

    @Override
    public Action getTertiaryAction() {
        return tertiaryAction;
    }
}
