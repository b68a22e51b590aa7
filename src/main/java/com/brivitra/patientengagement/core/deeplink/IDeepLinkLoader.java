package com.brivitra.patientengagement.core.deeplink;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Loads from the server the extra data a deep link needs before it can be executed.
 */
public interface IDeepLinkLoader {
    /**
     * @param callback called with true if the data was loaded and the deep link was recognized.
     */
    void loadData(IDeepLink deepLink, Function1<Boolean, Unit> callback);

    /**
     * @return the deep link to execute, built from the loaded data.
     */
    IDeepLink createDeepLink(IDeepLink deepLink);
}
