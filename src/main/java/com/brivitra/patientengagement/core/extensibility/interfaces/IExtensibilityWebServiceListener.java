package com.brivitra.patientengagement.core.extensibility.interfaces;

import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;

/**
 * Receives the result (or error) of a GetExtensibleLink web service call.
 */
public interface IExtensibilityWebServiceListener extends OnWebServiceCompleteListener<GetExtensibleLinkResponse>, OnWebServiceErrorListener {
}
