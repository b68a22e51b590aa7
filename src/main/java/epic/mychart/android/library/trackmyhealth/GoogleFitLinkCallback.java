/*
 * Finishes the flowsheet list's startup once Google Fit link data arrives. onLoaded stores the
 * data globally and reconciles this device's link on the server, in the local link state and in
 * preferences. It then asks the user to relink, shows the full list through showFlowsheetContent,
 * opens the single active flowsheet, or just reveals the list. onError skips reconciling and takes
 * one of the last two paths.
 */
package epic.mychart.android.library.trackmyhealth;

import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.googlefit.AccessTokenStore;
import epic.mychart.android.library.googlefit.GoogleFitInfo;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.utilities.DeviceStore;
import epic.mychart.android.library.utilities.PreferencesStore;
import epic.mychart.android.library.utilities.Session;

/**
 * Callback for loading the Google Fit link information of the flowsheet list. Either opens the
 * single auto-selected flowsheet or shows the list.
 */
class GoogleFitLinkCallback implements AccessTokenStore.GoogleFitCallback {
    final FlowsheetListFragment fragment;
    /**
     * Holds the openDirectly flag from checkGoogleFitStatus; the fragment's own sign-in flag is
     * read separately through isTrySignIn.
     */
    final boolean trySignIn;

    @Override
    public void onError(ServiceError error) {
        // When true, the fragment has exactly one active flowsheet and a listener, so index 0
        // exists.
        if (trySignIn) {
            fragment.getListener().openFlowsheet(fragment.getActiveFlowsheets().get(0), fragment.isTrySignIn());
        } else {
            fragment.getLoadingView().setVisibility(View.GONE);
            fragment.getRecyclerView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaded(GoogleFitInfo info) {
        GoogleFitInfo.setInstance(info);

        boolean currentUserWasFound = false;
        // This device is removed from the loaded list once found, and the loop breaks right after,
        // so the shifted indices are never visited.
        for (int i = 0; i < info.getLinkedDevices().size(); i++) {
            if (DeviceStore.getDeviceId().equals(info.getLinkedDevices().get(i).getId())) {
                currentUserWasFound = true;
                info.getLinkedDevices().remove(i);
                // The server lists this device but no local link exists for the current user, so
                // the server link and the saved linked-user key are both dropped.
                if (!fragment.getLinkManager().isLinkedForCurrentUser()) {
                    AccessTokenStore.unlinkDevice(DeviceStore.getDeviceId(), null);
                    PreferencesStore.remove("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER");
                }
                break;
            }
        }

        // The opposite case: linked locally but not listed by the server, so the local link is
        // removed.
        if (!currentUserWasFound && fragment.getLinkManager().isLinkedForCurrentUser()) {
            fragment.getLinkManager().unlink();
        }

        if (info.isEnabled() && info.appliesTo(fragment.getActiveFlowsheets())) {
            String savedId = PreferencesStore.getString("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER", "");
            // The saved key is the organization id followed by the account id. A match with no
            // local link triggers the relink prompt, and the key is removed first so the prompt is
            // not shown again.
            if (!fragment.getLinkManager().isLinkedForCurrentUser() && savedId.equals(CustomStrings.getOrganizationId() + Session.getAccountId())) {
                // the saved linked user matches the current account, but the device has no linked account
                PreferencesStore.remove("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER");
                DialogHelper.showConfirmDialog(fragment.getContext(),
                        0,
                        R.string.wp_google_fit_upgrade_app_relink,
                        R.string.wp_google_fit_upgrade_app_relink_positive,
                        R.string.wp_google_fit_upgrade_app_relink_negative,
                        new RelinkDialogListener(this));
            } else {
                fragment.showFlowsheetContent(trySignIn);
            }
        } else if (trySignIn) {
            fragment.getListener().openFlowsheet(fragment.getActiveFlowsheets().get(0), fragment.isTrySignIn());
        } else {
            fragment.getLoadingView().setVisibility(View.GONE);
            fragment.getRecyclerView().setVisibility(View.VISIBLE);
        }
    }

    GoogleFitLinkCallback(FlowsheetListFragment fragment, boolean trySignIn) {
        this.fragment = fragment;
        this.trySignIn = trySignIn;
    }
}
