package epic.mychart.android.library.api.classes;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnCreateCareTeamFragmentListener;
import epic.mychart.android.library.clinical.ClinicalService;
import epic.mychart.android.library.components.WPAPIControllerLookup;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.CareTeamFragment;
import epic.mychart.android.library.utilities.ActivityUtil;

import java.util.List;

/**
 * Use this static class to interact with the Care Team API.  You will only need to use this class if you are
 * showing a user's Care Team.
 *
 * <b>Retrieving a Care Team Fragment</b>
 *
 * A Care Team Fragment can be retrieved through WPAPICareTeam
 * by calling {@link #makeCareTeamFragment(IWPOnCreateCareTeamFragmentListener)}.
 *
 * If the user has providers, the listener's onCreated callback receives the care team fragment.  If there are
 * no providers, onCreated is called with a null value.  If the user does not have the correct access or the
 * request fails, the listener's onFailed callback is called.
 *
 * <b>Setting up your Care Team Button</b>
 *
 * Use {@link #getMyChartNowFeatureName()} to retrieve the string value that you can use to reference this feature
 * in a MyChart Now button.
 *
 * <b>Reloading</b>
 *
 * {@link #CARE_TEAM_WIDGET_NEED_RELOADED} is the intent action of the broadcast signifying that the Care Team
 * needs to be reloaded.
 */
public class WPAPICareTeam{

    /** This broadcast intent signifies that any Care Team Fragment that is being managed in your app needs
     * to be reloaded. */
    public static final String CARE_TEAM_WIDGET_NEED_RELOADED = "epic.mychart.android.library.utilities.CARE_TEAM_WIDGET_NEED_RELOADED";

    /**
     * Private constructor to prevent external instantiation
     */

    private WPAPICareTeam() {
        // private constructor
    }


    /**
     * Gets an access result for the Care Team feature
     * @return an access result for the Care Team feature
     */
    public static WPAPIAccessResult accessResultForCareTeam() {
        // Checks run in order and the first failure wins, so a logged-out user on an old server
        // gets NOT_AUTHENTICATED rather than MISSING_SERVER_UPDATE.
        if (!ActivityUtil.isLoggedIn()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }
        if (!ClinicalService.isServerUpdated()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }
        if (!ClinicalService.hasCareTeamSecurity()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }
        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Creates a fragment that can be shown to the user as a Care Team View and passes it to the listener. If there
     * are no providers, null is passed; if the user does not have the correct access, onFailed is called.
     * @param createCareTeamListener a callback where the result of the care team creation is passed and a Fragment
     *                                    is returned, or an error is given
     */
    public static void makeCareTeamFragment(@NonNull final IWPOnCreateCareTeamFragmentListener createCareTeamListener) {
        // The default branch handles MISSING_SECURITY, the only remaining value
        // accessResultForCareTeam can return.
        switch (accessResultForCareTeam()) {
            case ACCESS_ALLOWED:
                ClinicalService.getCareTeam(new ClinicalService.CareTeamListener() {
                    @Override
                    public void onGetCareTeam(List<Provider> primaryCareProviders, List<OrganizationInfo> organizations) {
                        // Only primary care providers decide emptiness. Organizations with no
                        // providers still give onCreated(null).
                        if (primaryCareProviders.isEmpty()) {
                            createCareTeamListener.onCreated(null);
                        } else {
                            CareTeamFragment careTeamFragment = CareTeamFragment.newInstance(primaryCareProviders, organizations);
                            // The listener receives what WPAPIControllerLookup returns for this
                            // fragment, not necessarily the fragment instance itself.
                            createCareTeamListener.onCreated(WPAPIControllerLookup.getWPAPIControllerForFragment(careTeamFragment));
                        }
                    }

                    @Override
                    public void onNotGetCareTeam() {
                        // Any server failure is reported as GENERIC_FAILURE, and the listener gets
                        // no detail on the cause.
                        createCareTeamListener.onFailed(new WPAPIError("Server error occurs while getting providers", WPAPIErrorType.GENERIC_FAILURE));
                    }
                });
                break;
            case NOT_AUTHENTICATED:
                createCareTeamListener.onFailed(new WPAPIError("User not logged in", WPAPIErrorType.NOT_AUTHENTICATED));
                break;
            case MISSING_SERVER_UPDATE:
                createCareTeamListener.onFailed(new WPAPIError("Server not updated to use Care Team feature", WPAPIErrorType.MISSING_SERVER_UPDATE));
                break;
            default:
                createCareTeamListener.onFailed(new WPAPIError("Care Team security point is missing", WPAPIErrorType.MISSING_SECURITY));
        }
    }

    /**
     * The name of the feature in MyChart Now that Care Team uses
     * @return inside of MyChart Now, the "target" string that refers to the Care Team view
     */
    public static String getMyChartNowFeatureName() {
        // The CARE_TEAM activity descriptor is the target string that identifies this feature in a
        // MyChart Now button.
        return BaseFeatureType.CARE_TEAM.getActivityDescriptor();
    }
}
