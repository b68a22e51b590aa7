/*
 * Declares the two web requests that send audit data to the server. One reports a feature-usage
 * metric with counts per summary-level target, and the other uploads a batch of audit log entries.
 * Both take the user context and return an IWebService with no result body.
 */
package com.brivitra.patientengagement.core.utilities;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.Parameter;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;

import java.util.List;

interface IAuditWebServiceAPI {

    @WebRequest
    IWebService<Void> reportFeatureUsage(@Context UserContext userContext, @Parameter(name = "FeatureTrackingMetric") int metric,
            @Parameter(name = "SummaryLevelTargetsAndCount") List<AuditUtil.SummaryLevelTargetAndCount> summaryLevelTargetsAndCount);

    @WebRequest
    IWebService<Void> sendAuditLogEntries(@Context UserContext userContext, @Parameter(name = "Entries") List<AuditUtil.E1MAuditLogEntry> entries);
}
