/*
 * Gson model of the extensible-link reply, holding a target URL, allowed hosts, a WebRTC flag, a
 * launch mode and an optional app store URL. getLaunchType combines these into one launch
 * category, and uses isUrlAllowed to decide whether a web URL may open internally.
 */
package com.brivitra.patientengagement.core.extensibility.models;

import android.net.Uri;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Response for the extensible link request
 */
public class GetExtensibleLinkResponse {

	public enum LaunchMode {
		/**
		 * Gson maps the JSON strings "1" to "3" through these annotations, while getEnum matches
		 * on the separate int value.
		 */
		@SerializedName("1") LAUNCH_INTERNAL(1),
		@SerializedName("2") LAUNCH_EXTERNAL(2),
		@SerializedName("3") LAUNCH_EXTERNAL_TAB(3);

		private int mValue;
		LaunchMode(int value) {
			mValue = value;
		}

		public static LaunchMode getEnum(int value) {
			for (LaunchMode opt : LaunchMode.values()) {
				if (opt.getValue() == value) {
					return opt;
				}
			}
			// Any unmatched value falls back to this constant, so getEnum(7) returns
			// LAUNCH_EXTERNAL.
			return LAUNCH_EXTERNAL;
		}

		public int getValue() {
			return mValue;
		}
	}

	@SerializedName("Url")
	private String url;
	@SerializedName("allowedHosts")
	private ArrayList<String> allowedHosts;
	@SerializedName("isWebRTC")
	private boolean isWebRTC;
	/**
	 * Left null when the key is absent, and a null mode never counts as LAUNCH_INTERNAL.
	 */
	@SerializedName("launchMode")
	private LaunchMode launchMode;
	@SerializedName("appStoreUrl")
	private String appStoreUrl;

	public ArrayList<String> getAllowedHosts() {
		return allowedHosts;
	}

	public String getAppStoreUrl() {
		return appStoreUrl;
	}

	/**
	 * Returns false for an empty URL, a URL with no parseable host, or a null or empty allow list.
	 * Only otherwise does WebUtil decide.
	 */
	public boolean isUrlAllowed() {
		if (StringUtils.isNullOrEmpty(url)) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (host != null && allowedHosts != null && !allowedHosts.isEmpty()) {
			return !WebUtil.isUrlNotAllowed(url, allowedHosts);
		} else {
			return false;
		}
	}

	public boolean isWebRTC() {
		return isWebRTC;
	}

	public LaunchMode getLaunchMode() {
		return launchMode;
	}

	public ExtensibilityLaunchTypeEnum getLaunchType() {
		// App launches take priority: a url starting "package=" or any non-empty appStoreUrl
		// yields APP_EXTERNAL, even for an https url.
		if (StringUtils.emptyIfNull(url).startsWith("package=") || !StringUtils.isNullOrEmpty(appStoreUrl)) {
			return ExtensibilityLaunchTypeEnum.APP_EXTERNAL;
		}
		if (StringUtils.emptyIfNull(url).startsWith("http://") || StringUtils.emptyIfNull(url).startsWith("https://")) {
			// For example, an https URL with LAUNCH_INTERNAL but an empty allowedHosts yields
			// WEB_EXTERNAL.
			if (launchMode == LaunchMode.LAUNCH_INTERNAL && isUrlAllowed()) {
				return ExtensibilityLaunchTypeEnum.WEB_INTERNAL;
			} else {
				return ExtensibilityLaunchTypeEnum.WEB_EXTERNAL;
			}
		} else {
			// Any other scheme, or a null url, ends up here.
			return ExtensibilityLaunchTypeEnum.UNKNOWN;
		}
	}

	public String getUrl() {
		return url;
	}
}
