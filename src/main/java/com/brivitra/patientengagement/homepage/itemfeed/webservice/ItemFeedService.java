/*
 * Declares four factories for home-page feed calls. Each returns an IWebService for its response
 * type rather than the response itself. The annotations mark each argument's role: the session
 * context, text that ends up in the URL path and query, or an object attached as a request
 * parameter.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.Parameter;
import com.brivitra.patientengagement.core.webservice.annotation.QueryStringParameter;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;

public interface ItemFeedService {

        /**
         * The action text is placed into the URL after a patient index.
         */
        @WebRequest
        IWebService<ItemFeedActionResponse> getActionFeedService(@Context UserContext context, @QueryStringParameter String actionAndQuerystring);

        /**
         * Fetches the mixed feed, sending the request object as a parameter.
         */
        @WebRequest
        IWebService<ItemFeedSubjectsResponse> getMixedItemFeedService(@Context UserContext context, @Parameter ItemFeedRequest request);

        /**
         * Takes a PatientContext, because the URL can come from the patient.
         */
        @WebRequest
        IWebService<RespondToOfferResponse> getPatientActionService(@Context PatientContext context, @QueryStringParameter String actionAndQuerystring);

        /**
         * Sends an audit request object for a feed item action.
         */
        @WebRequest
        IWebService<AuditFeedItemActionResponse> getAuditFeedItemService(@Context UserContext context, @Parameter AuditFeedItemRequest request);
    }
