package epic.mychart.android.library.deeplink;

import android.content.Context;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkHandler;

/**
 * The deep link manager component: builds "epichttp://" deep links and runs them through {@link DeepLinkHandler}.
 */
public class DeepLinkComponentAPI implements IDeepLinkComponentAPI {
    /**
     * Prefix passed to buildUrl for every link built here.
     */
    private static final String SCHEME = "epichttp://";

    @Override
    public IDeepLink buildDeepLink(DeepLinkFeatureIdentifier feature, HashMap<String, String> queryParams) {
        return new DeepLink(DeepLinkHandler.buildUrl(SCHEME, feature, queryParams));
    }

    @Override
    public IDeepLink getFeatureDeepLink(DeepLinkFeatureIdentifier feature, HashMap<String, String> queryParams) {
        // Alias of buildDeepLink, so both return the same URL for the same input.
        return buildDeepLink(feature, queryParams);
    }

    @Override
    public IDeepLink parseDeepLink(Uri uri) {
        // A null Uri gives null rather than a link; otherwise the whole Uri string becomes the
        // link's URL.
        return uri == null ? null : new DeepLink(uri.toString());
    }

    @Override
    public IDeepLink constructDeepLinkFromUri(Uri uri) {
        return parseDeepLink(uri);
    }

    @Override
    public void executeDeepLink(Context context, String url) {
        DeepLinkHandler.executeUrl(context, url);
    }

    @Override
    public void launchDeepLink(Context context, IDeepLink deepLink) {
        DeepLinkHandler.Companion.executeDeepLink(context, deepLink);
    }

    @Override
    public void launchDeepLink(Context context, String url, Map<DeepLinkParam, Object> params, Set<DeepLinkOption> options) {
        DeepLinkHandler.executeUrlWithParamsAndOptions(context, url, params, options);
    }

    @Override
    public void openDeepLink(Context context, String url, Map<DeepLinkParam, Object> params) {
        DeepLinkHandler.executeUrlWithParams(context, url, params);
    }

    @Override
    public String getDeepLinkOrgId() {
        // Copied to a local so that the null check and the getOrgId call see the same object.
        DeepLink pending = DeepLinkHandler.currentDeepLink;
        return pending == null ? null : pending.getOrgId();
    }

    @Override
    public void resetPendingDeepLink() {
        // Clearing the static drops the pending link for every user of DeepLinkHandler, not only
        // this component.
        DeepLinkHandler.currentDeepLink = null;
    }

    @Override
    public void resetDeepLinkState() {
        // Same effect as resetPendingDeepLink.
        DeepLinkHandler.currentDeepLink = null;
    }
}
