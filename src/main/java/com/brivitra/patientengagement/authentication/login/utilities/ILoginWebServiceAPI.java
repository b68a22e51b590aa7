/*
 * Declares the one login web request, which fetches patient accesses for a user context.
 * GeneratedLoginWebServiceAPI.getApi returns the implementation that builds it as a GET returning
 * JSON.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;

public interface ILoginWebServiceAPI {

    @WebRequest
    IWebService<GetPatientAccessesResponse> getPatientAccesses(
            @Context UserContext userContext
    );
}
