package com.brivitra.patientengagement.homepage.audit

import com.google.gson.annotations.SerializedName

/**
 * Gson model of the audit web service reply, holding its Success flag.
 */
data class HomePageMenuAuditResponse(
        @SerializedName("Success")
        var success: Boolean
)
