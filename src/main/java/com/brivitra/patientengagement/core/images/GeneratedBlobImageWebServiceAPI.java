/*
 * Builds a ready-to-run but unexecuted web service request for a provider's stored photo. One
 * lazily created implementation object serves every caller. Its method resolves a base URL from
 * the patient, then the user, then the app-wide provider. It then appends a suffix and a
 * patient-indexed path and sets the user agent, token authorization and header values. It also
 * adds JSON processors and four named parameters identifying the provider and organization.
 * ImageLoader runs the returned service and reads a drawable from the ProviderBlobPhotoResponse.
 */
package com.brivitra.patientengagement.core.images;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

public class GeneratedBlobImageWebServiceAPI {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static IBlobImageWebServiceAPI instance;

	public static IBlobImageWebServiceAPI getInstance() {
		if (instance == null) {
			instance = new BlobImageWebServiceAPIImpl();
		}

		return instance;
	}

	private static class BlobImageWebServiceAPIImpl implements IBlobImageWebServiceAPI {

		@Override
		public IWebService<ProviderBlobPhotoResponse> getProviderBlobPhoto(PatientContext context, String serID, String organizationID, boolean isExternal, boolean isSerIDEncrypted) {
			IWebService<ProviderBlobPhotoResponse> service = new WebService<>(false);

			Uri.Builder uriBuilder = new Uri.Builder();

			String baseUrl = null;
			if (context != null) {
				if (context.getPatient() != null) {
					baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
				}
				// The user's URL is tried only when the patient yielded a null or empty one.
				if (StringUtils.isNullOrEmpty(baseUrl) && context.getUser() != null) {
					baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
				}
			}

			// This also covers a null context.
			if (StringUtils.isNullOrEmpty(baseUrl)) {
				baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
			}

			// The suffix is concatenated to the base string, so "X" becomes "X_2016".
			uriBuilder.encodedPath(baseUrl + "_2016");

			String urlString = "{PatientIndex}/Shared/GetProviderBlobPhoto";
			// A patient without IPEPatientIndex leaves the "{PatientIndex}" placeholder in the
			// path.
			if (context != null && context.getPatient() instanceof IPEPatientIndex) {
				urlString = urlString.replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "");
			}
			
			uriBuilder.appendEncodedPath(urlString);

			service.setUrl(uriBuilder.build().toString());
			service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
			// context, its user and its organization are dereferenced from here on and must be
			// non-null.
			service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
			service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
			service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());

			service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
			service.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
			service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, ProviderBlobPhotoResponse.class, context));
			// organizationID may be null, which happens when ImageLoader's data source has no
			// organization; in that case isExternal is false.
			service.addParameter("SerID", serID);
			service.addParameter("OrganizationID", organizationID);
			service.addParameter("IsExternal", isExternal);
			// The wire name is "IsSerIdEncrypted", which differs in casing from the Java parameter
			// name.
			service.addParameter("IsSerIdEncrypted", isSerIDEncrypted);
			return service;
		}
	}
}
