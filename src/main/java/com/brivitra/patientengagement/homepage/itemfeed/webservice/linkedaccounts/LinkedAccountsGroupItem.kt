/*
 * Builds the pages of the linked-accounts feed group from a LinkedAccountsResponse, one
 * LinkedAccountFeedItem per organization key. Active links are read first, then failed ones. A
 * link whose key was already seen is applied to that item instead of creating another.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import android.content.Context
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem

/**
 * The linked accounts group of the feed: one page per linked organization, merging the active and failed
 * links of each organization.
 */
class LinkedAccountsGroupItem(context: Context, response: LinkedAccountsResponse, subjectAccountId: String?) : AbstractFeedItem() {
    val accounts: List<LinkedAccountFeedItem>

    init {
        // The LinkedHashMap keeps pages in the order each key first appeared. A null key is
        // allowed, so links without a key share one page. Example: active links A and B, then a
        // failed link A, give two pages, A then B.
        val byOrganization = LinkedHashMap<String?, LinkedAccountFeedItem>()
        response.activeLinks?.forEach { link ->
            val key = link.getOrganization().getOrganizationKey()
            // An existing item for the key is updated; otherwise put adds a new item built from
            // this link.
            byOrganization[key]?.applyActiveLink(link, subjectAccountId)
                ?: byOrganization.put(key, LinkedAccountFeedItem(link, subjectAccountId))
        }
        response.failedLinks?.forEach { link ->
            val key = link.getOrganization().getOrganizationKey()
            byOrganization[key]?.applyFailedLink(context, link, subjectAccountId)
                ?: byOrganization.put(key, LinkedAccountFeedItem(context, link, subjectAccountId))
        }
        // Copied into a list, so the pages keep a fixed order and index.
        accounts = ArrayList(byOrganization.values)
    }
}
