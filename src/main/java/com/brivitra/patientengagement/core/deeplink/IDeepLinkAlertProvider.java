package com.brivitra.patientengagement.core.deeplink;

import android.content.Context;

/**
 * Shows the alerts a deep link may need, e.g. when it is for another organization than the current one.
 */
public interface IDeepLinkAlertProvider {
    void showMismatchedOrgAlert(Context context, IDeepLink deepLink);
}
