/*
 * Entry point of the home page component. Every access query goes through checkAccess, which needs
 * a signed-in user and organization and a server that offers the HOME_PAGE feature. The factory
 * methods build the native HomePageFragment, a MyChart web page for shortcut personalization, or
 * HealthFeedView instances bound to the current person. The static helpers getCurrentPerson,
 * findPerson and openFeature are shared with HomePageFragment and HealthFeedView: they decide
 * which person to show and launch deep links for that person. One static map, shared by the whole
 * process, holds the loaded menus by account ID.
 */
package com.brivitra.patientengagement.homepage;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.itemfeed.HealthFeedView;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.ItemFeedRepository;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Home page: the native home page with the health feed of servers that support it, and the home page menus of each account.
 */
public class HomePageComponentAPI implements IHomePageComponentAPI {
    /**
     * Starts as an empty immutable map, so readers never get null before menus are loaded;
     * setStaticMenus replaces the whole map rather than merging into it.
     */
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
        // A missing user context, user or organization means not authenticated; after that, a
        // server without the HOME_PAGE feature gets MISSING_SERVER_UPDATE.
        if (userContext == null || userContext.getUser() == null || userContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)
                ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SERVER_UPDATE;
    }

    @Override
    public ComponentAccessResult getHomePageAccess(UserContext userContext) {
        // All four access queries apply the same rule as checkAccess.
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
        // A null person falls back to the current patient, or else to the user.
        return HomePageFragment.newInstance(userContext, person != null ? person : getCurrentPerson(userContext));
    }

    @Override
    public Fragment getShortcutPersonalizationFragment(UserContext userContext, PatientContext patientContext, Context context) {
        // Opens the "personalize" MyChart page for the patient context, with a close button.
        MyChartWebArgs webArgs = new MyChartWebArgs(userContext, patientContext, "personalize", null);
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, null, MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    /** @return the health feed of the user's current person, kept up to date while the fragment's view lives */
    @Override
    public View makeHealthFeedForFragment(Context context, Fragment fragment, UserContext userContext) {
        return new HealthFeedView(context, fragment, userContext, getCurrentPerson(userContext));
    }

    /** @return the health feed of the user's current person, kept up to date while the activity lives */
    @Override
    public View makeHealthFeedForActivity(Context context, FragmentActivity activity, UserContext userContext) {
        return new HealthFeedView(context, activity, userContext, getCurrentPerson(userContext));
    }

    @Override
    public void setHealthFeedPerson(View healthFeedView, UserContext userContext, IPEPerson person) {
        // Views of any other type are ignored, so the call does nothing for them.
        if (healthFeedView instanceof HealthFeedView) {
            ((HealthFeedView) healthFeedView).setPerson(person);
        }
    }

    /** Loads the shown health feeds again. */
    @Override
    public void refreshHomePage(Context context) {
        // Works through the repository, not through a view, so it needs no reference to any
        // HealthFeedView.
        ItemFeedRepository.refresh(context);
    }

    @Override
    public void clearAppReviewRedirect(Context context) {
    }

    @Override
    public void notifyWebViewClosed(Activity activity) {
    }

    /** @return the person the app shows: the current patient, else the user */
    static IPEPerson getCurrentPerson(UserContext userContext) {
        // The application component may not be registered; in that case there is no patient
        // context and the user is returned.
        IApplicationComponentAPI app = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        PatientContext patientContext = app != null ? app.getPatientContext() : null;
        // A patient context with a patient gives that patient; otherwise the user of the context
        // is returned.
        return patientContext != null && patientContext.getPatient() != null ? patientContext.getPatient() : userContext.getUser();
    }

    /** @return the user's person with the identifier (as a patient where the user is one too), else the current person */
    static IPEPerson findPerson(UserContext userContext, String identifier) {
        IPEPerson found = null;
        // With a null identifier or a null person list, the loop is skipped and the current person
        // is returned.
        if (identifier != null && userContext.getPersonList() != null) {
            for (IPEPerson person : userContext.getPersonList()) {
                // Matching ignores case. The first match is kept unless a later match is an
                // IPEPatient, which replaces it. For example, a list holding "A1" as a plain
                // person and then "A1" as a patient yields the patient entry.
                if (identifier.equalsIgnoreCase(person.getIdentifier()) && (found == null || person instanceof IPEPatient)) {
                    found = person;
                }
            }
        }
        return found != null ? found : getCurrentPerson(userContext);
    }

    /** Opens the feature of the deep link for the person, switching to the person first. */
    public static void openFeature(Context context, IPEPerson person, String uri) {
        IDeepLinkComponentAPI deepLinks = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        // Without a deep link manager, or with a blank URI, the call does nothing.
        if (deepLinks == null || StringUtils.isNullOrWhiteSpace(uri)) {
            return;
        }
        // WprId carries the person's identifier, so that the SwitchPersonContext option below can
        // switch to that person before the feature opens.
        Map<DeepLinkParam, Object> params = new EnumMap<>(DeepLinkParam.class);
        if (person != null) {
            params.put(DeepLinkParam.WprId, person.getIdentifier());
        }
        deepLinks.launchDeepLink(context, uri, params, EnumSet.of(DeepLinkOption.SwitchPersonContext));
    }
}
