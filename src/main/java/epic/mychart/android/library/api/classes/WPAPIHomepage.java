package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.Session;

/**
 * Use this static class to interact with the Homepage API.  You will only need to use this class if you are
 * showing the Homepage.
 *
 * <b>Retrieving a Homepage</b>
 *
 * A HealthFeed view can be retrieved through WPAPIHomepage
 * by calling {@link #makeHealthFeed(Context, Fragment)} or {@link #makeHealthFeed(Context, FragmentActivity)}.
 * These return null if the Homepage component or the user context is not available.
 * <p>
 * <b>Setting up your HealthFeed Button</b>
 * <p>
 * Use {@link WPAPIHomepage#accessResultForHomepage()} to determine whether your own UI entry point for the
 * HealthFeed should be shown.
 */


public class WPAPIHomepage {
    /**
     * Private constructor to prevent external instantiation
     */

    private WPAPIHomepage() {
        // private constructor
    }

    /**
     * Gets an access result for the Homepage feature
     *
     * @return an access result for the Homepage feature
     */
    public static WPAPIAccessResult accessResultForHomepage() {
        // Component availability is checked before authentication, unlike the other features. A
        // missing Homepage component reports MISSING_SERVER_UPDATE even for a logged-out user.
        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);

        if (homePageComponentAPI == null) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        } else if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        } else if (homePageComponentAPI.getHomePageAccessResult(Session.getUserContext()) != ComponentAccessResult.ACCESS_ALLOWED) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Returns a Homepage View that can be shown to the user as Homepage.
     *
     * @param context  The context to define the view theme
     * @param fragment The fragment to associate with HomePage to manage events
     */
    @Nullable
    public static View makeHealthFeed(@NonNull Context context, @NonNull Fragment fragment) {
        // This does not consult accessResultForHomepage. It needs only the component and a user
        // context, and returns null instead of failing when either is absent.
        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        UserContext userContext = Session.getUserContext();

        if (homePageComponentAPI != null && userContext != null) {
            return homePageComponentAPI.makeHealthFeedForFragment(context, fragment, userContext);
        } else {
            return null;
        }
    }

    /**
     * Returns a Homepage View that can be shown to the user as Homepage.
     *
     * @param context  The context to define the view theme
     * @param activity The activity to associate with HomePage to manage events
     */
    @Nullable
    @SuppressWarnings("unused")
    public static View makeHealthFeed(@NonNull Context context, @NonNull FragmentActivity activity) {
        // Same rules as the fragment variant, with the view's events tied to the activity instead.
        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        UserContext userContext = Session.getUserContext();

        if (homePageComponentAPI != null && userContext != null) {
            return homePageComponentAPI.makeHealthFeedForActivity(context, activity, userContext);
        } else {
            return null;
        }
    }

    /**
     * Sets the patient context for the HomePage.
     *
     * @param healthFeedView The view returned by the makeHealthFeed method.
     * @param patient        The person whose context should be loaded.
     */
    public static void setHealthFeedContext(@NonNull View healthFeedView, IWPPerson patient) {
        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        UserContext userContext = Session.getUserContext();

        // Does nothing when the component or user context is absent, or when the person is not an
        // IPEPerson. Other IWPPerson implementations are ignored without an error.
        if (homePageComponentAPI != null && userContext != null && patient instanceof IPEPerson) {
            homePageComponentAPI.setHealthFeedPerson(healthFeedView, userContext, (IPEPerson) patient);
        }
    }

    /**
     * Gets an intent that can be used to open the Homepage with the given deep link.
     * @param context a context to use to get the intent
     * @param deepLink a deep link to open the homepage with
     * @return an intent to open the homepage
     */
    public static Intent makeHomepageIntent(final Context context, final IWPDeepLink deepLink) {
        return MyChartManager.getMainActivityIntentInternal(context, deepLink);
    }
}
