package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.net.Uri;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * API of the deep link manager: builds, parses and executes "epichttp://" deep links.
 */
public interface IDeepLinkComponentAPI extends IComponentAPI {
    // Building
    IDeepLink buildDeepLink(DeepLinkFeatureIdentifier feature, HashMap<String, String> queryParams);

    IDeepLink getFeatureDeepLink(DeepLinkFeatureIdentifier feature, HashMap<String, String> queryParams);

    IDeepLink parseDeepLink(Uri uri);

    IDeepLink constructDeepLinkFromUri(Uri uri);

    // Executing
    void executeDeepLink(Context context, String url);

    void launchDeepLink(Context context, IDeepLink deepLink);

    void launchDeepLink(Context context, String url, Map<DeepLinkParam, Object> params, Set<DeepLinkOption> options);

    void openDeepLink(Context context, String url, Map<DeepLinkParam, Object> params);

    // State
    /**
     * @return the organization the pending deep link is for, if any.
     */
    String getDeepLinkOrgId();

    void resetPendingDeepLink();

    void resetDeepLinkState();
}
