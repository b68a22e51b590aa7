/*
 * Gson model of the explore-more feed group: header text, a header icon key and the list of
 * ExploreMoreItem pages, filled from the named JSON keys.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The "explore more" group of the feed: a header and the suggested features, shown as pages.
 */
public class ExploreMoreGroupItem extends AbstractFeedItem {
    @SerializedName("HeaderDisplayText")
    private String headerDisplayText;
    @SerializedName("HeaderIconKey")
    private String headerIconKey;
    /**
     * Starts as an empty list, so a response without this key yields no pages rather than null. An
     * explicit JSON null still replaces it.
     */
    @SerializedName("ExploreMoreItems")
    private List<ExploreMoreItem> exploreMoreItems = new ArrayList<>();

    public String getHeaderDisplayText() {
        return headerDisplayText;
    }

    public String getHeaderIconKey() {
        return headerIconKey;
    }

    public List<ExploreMoreItem> getExploreMoreItems() {
        return exploreMoreItems;
    }
}
