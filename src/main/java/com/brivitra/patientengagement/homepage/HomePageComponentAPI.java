package com.brivitra.patientengagement.homepage;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;

import java.util.Collections;
import java.util.Map;

/**
 * Home page: the "home" MyChart web page of servers that support it, and the home page menus of each account.
 */
public class HomePageComponentAPI implements IHomePageComponentAPI {
    private static Map<String, MenuGroup[]> staticMenus = Collections.emptyMap();

    /** @return The loaded home page menus, by account ID. */
    public static Map<String, MenuGroup[]> getStaticMenus() {
        return staticMenus;
    }

    public static void setStaticMenus(Map<String, MenuGroup[]> menus) {
        staticMenus = menus;
    }

    @Override
    public ComponentAccessResult checkAccess(UserContext userContext) {
        if (userContext == null || userContext.getUser() == null || userContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)
                ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SERVER_UPDATE;
    }

    @Override
    public ComponentAccessResult getHomePageAccess(UserContext userContext) {
        return checkAccess(userContext);
    }

    @Override
    public ComponentAccessResult getHomePageAccessResult(UserContext userContext) {
        return checkAccess(userContext);
    }

    @Override
    public ComponentAccessResult getComponentAccessResult(UserContext userContext) {
        return checkAccess(userContext);
    }

    @Override
    public ComponentAccessResult getShortcutPersonalizationAccess(UserContext userContext) {
        return checkAccess(userContext);
    }

    @Override
    public Fragment createHomePage(UserContext userContext, HomepageOverlayType overlayType, IPEPerson person) {
        MyChartWebArgs webArgs = new MyChartWebArgs(userContext, null, "home", null);
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, null, MyChartWebViewFragment.ButtonStyle.NONE);
    }

    @Override
    public Fragment getShortcutPersonalizationFragment(UserContext userContext, PatientContext patientContext, Context context) {
        MyChartWebArgs webArgs = new MyChartWebArgs(userContext, patientContext, "personalize", null);
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, null, MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    /** The health feed is shown on the web home page; there is no separate feed view. */
    @Override
    public View makeHealthFeedForFragment(Context context, Fragment fragment, UserContext userContext) {
        return null;
    }

    @Override
    public View makeHealthFeedForActivity(Context context, FragmentActivity activity, UserContext userContext) {
        return null;
    }

    @Override
    public void setHealthFeedPerson(View healthFeedView, UserContext userContext, IPEPerson person) {
    }

    /** The web home page reloads itself when shown again. */
    @Override
    public void refreshHomePage(Context context) {
    }

    @Override
    public void clearAppReviewRedirect(Context context) {
    }

    @Override
    public void notifyWebViewClosed(Activity activity) {
    }
}
