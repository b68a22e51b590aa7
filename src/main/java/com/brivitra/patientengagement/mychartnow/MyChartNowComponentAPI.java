/*
 * Backs the bedside feature. It gates access on the patient having a non-blank Now context id,
 * lists and labels the activities defined by MyChartNowFeatureType, and builds web view fragments
 * and deep-link intents for the "now" page. Badge counts, the visibility flag and the title live
 * in this instance's fields, so callers must keep one instance to see state set by earlier calls.
 * resetNowState clears the badges and title but leaves visibility as it was.
 */
package com.brivitra.patientengagement.mychartnow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MyChart Now (bedside): the activities of the patient's current hospital stay, shown on the "now" MyChart web page.
 */
public class MyChartNowComponentAPI implements IMyChartNowComponentAPI {
    /**
     * The page name shared by the home fragment, the encounter switcher and the deep-link path.
     */
    private static final String NOW_PAGE = "now";

    /**
     * Badge count per activity type. A type with no entry reads as zero, and launching an activity
     * removes its entry.
     */
    private final Map<String, Integer> badgeCounts = new HashMap<>();
    private boolean nowVisible;
    /**
     * Read by getNowTitle and used as the displayed title of every fragment from getNowFragment;
     * resetNowState sets it back to null.
     */
    private String nowTitle;

    @Override
    public ComponentAccessResult getNowAccess(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // getValueFromString returns null for a null or blank id. So a patient whose id is "   "
        // gets MISSING_SECURITY, while any non-blank id such as "A1" is allowed.
        return NowContextID.getValueFromString(patientContext.getPatient().getNowContextId()) != null
                ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    @Override
    public CharSequence getActivityLabel(Context context, String aType) {
        MyChartNowFeatureType feature = MyChartNowFeatureType.enumFromActivity(aType);
        // An activity string the enum does not map to a feature gives a null label, not a default
        // text.
        return feature == null ? null : feature.getDefaultName(context, null);
    }

    @Override
    public List<String> getActivityTypes() {
        List<String> types = new ArrayList<>();
        // Walks the enum in declaration order, giving one descriptor per feature whether or not
        // the patient may use it; loadActivities is the security-filtered version.
        for (MyChartNowFeatureType feature : MyChartNowFeatureType.values()) {
            types.add(MyChartNowFeatureType.getFeatureActivityDescriptor(feature));
        }
        return types;
    }

    @Override
    public int getBadgeCount(String aType) {
        Integer count = badgeCounts.get(aType);
        // A missing entry would fail on unboxing, so an absent type is reported as 0.
        return count == null ? 0 : count;
    }

    @Override
    public boolean isNowAvailable() {
        return nowVisible;
    }

    @Override
    public void resetNowState() {
        // nowVisible is deliberately left alone, so the shown or hidden state survives a reset.
        badgeCounts.clear();
        nowTitle = null;
    }

    @Override
    public Fragment getNowHomeFragment(PatientContext patientContext) {
        // The page name goes into getNowFragment's title parameter, which becomes the web page.
        // The displayed title comes from nowTitle instead.
        return getNowFragment(patientContext, NOW_PAGE, false);
    }

    @Override
    public Fragment getNowFeedFragment(PatientContext patientContext) {
        return getNowHomeFragment(patientContext);
    }

    @Override
    public Fragment getNowFragment(PatientContext patientContext, String title, boolean exit) {
        // The title argument becomes the page name in the args, and exit chooses a close button
        // over none.
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, title, null);
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, nowTitle,
                exit ? MyChartWebViewFragment.ButtonStyle.CLOSE : MyChartWebViewFragment.ButtonStyle.NONE);
    }

    @Override
    public Fragment getNowSettingsFragment(PatientContext patientContext) {
        return getNowHomeFragment(patientContext);
    }

    @Override
    public String getNowTitle() {
        return nowTitle;
    }

    @Override
    public IMyChartNowSwitcher getContextSwitcher(final EncounterContext encounterContext, final String title) {
        // Each switcher captures the encounter and title and builds a new fragment on every
        // getFragment call rather than caching one.
        return new IMyChartNowSwitcher() {
            @Override
            public MyChartNowSwitcherContext getContextType() {
                return MyChartNowSwitcherContext.Encounter;
            }

            @Override
            public Fragment getFragment() {
                MyChartWebArgs webArgs = new MyChartWebArgs(encounterContext, encounterContext, encounterContext, NOW_PAGE, null);
                return MyChartWebViewFragment.createWithDefaults(webArgs, null, title, MyChartWebViewFragment.ButtonStyle.NONE);
            }
        };
    }

    @Override
    public void loadActivities(PatientContext patientContext, OnMyChartNowActivitiesLoaded listener) {
        List<String> activities = new ArrayList<>();
        for (MyChartNowFeatureType feature : MyChartNowFeatureType.values()) {
            // Only features the patient has security for are kept, still in enum order.
            if (feature.hasSecurityForPatient(patientContext)) {
                activities.add(MyChartNowFeatureType.getFeatureActivityDescriptor(feature));
            }
        }
        // The listener is called synchronously, before this method returns, possibly with an empty
        // list.
        listener.myChartNowActivitiesLoaded(activities);
    }

    @Override
    public void setNowVisible(boolean isVisible) {
        nowVisible = isVisible;
    }

    @Override
    public void submitPushToken(Context context, PatientContext pContext, String token, OnWebServiceCompleteListener<String> callback) {
        CharSequence label = getActivityLabel(context, token);
        callback.onWebServiceComplete(label == null ? null : label.toString());
    }

    @Override
    public void launchNowActivity(Context context, EncounterContext encounterContext, String parentHash) {
        // After this, getBadgeCount returns 0 for that key; a key with no entry is simply ignored.
        badgeCounts.remove(parentHash);
    }

    @Override
    public Intent createNowIntent(Context context, Map<String, String> linkData) {
        String url = buildDeepLinkUrl(linkData);
        return url == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Override
    public String buildDeepLinkUrl(Map<String, String> linkData) {
        // Null or empty link data yields null, which makes createNowIntent return no intent.
        if (linkData == null || linkData.isEmpty()) {
            return null;
        }
        // No scheme or host is set, so the result is a relative URL: a map {"id":"7"} becomes
        // "now?id=7". appendQueryParameter encodes each key and value, and they are added in the
        // map's iteration order.
        Uri.Builder builder = new Uri.Builder().path(NOW_PAGE);
        for (Map.Entry<String, String> entry : linkData.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    @Override
    public IMyChartNowItemFeedTheme getItemFeedTheme(String theme) {
        return null;
    }
}
