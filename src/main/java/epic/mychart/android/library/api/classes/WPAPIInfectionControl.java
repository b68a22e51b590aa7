package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * Use this static class to interact with the Infection Control API to work with Covid Status.
 */

public class WPAPIInfectionControl {
    /**
     * Private constructor to prevent public instantiation
     */
    private WPAPIInfectionControl() {
    }

    /**
     * Gets whether the pre-login Covid Status widget should be enabled for the current organization
     * by checking for a Covid Status Restricted Access Token (RAT)
     *
     * @param context the context to get the organization
     * @return whether the pre-login Covid Status should be enabled
     */
    public static boolean isPreloginCovidStatusEnabled(Context context) {
        // The Authentication component is used without a null check, so it must be registered
        // before this is called.
        IAuthenticationComponentAPI authenticationComponentAPI =
                ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

        // If no organization is set yet, one is built from the context and stored on the manager.
        // Calling this check therefore also sets the organization for later calls.
        WebServer org = MyChartManager.getOrganization();
        if (org == null) {
            org = WebServer.createBrandedServer(context);
            MyChartManager.setOrganization(org);
        }
        // The result depends only on a prelogin token existing for this organization's ID, and no
        // login is required.
        return authenticationComponentAPI.hasRestrictedAccessToken(
                IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, org.getOrgId());
    }

    /**
     * Gets an object that can be shown to the user to present Covid Status for the organization
     *
     * @param context  The context for the Covid Status widget view
     * @param fragment A fragment used to manage the Covid Status widget view's events
     * @return an object that can be shown to the user as a Covid Status view, or null if it cannot be created
     */
    public static View makePreloginCovidStatusWidget(Context context, Fragment fragment) {
         IInfectionControlComponentAPI infectionControlComponentAPI =
                ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);

        IAuthenticationComponentAPI authenticationComponentAPI =
                ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

        // Same lazy organization setup as isPreloginCovidStatusEnabled. A widget request can be
        // the call that first stores the organization.
        WebServer org = MyChartManager.getOrganization();
        if (org == null) {
            org = WebServer.createBrandedServer(context);
            MyChartManager.setOrganization(org);
        }
        // A view is made only when the Infection Control component exists and the organization
        // holds the prelogin token. Otherwise the caller gets null.
        if (infectionControlComponentAPI != null && org != null &&
                authenticationComponentAPI.hasRestrictedAccessToken(
                        IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, org.getOrgId())) {
            return infectionControlComponentAPI.makeCovidStatusViewForFragment(context, fragment, org, org, null);
        } else {
            return null;
        }
    }

    /**
     * Gets an object that can be shown to the user to present Covid Status for the organization
     *
     * @param context  The context for the Covid Status widget view
     * @param activity The activity used to manage the Covid Status widget view's events
     * @return an object that can be shown to the user as a Covid Status view, or null if it cannot be created
     */
    @SuppressWarnings("unused")
    public static View makePreloginCovidStatusWidget(Context context, FragmentActivity activity) {
        IInfectionControlComponentAPI infectionControlComponentAPI =
                ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);

        IAuthenticationComponentAPI authenticationComponentAPI =
                ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

        // Same lazy organization setup as the fragment variant.
        WebServer org = MyChartManager.getOrganization();
        if (org == null) {
            org = WebServer.createBrandedServer(context);
            MyChartManager.setOrganization(org);
        }
        // Same conditions as the fragment variant, with the view's events tied to the activity.
        if (infectionControlComponentAPI != null && org != null &&
                authenticationComponentAPI.hasRestrictedAccessToken(
                        IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, org.getOrgId())) {
            return infectionControlComponentAPI.makeCovidStatusViewForActivity(context, activity, org, org, null);
        } else {
            return null;
        }
    }
}
