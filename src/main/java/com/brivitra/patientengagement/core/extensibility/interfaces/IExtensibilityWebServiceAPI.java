/*
 * Declares the single extensibility request: given a patient context, return an unexecuted web
 * service yielding a GetExtensibleLinkResponse, with annotations marking the request and its
 * context parameter.
 */
package com.brivitra.patientengagement.core.extensibility.interfaces;

import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;

public interface IExtensibilityWebServiceAPI {

	@WebRequest
	IWebService<GetExtensibleLinkResponse> getExtensibleLink(@Context PatientContext context);
}
