/*
 * Declares one web request for a provider's photo, answered by ProviderBlobPhotoResponse. The
 * patient context goes in as the request context; serID, organizationID and the isExternal and
 * isSerIDEncrypted flags go as parameters.
 */
package com.brivitra.patientengagement.core.images;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.Parameter;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;

public interface IBlobImageWebServiceAPI {

    @WebRequest
    IWebService<ProviderBlobPhotoResponse> getProviderBlobPhoto(@Context PatientContext context, @Parameter String serID,
            @Parameter String organizationID, @Parameter boolean isExternal, @Parameter boolean isSerIDEncrypted);
}
