package com.brivitra.patientengagement.homepage.audit

import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchResult
import com.google.gson.annotations.SerializedName

/**
 * Gson model of one matched search menu in a menu audit event, holding the menu id and the
 * description that matched.
 */
data class HomePageMenuSearchItem(
        @SerializedName("SearchMenuId")
        val id: String,

        @SerializedName("SearchMenuMatchedDescription")
        val matchedDescription: String? = ""
): Any() {

    companion object {
        fun getSearchItemFromSearchResult(result: SearchResult): HomePageMenuSearchItem? {
            // Returns null when the result has no feature or its feature id is null or empty. A
            // null result ends HomePageMenuAuditEvent's loop over search results.
            return if (result.getFeature() == null || StringUtils.isNullOrEmpty(result.getFeature().getId())) {
                null;
            } else return HomePageMenuSearchItem(result.getFeature().getId(), result.getMatchedDescription());
        }
    }
}
