package epic.mychart.android.library.api.classes;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.listeners.IWPCampaignsEventListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPCreateCampaignsFragmentListener;
import epic.mychart.android.library.campaigns.CampaignCard;
import epic.mychart.android.library.campaigns.CampaignsFragment;
import epic.mychart.android.library.campaigns.CampaignsService;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.List;

/**
 * Use this static class to interact with the Campaigns API.  You will only need to use this class if you are
 * showing Campaigns in your app.
 *
 * <b>Retrieving Campaigns</b>
 *
 * A {@link CampaignsFragment} can be retrieved through WPAPICampaigns
 * by calling {@link #getCampaignsController(IWPCreateCampaignsFragmentListener)}.
 *
 * If there are Campaigns available, the listener's onCreated callback receives the campaigns fragment.  If there are
 * no Campaigns available, onCreated is called with a null value.  In the event that there is an error, or the user
 * does not have the correct access, the listener's onFailed callback is called.
 *
 * <b>Listening for Campaigns events</b>
 *
 * To listen for events that occur on the fragment, use {@link #setCampaignsEventListener(Fragment, IWPCampaignsEventListener)}.
 *
 * <b>Auditing Campaigns</b>
 *
 * Call {@link #auditVisibleCampaigns(Fragment)} on a Campaigns fragment retrieved above to log its Campaigns
 * as seen for auditing purposes.
 *
 * <b>Refreshing Campaigns</b>
 *
 * A refresh is requested with a PATIENT_CAMPAIGNS_REFRESH broadcast.  The patient's index can be put in the
 * extras of the broadcast under the "patient_intent_index_key" key and read back with
 * {@link #getPatientFromCampaignsRefreshBroadcast(Intent)}.
 */
@Deprecated
public class WPAPICampaigns {
    /**
     * Broadcast action used to request a refresh of Campaigns for the patient passed in as an extra.
     */
    public static final String PATIENT_CAMPAIGNS_REFRESH = "WPCampaigns.PatientCampaignsRefresh";

    /**
     * Private constructor to prevent external instantiation
     */
    private WPAPICampaigns () {}

    /**
     * Gets the access result for the campaigns feature
     * @return the access result for campaigns
     */
    public static WPAPIAccessResult accessResultForCampaigns() {
        // Login is checked before the server version, so a logged-out user on an old server gets
        // NOT_AUTHENTICATED.
        if (!ActivityUtil.isLoggedIn()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }
        // There is no security check for Campaigns, so this method only ever returns the three
        // results handled in getCampaignsController.
        if (!CampaignsService.isServerUpdated()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }
        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Loads Campaigns and passes a fragment showing them to the callback.  The fragment is only created if
     * campaigns content is available to show.
     *
     * @param controllerCallback a callback to handle the result of controller creation
     */
    public static void getCampaignsController(final IWPCreateCampaignsFragmentListener controllerCallback) {
        // Each access result ends in exactly one listener call. The failure cases call onFailed
        // before this method returns, and only ACCESS_ALLOWED waits on a load.
        switch (accessResultForCampaigns()) {
            case ACCESS_ALLOWED:
                // The load uses the patient context, but the fragment below reads the current
                // patient access again when the load completes.
                CampaignsService.loadCampaigns(Session.getPatientContext(), new CampaignsService.LoadCampaignsListener() {
                    @Override
                    public void onLoadCampaignsCompleted(List<CampaignCard> campaignCards) {
                        // No campaigns is reported as onCreated(null), not as a failure, so
                        // callers must null-check the fragment.
                        if (campaignCards.isEmpty()) {
                            controllerCallback.onCreated(null);
                        } else {
                            CampaignsFragment campaignsFragment =
                                    CampaignsFragment.newInstance(Session.getCurrentPatientAccess(), campaignCards);
                            controllerCallback.onCreated(campaignsFragment);
                        }
                    }

                    @Override
                    public void onLoadCampaignsFailed() {
                        // Every load failure reaches the caller as GENERIC_FAILURE, with no detail
                        // on the cause.
                        controllerCallback.onFailed(new WPAPIError("Server error occurred while loading campaigns", WPAPIErrorType.GENERIC_FAILURE));
                    }
                });
                break;
            case NOT_AUTHENTICATED:
                controllerCallback.onFailed(new WPAPIError("User not logged in", WPAPIErrorType.NOT_AUTHENTICATED));
                break;
            case MISSING_SERVER_UPDATE:
                controllerCallback.onFailed(new WPAPIError("Server not updated to use the Campaigns feature", WPAPIErrorType.MISSING_SERVER_UPDATE));
                break;
        }
    }

    /**
     * Logs the Campaigns of the given fragment as seen for auditing.  Does nothing if the fragment is not a
     * Campaigns fragment.
     *
     * @param campaigns A Campaigns Fragment returned from {@link #getCampaignsController(IWPCreateCampaignsFragmentListener)}.
     */
    public static void auditVisibleCampaigns(Fragment campaigns) {
        // Anything that is not a CampaignsFragment, including null, is ignored without any
        // callback.
        if (campaigns instanceof CampaignsFragment) {
            ((CampaignsFragment) campaigns).auditVisibleCampaigns();
        }
    }

    /**
     * Sets a listener for events that occur on the Campaigns controller (obtained from {@link #getCampaignsController(IWPCreateCampaignsFragmentListener)}).
     * @param fragment the controller for campaigns that was obtained from {@link #getCampaignsController(IWPCreateCampaignsFragmentListener)}
     * @param listener a listener to receive events from the campaigns controller
     */
    public static void setCampaignsEventListener(Fragment fragment, final IWPCampaignsEventListener listener) {
        // Non-Campaigns fragments and null get no listener. The wrapper forwards only the
        // all-dismissed event, and it calls the captured listener when that event fires.
        if (fragment instanceof CampaignsFragment) {
            ((CampaignsFragment) fragment).setCampaignsEventListener(new CampaignsFragment.CampaignsEventListener() {
                @Override
                public void onAllCampaignsDismissed() {
                    listener.onAllCampaignsDismissed();
                }
            });
        }
    }

    /**
     * Returns the {@link IWPPatient} object contained in the provided {@link Intent}, assuming the intent is from a
     * {@link WPAPICampaigns#PATIENT_CAMPAIGNS_REFRESH} broadcast.
     *
     * @param intent the intent received from the {@link WPAPICampaigns#PATIENT_CAMPAIGNS_REFRESH} broadcast
     * @return the IWPPatient object, or null if the intent has no patient index
     */
    public static IWPPatient getPatientFromCampaignsRefreshBroadcast(Intent intent) {
        // hasExtra is checked first because getIntExtra falls back to 0. Without the check, a
        // broadcast that names no patient would resolve to patient index 0.
        if (intent.hasExtra("patient_intent_index_key")) {
            return Session.getPatientAccess(intent.getIntExtra("patient_intent_index_key", 0));
        }
        return null;
    }
}
