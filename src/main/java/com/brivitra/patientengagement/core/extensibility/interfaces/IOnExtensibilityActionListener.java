package com.brivitra.patientengagement.core.extensibility.interfaces;

import java.util.ArrayList;

/**
 * Callbacks for one extensible-link launch. onUrlRejected receives the URL together with the
 * allowed hosts it failed to match.
 */
public interface IOnExtensibilityActionListener {
	void onLaunchFailure();

	void onWebServiceStarted();

	void onWebServiceComplete();

	/**
	 * @param url          the URL that failed.
	 * @param allowedHosts the set of AllowedHosts that the URL did not match.
	 */
	void onUrlRejected(String url, ArrayList<String> allowedHosts);
}
