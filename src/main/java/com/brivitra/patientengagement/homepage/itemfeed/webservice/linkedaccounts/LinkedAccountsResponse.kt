/*
 * Gson-mapped body of the linked-accounts response, holding the active and failed link lists,
 * either of which may be null.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import com.google.gson.annotations.SerializedName

data class LinkedAccountsResponse(
        @SerializedName("ActiveLinks")
        val activeLinks: List<ActiveLink>?,

        @SerializedName("FailedLinks")
        val failedLinks: List<FailedLink>?
)
