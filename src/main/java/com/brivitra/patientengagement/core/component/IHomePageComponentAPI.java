/*
 * Declares the home page component's contract in three groups: access checks from a user context,
 * builders for the home page, the shortcut personalization screen and the health feed view, and
 * housekeeping calls such as refresh and web view closing. The health feed is built for either a
 * fragment or an activity host, and the person it shows is set afterwards on the returned view.
 * Only that order between building a feed and setting its person is implied by the signatures.
 */
package com.brivitra.patientengagement.core.component;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * API of the home page component (home page, health feed and its menus).
 */
public interface IHomePageComponentAPI extends IComponentAPI {

    /** Which overlay (popup) the home page shows when it opens. */
    enum HomepageOverlayType {
        /**
         * The only overlay type the enum declares, so createHomePage callers always pass this
         * value.
         */
        USE_DEFAULT_LOGIC
    }

    // Permissions
    ComponentAccessResult checkAccess(UserContext userContext);

    ComponentAccessResult getHomePageAccess(UserContext userContext);

    ComponentAccessResult getHomePageAccessResult(UserContext userContext);

    ComponentAccessResult getComponentAccessResult(UserContext userContext);

    ComponentAccessResult getShortcutPersonalizationAccess(UserContext userContext);

    // UI
    Fragment createHomePage(UserContext userContext, HomepageOverlayType overlayType, IPEPerson person);

    Fragment getShortcutPersonalizationFragment(UserContext userContext, PatientContext patientContext, Context context);

    /**
     * Use this variant when a fragment hosts the feed and makeHealthFeedForActivity when an
     * activity does; both take the same context and user context.
     */
    View makeHealthFeedForFragment(Context context, Fragment fragment, UserContext userContext);

    View makeHealthFeedForActivity(Context context, FragmentActivity activity, UserContext userContext);

    /**
     * Takes the view a makeHealthFeed method returned, so the feed must be built before its person
     * is set.
     */
    void setHealthFeedPerson(View healthFeedView, UserContext userContext, IPEPerson person);

    // Other
    void refreshHomePage(Context context);

    void clearAppReviewRedirect(Context context);

    void notifyWebViewClosed(Activity activity);
}
