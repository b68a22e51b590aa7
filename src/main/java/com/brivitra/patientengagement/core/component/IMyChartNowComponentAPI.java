/*
 * Declares what a MyChartNow component exposes: an access query, fragment factories, badge counts
 * and labels keyed by activity type strings, push token submission and deep link helpers. Activity
 * lists come back asynchronously through OnMyChartNowActivitiesLoaded, which has separate success
 * and error callbacks. A context switcher pairs a fragment with a MyChartNowSwitcherContext value,
 * either Patient or Encounter. A nested theme interface supplies colors, metrics and an icon for
 * the item feed.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.List;
import java.util.Map;

/**
 * API functions for MyChartNow
 */

public interface IMyChartNowComponentAPI extends IComponentAPI {
    ComponentAccessResult getNowAccess(PatientContext patientContext);
    CharSequence getActivityLabel(Context context, String aType);
    List<String> getActivityTypes();

    /**
     * Takes an activity type as a string, the same form that getActivityLabel accepts, and returns
     * the badge count as an int.
     */
    int getBadgeCount(String aType);
    boolean isNowAvailable();
    void resetNowState();
    Fragment getNowHomeFragment(PatientContext patientContext);
    Fragment getNowFeedFragment(PatientContext patientContext);
    Fragment getNowFragment(PatientContext patientContext, String title, boolean exit);
    Fragment getNowSettingsFragment(PatientContext patientContext);
    String getNowTitle();
    IMyChartNowSwitcher getContextSwitcher(EncounterContext encounterContext, String title);
    /**
     * Results arrive through the listener rather than as a return value. The error path passes an
     * int code instead of a list.
     */
    void loadActivities(PatientContext patientContext, OnMyChartNowActivitiesLoaded listener);
    void setNowVisible(boolean isVisible);

    void submitPushToken(Context context, PatientContext pContext, String token, OnWebServiceCompleteListener<String> callback);

    enum MyChartNowSwitcherContext {
        Patient,
        Encounter
    }

    void launchNowActivity(Context context, EncounterContext encounterContext, String parentHash);

    /**
     * createNowIntent and buildDeepLinkUrl take the same Map of link data. One yields an Intent
     * and the other yields a URL string.
     */
    Intent createNowIntent(Context context, Map<String, String> linkData);

    String buildDeepLinkUrl(Map<String, String> linkData);

    IMyChartNowItemFeedTheme getItemFeedTheme(String theme);

    interface OnMyChartNowActivitiesLoaded {
        void myChartNowActivitiesLoaded(List<String> activities);
        void myChartNowActivitiesError(int errorCode);
    }

    interface OnMyChartNowContextSwitchListener {
        void onContextSwitched(MyChartNowSwitcherContext contextType);
    }

    interface IMyChartNowSwitcher {
        MyChartNowSwitcherContext getContextType();
        Fragment getFragment();
    }

    /**
     * Only getHighlightColor, getSeparatorColor and getIconDrawable need a Context. The remaining
     * members take no arguments and return ints.
     */
    interface IMyChartNowItemFeedTheme {
        int getCornerRadius();
        int getElevation();
        int getBackgroundColor();
        int getTextColor();
        int getAccentColor();
        int getHighlightColor(Context context);
        int getSeparatorColor(Context context);
        Drawable getIconDrawable(Context context);
    }
}
