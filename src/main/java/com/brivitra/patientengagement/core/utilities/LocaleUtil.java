/*
 * Resolves the app locale from the MyChart component API and falls back to the device default when
 * the component or its locale is missing. It also reports right-to-left layout from a context's
 * configuration.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

import java.util.Locale;

/** The app's locale as the MyChart component reports it (the device's when there is none). */
public final class LocaleUtil {
    private LocaleUtil() {
    }

    public static Locale getLocale() {
        IMyChartRefComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        Locale locale = api == null ? null : api.getLocale();
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * Returns the same locale as getLocale; there is no separate language lookup.
     */
    public static Locale getLanguageLocale() {
        return getLocale();
    }

    public static boolean isRightToLeft(Context context) {
        // A null context counts as left-to-right.
        return context != null && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
