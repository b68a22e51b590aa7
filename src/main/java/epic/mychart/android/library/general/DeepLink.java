package epic.mychart.android.library.general;

import android.net.Uri;

import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

/**
 * A MyChart deep link ("epichttp://feature?query"), with its execution parameters and options.
 */
public class DeepLink implements IDeepLink, IWPDeepLink, Serializable {
    private String url;
    private transient Map<DeepLinkParam, Object> params = new HashMap<>();
    private final HashSet<DeepLinkOption> optionSet = new HashSet<>();
    private transient PEOrganizationInfo organizationInfo;

    public DeepLink(String url) {
        this.url = url == null ? "" : url;
    }

    /** Builds a deep link from a URL (or, without one, from the parameters alone). */
    public static DeepLink create(String url, Map<DeepLinkParam, Object> params, Set<DeepLinkOption> options) {
        DeepLink deepLink = new DeepLink(url);
        if (params != null) {
            deepLink.getParams().putAll(params);
        }
        if (options != null) {
            deepLink.optionSet.addAll(options);
        }
        return deepLink;
    }

    public static DeepLink fromWPDeepLink(IWPDeepLink wpDeepLink) {
        if (wpDeepLink instanceof DeepLink) {
            return (DeepLink) wpDeepLink;
        }
        return wpDeepLink == null ? null : create(wpDeepLink.getUrl(), null, wpDeepLink.getOptions());
    }

    @Override
    public String getUrl() {
        return url;
    }

    public Map<DeepLinkParam, Object> getParams() {
        if (params == null) {
            params = new HashMap<>();
        }
        return params;
    }

    public Set<DeepLinkOption> getOptionSet() {
        return optionSet;
    }

    @Override
    public Set<DeepLinkOption> getOptions() {
        return optionSet;
    }

    public DeepLink withUrl(String newUrl) {
        DeepLink copy = create(newUrl, getParams(), optionSet);
        copy.organizationInfo = organizationInfo;
        return copy;
    }

    public void setOrganizationInfo(PEOrganizationInfo organizationInfo) {
        this.organizationInfo = organizationInfo;
    }

    public PEOrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    private int schemeEnd() {
        return url.indexOf("://");
    }

    /** The feature part: between the scheme and the query, without trailing slash. */
    public String getFeatureString() {
        int start = schemeEnd();
        String rest = start < 0 ? url : url.substring(start + 3);
        int query = rest.indexOf('?');
        if (query >= 0) {
            rest = rest.substring(0, query);
        }
        while (rest.endsWith("/")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        return rest;
    }

    /** A scheme and feature, or no URL yet while a data loader is to fetch it from the server. */
    public boolean isValidUrl() {
        if (url.isEmpty()) {
            return optionSet.contains(DeepLinkOption.RetrieveExtraDataFromServer) && getParams().get(DeepLinkParam.DataLoader) != null;
        }
        return schemeEnd() > 0 && !getFeatureString().isEmpty();
    }

    /** A link of another scheme than the MyChart ones ("epichttp", "epicmychart"), e.g. a web page. */
    public boolean isExternalLink() {
        int end = schemeEnd();
        return end > 0 && !url.substring(0, end).toLowerCase(Locale.US).startsWith("epic");
    }

    /** A link from the API (feature and code module) to a feature the API does not publish. */
    public boolean isFromFeatureModule() {
        return optionSet.contains(DeepLinkOption.FromFeatureAndCodeModule)
                && getApiActivity() instanceof WPAPIActivityIdentifier.Undefined;
    }

    /** Whether the other URL names the same link, whatever its scheme. */
    public boolean isSchemeInsensitiveEqual(String other) {
        return other != null && stripScheme().url.equalsIgnoreCase(new DeepLink(other).stripScheme().url);
    }

    public BaseFeatureType getFeatureType() {
        return DeepLinkRouter.Companion.getFeatureType(this);
    }

    public WPAPIActivityIdentifier getApiActivity() {
        return DeepLinkRouter.Companion.getApiActivity(this);
    }

    private String paramOrQuery(DeepLinkParam param, String queryName) {
        Object value = getParams().get(param);
        if (value != null) {
            return value.toString();
        }
        for (Map.Entry<String, String> entry : buildQueryParams().entrySet()) {
            if (entry.getKey().equalsIgnoreCase(queryName)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public String getOrgId() {
        return paramOrQuery(DeepLinkParam.OrgId, "orgid");
    }

    public String getWprId() {
        return paramOrQuery(DeepLinkParam.WprId, "wprid");
    }

    /** The query parameters of the URL, by name. */
    public HashMap<String, String> buildQueryParams() {
        HashMap<String, String> result = new HashMap<>();
        Uri uri = Uri.parse(url);
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                result.put(name, uri.getQueryParameter(name));
            }
        }
        return result;
    }

    /** The parameters a feature reads from this link (query plus feature-specific ones). */
    public ArrayList<Parameter> buildParameters() {
        ArrayList<Parameter> parameters = DeepLinkRouter.Companion.getParameters(this);
        return parameters == null ? new ArrayList<>() : parameters;
    }

    public void appendQueryParam(String key, String value, boolean encode) {
        if (key == null) {
            return;
        }
        String k = encode ? Uri.encode(key) : key;
        String v = value == null ? "" : (encode ? Uri.encode(value) : value);
        url = url + (url.contains("?") ? "&" : "?") + k + "=" + v;
    }

    /** A copy of this link without its scheme. */
    public DeepLink stripScheme() {
        int start = schemeEnd();
        return start < 0 ? this : withUrl(url.substring(start + 3));
    }

    @Override
    public String toString() {
        return url;
    }
}
