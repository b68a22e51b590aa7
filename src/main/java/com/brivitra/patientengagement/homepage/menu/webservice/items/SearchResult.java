package com.brivitra.patientengagement.homepage.menu.webservice.items;

/**
 * A menu feature matched by a menu search, with the text of it that matched.
 */
public class SearchResult {
    private final MenuItem feature;
    private final String matchedDescription;

    public SearchResult(MenuItem feature, String matchedDescription) {
        this.feature = feature;
        this.matchedDescription = matchedDescription;
    }

    public MenuItem getFeature() {
        return feature;
    }

    public String getMatchedDescription() {
        return matchedDescription;
    }
}
