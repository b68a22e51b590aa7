/*
 * Links the signed-in patient account to a Google Fit account and manages that link: Google
 * sign-in, exchanging the server auth code for tokens, creating or removing the link on the
 * server, choosing which data rows sync, and scheduling the background sync job. onCreate reads
 * the client credentials, the job-scheduler settings and the try-sign-in argument, starts loading
 * the shared GoogleFitInfo if none exists, and builds the sign-in options. Once that info exists,
 * refreshLinkUi builds the row and device views and, when already linked or asked to connect,
 * starts sign-in. Sign-in results pass through handleSignInResult and handleSignInAccount into
 * applyAccountState, which calls AccessTokenStore and schedules sync with a bundle from
 * buildSyncJobBundle. Row choices live in the enabledRows and disabledRows sets, changes reach the
 * host activity through the shared resultIntent, and package-level static accessors expose private
 * state and actions to other classes in the package.
 */
package epic.mychart.android.library.googlefit;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceStore;
import epic.mychart.android.library.utilities.PreferencesStore;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A fragment for linking to and from Google Fit via OAuth2
 */
public class GoogleFitLinksFragment extends MyChartFragment {

    /**
     * Request code given to startActivityForResult for the Google sign-in screen; onActivityResult
     * matches it to route the returned intent to handleSignInResult.
     */
    private static final int sSIGN_IN_REQUEST_CODE = 1979;
    /**
     * Argument key for the connect flag set by newInstance; onCreate copies it into trySignIn.
     */
    private static final String sARG_GOOGLE_FIT_TRY_SIGN_IN = "extras_google_fit_try_sign_in";

    /**
     * Suffix of the per-account preferences key under which locally disabled row ids are stored as
     * a comma-separated list; see disabledRowsKey.
     */
    private static final String sDISABLED_ROWS = "disabledrows";

    /**
     * Preference key that holds the organization id joined to the current account id once a link
     * exists; loadGoogleFitInfo compares it to spot an account that was linked before but whose
     * local link settings are gone.
     */
    private static final String sKEY_GOOGLE_FIT_LINKED_USER = "epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER";
    /**
     * Preference flag set to true right after a new link is created on the server and set back to
     * false when the user starts a sync with syncNow.
     */
    private static final String sKEY_SKIP_INITIAL_SYNC = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync";
    /**
     * Result-intent extra that reports the connection change to the host activity: 1 after a link
     * is created, -1 after this device is unlinked.
     */
    private static final String sKEY_CONNECTION_STATUS = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_CONNECTION_STATUS";

    /**
     * Container of the main link UI; the show* overlay methods hide it and hideSyncing or
     * applyAccountState make it visible again.
     */
    private View linksRoot;

    private View signInContainer;
    private ImageView signInLogo;
    private TextView signInText;
    private View linkContainer;
    private TextView helpText;
    private ImageView profileImage;
    private ImageView connectingImage;
    private TextView mailText;
    private TextView patientNameText;

    /**
     * Shown in the signed-in state and hidden when signed out; it wraps the wifi-only switch.
     */
    private View dataSwitchRoot;
    private View dataSwitchContainer;
    private Switch dataSwitch;

    /**
     * Holds the views built by buildRowViews; it is INVISIBLE while a server link is being created
     * and GONE when signed out.
     */
    private LinearLayout linkedRowsRoot;
    private TextView linkedRowsHeader;

    private TextView lastSyncText;

    private LinearLayout linkedDevicesRoot;
    private TextView linkedDevicesHeader;

    /**
     * Persisted local link state used throughout: linked id, refresh token, disabled rows,
     * wifi-only setting, and the scheduling of the background sync job.
     */
    private GoogleFitJobScheduler linkSettings;

    /**
     * Overlay shared by the loading, syncing and cannot-load states; only its progress bar and
     * message change between them.
     */
    private View syncingView;
    private TextView syncingText;
    private ProgressBar loadingProgress;

    /**
     * Server-side link id. Null or empty means no link is known yet, which makes applyAccountState
     * create one; several methods fill it from linkSettings when it is missing.
     */
    private String linkedId;
    /**
     * Set from the signed-in Google account in handleSignInAccount and cleared by
     * clearAccountFields.
     */
    private String accountEmail = "";
    /**
     * Filled by the auth-code exchange; when empty, syncNow, restoreLinkState and refreshLinkUi
     * fall back to the token kept in linkSettings.
     */
    private String refreshToken = "";
    private String accessToken = "";
    /**
     * Expiry of accessToken as returned by the exchange; saved together with the token once a link
     * is created.
     */
    private long tokenExpiry = 0;
    /**
     * Wifi-only sync preference, read from linkSettings in onCreate, toggled by the data switch
     * and passed into the job schedule and bundle.
     */
    private boolean wifiOnly;
    /**
     * When true, refreshLinkUi shows the signed-in state and starts sign-in; it is reset to false
     * right after that one use.
     */
    private boolean trySignIn;
    /**
     * Set by forceReauthorize. While true, handleSignInAccount revokes Google access instead of
     * applying the account, and a successful revoke clears it and starts sign-in again.
     */
    private boolean needsReauth;
    /**
     * Guards syncNow against starting a second sync and picks the accessibility description; it is
     * set here and cleared through setSyncInProgress.
     */
    private boolean syncInProgress;
    private boolean initialSyncDone;

    /**
     * Built once in onCreate by buildSignInOptions; signInClient is used by startSignIn and
     * revokeGoogleAccess.
     */
    private GoogleSignInOptions signInOptions;
    private GoogleSignInClient signInClient;

    /**
     * Row id to subtitle view, rebuilt by buildRowViews so updateRowSubtitles can refresh dates;
     * diastolic ids never get an entry because no diastolic row is built.
     */
    private final Map<Integer, TextView> rowSubtitles = new HashMap<>();
    /**
     * Views added to the rows and devices containers, kept so the next rebuild can remove them
     * before adding new ones.
     */
    private final List<View> rowViews = new ArrayList<>();
    private final List<View> deviceViews = new ArrayList<>();
    /**
     * Complementary sets of row ids: loadRowSelections fills them and each row toggle moves an id
     * from one to the other, moving systolic and diastolic together.
     */
    private final Set<Integer> enabledRows = new HashSet<>();
    private final Set<Integer> disabledRows = new HashSet<>();

    /**
     * Read in onCreate from AccessTokenStore and used for the sign-in options, the auth-code
     * exchange, the sync task and the job bundle.
     */
    private String clientId = "";
    private String clientSecret = "";

    /**
     * Drives the sign-in container click (disconnect when true, sign in when false) and whether
     * onCreateOptionsMenu adds the sync item.
     */
    private boolean signedIn = false;
    /**
     * One intent for the whole screen, so extras from earlier actions stay in it; it is passed to
     * setResult again after each change.
     */
    private final Intent resultIntent = new Intent();

    /**
     * Passing true asks the screen to start sign-in as soon as the GoogleFitInfo is loaded and
     * refreshLinkUi runs.
     */
    public static GoogleFitLinksFragment newInstance(boolean connect) {
        GoogleFitLinksFragment fragment = new GoogleFitLinksFragment();
        Bundle args = new Bundle();
        args.putBoolean(sARG_GOOGLE_FIT_TRY_SIGN_IN, connect);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads the last sync time stored for linkedId; a value of zero or less hides the label
     * instead of showing a date.
     */
    private void showLastSyncTime() {
        long lastSync = GoogleFitSyncTask.getLastSyncTime(linkedId);
        if (lastSync > 0) {
            String date = DateUtil.formatDateTime(getContext(), new Date(lastSync), DateUtil.DateFormatType.DATETIME);
            String text = getString(R.string.wp_google_fit_last_sync_date_time, date);
            lastSyncText.setText(text);
            lastSyncText.setVisibility(View.VISIBLE);
        } else {
            lastSyncText.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the sub-text on each enabled row with the last update for each type
     */
    private void updateRowSubtitles() {
        // Walks every row id in the shared info but updates only rows that have a cached subtitle;
        // a row with no reading keeps whatever text it already shows.
        GoogleFitInfo info = GoogleFitInfo.getInstance();
        for (int rowType : info.getRowIds()) {
            TextView subtitle = rowSubtitles.get(rowType);
            if (subtitle == null) {
                continue; // no row view was built for this type
            }
            long lastReading = GoogleFitSyncTask.getLastReadingTime(linkedId, rowType);
            if (lastReading > 0) {
                String date = DateUtil.formatDateTime(getContext(), new Date(lastReading), DateUtil.DateFormatType.DATETIME);
                subtitle.setText(getString(R.string.wp_google_fit_linked_rows_has_readings, date));
            }
        }
    }

    /**
     * The first enabled scope becomes the base scope and the rest fill extraScopes, which is sized
     * one less than the list. Example: scopes A, B and C give base A and extras [B, C].
     */
    private void buildSignInOptions() {
        Scope base = null;
        List<GoogleFitScope> scopes = GoogleFitScope.getEnabledScopes();
        Scope[] extraScopes = new Scope[scopes.size() - 1];

        int idx = 0;
        for (GoogleFitScope scope : scopes) {
            if (base == null) {
                base = new Scope(scope.getScope());
            } else {
                extraScopes[idx] = new Scope(scope.getScope());
                idx++;
            }
        }

        // requestEmail makes the account email available for mailText; the true argument to
        // requestServerAuthCode asks Google for a code that yields a refresh token even if access
        // was granted before.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(base, extraScopes)
                .requestEmail()
                .requestServerAuthCode(clientId, true) // the auth code is later exchanged for refresh/access tokens
                .build();

        // Needs a context, so it can run only after the fragment is attached; onCreate calls it
        // after the client id has been read.
        signInClient = GoogleSignIn.getClient(getContext(), signInOptions);
    }

    /**
     * Refreshes the per-row reading dates and the last-sync label from the current linkedId.
     */
    private void refreshSyncState() {
        updateRowSubtitles();
        showLastSyncTime();
    }

    /**
     * With signedIn true, shows the connected UI, reuses an existing link or creates a new one;
     * with false, clears the local link and asks the server to unlink this device. schedule
     * controls whether an existing link has its sync job rescheduled; a newly created link is
     * scheduled either way.
     */
    private void applyAccountState(boolean signedIn, boolean schedule) {
        setSignedInState(signedIn);

        linksRoot.setVisibility(View.VISIBLE);
        final GoogleFitInfo info = GoogleFitInfo.getInstance();
        if (signedIn) {
            helpText.setText(getSignedInHelpText());
            connectingImage.setImageResource(R.drawable.wp_gft_arrow);
            mailText.setText(accountEmail);
            dataSwitchRoot.setVisibility(View.VISIBLE);

            // Only when the info settings say both linked and authorized is linkedId read from
            // linkSettings; otherwise it keeps its current value, which refreshLinkUi may have
            // filled earlier.
            if (info.getSettings().isLinked() && info.getSettings().isAuthorized()) {
                linkedId = linkSettings.getLinkedId();
                if (!StringUtils.isNullOrEmpty(linkedId)) {
                    refreshSyncState();
                    // Records this organization and account as linked, so a later loss of local
                    // link settings triggers the relink prompt in loadGoogleFitInfo.
                    PreferencesStore.putString(sKEY_GOOGLE_FIT_LINKED_USER, CustomStrings.getOrganizationId() + Session.getCurrentAccountId());
                    if (schedule) {
                        scheduleSync();
                    }

                    linkedRowsRoot.setVisibility(View.VISIBLE);

                    showFirstTimePrompt();
                }
            }

            // Also reached when the settings reported a link but linkSettings gave an empty id, so
            // in that case a new link is created too.
            if (StringUtils.isNullOrEmpty(linkedId)) {
                // no link yet, so create one on the server
                linkedRowsRoot.setVisibility(View.INVISIBLE);

                AccessTokenStore.createLink(new AccessTokenStore.StringCallback() {
                    @Override
                    public void onError(ServiceError error) {
                        linkedRowsRoot.setVisibility(View.VISIBLE);
                        onWebServiceTaskFailed(error, true);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // The result string is the new server link id, stored before
                        // refreshSyncState so the dates are read for the new link.
                        linkedId = result;
                        refreshSyncState();
                        PreferencesStore.putBoolean(sKEY_SKIP_INITIAL_SYNC, true);
                        PreferencesStore.putString(sKEY_GOOGLE_FIT_LINKED_USER, CustomStrings.getOrganizationId() + Session.getCurrentAccountId());
                        info.getSettings().setLinked(true);
                        info.getSettings().setAuthorized(true);

                        // Reports a new connection to the host activity with status 1.
                        resultIntent.putExtra(sKEY_CONNECTION_STATUS, 1);
                        getActivity().setResult(Activity.RESULT_OK, resultIntent);

                        // Marks the initial sync done and saves the access token from the exchange
                        // against the new linked id; scheduleSync then builds its bundle with this
                        // linked id and the refresh token.
                        initialSyncDone = true;
                        AccessTokenStore.saveAccessToken(getContext(), linkedId, accessToken, tokenExpiry);

                        scheduleSync();

                        linkedRowsRoot.setVisibility(View.VISIBLE);
                        showFirstTimePrompt();
                        // Resets the button text after the asynchronous link creation so it reads
                        // disconnect.
                        signInText.setText(R.string.wp_disconnect_from_google_fit);
                    }
                });
            }
        } else {
            // The local link is cleared right away, before and whatever the outcome of the server
            // unlink below.
            linkSettings.unlink();
            helpText.setText(getSignedOutHelpText());
            connectingImage.setImageResource(R.drawable.wp_gft_arrow_dotted);
            mailText.setText(R.string.wp_google_fit_name);
            dataSwitchRoot.setVisibility(View.GONE);
            profileImage.setImageResource(R.drawable.wp_gft_device);

            // The server is asked to unlink this device only when a linked id is known. On success
            // the linked-user preference is removed, so no relink prompt appears later, and status
            // -1 is reported.
            if (!StringUtils.isNullOrEmpty(linkedId)) {
                AccessTokenStore.unlinkDevice(DeviceStore.getDeviceId(), new AccessTokenStore.StringCallback() {
                    @Override
                    public void onError(ServiceError error) {
                        onWebServiceTaskFailed(error, true);
                    }

                    @Override
                    public void onSuccess(String result) {
                        linkedId = null;
                        PreferencesStore.remove(sKEY_GOOGLE_FIT_LINKED_USER);
                        info.getSettings().setLinked(false);
                        info.getSettings().setAuthorized(false);

                        resultIntent.putExtra(sKEY_CONNECTION_STATUS, -1);
                        getActivity().setResult(Activity.RESULT_OK, resultIntent);
                        signInText.setText(R.string.wp_sign_in_with_google);
                    }
                });
            }
            // Rows are hidden at once rather than after the server call returns.
            linkedRowsRoot.setVisibility(View.GONE);
        }
        // Makes the activity rebuild its menu through onCreateOptionsMenu, so the sync item
        // follows the new signedIn value.
        getActivity().invalidateOptionsMenu();
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
    }

    /**
     * Asynchronously loads the GoogleFitInfo object from the epic server
     */
    private void loadGoogleFitInfo() {
        // If the service is unavailable, the load fails, or the loaded info is not both ready and
        // enabled, the cannot-load overlay replaces the links UI.
        if (AccessTokenStore.isServiceAvailable()) {
            AccessTokenStore.fetchGoogleFitInfo(linkSettings.getLinkedId(), new AccessTokenStore.GoogleFitCallback() {
                @Override
                public void onLoaded(GoogleFitInfo result) {
                    // Stored as the shared instance before the checks below, so the rest of the
                    // fragment reads this result.
                    GoogleFitInfo.setInstance(result);
                    boolean verified = false;
                    //look thru devices.
                    for (int i = 0; i < result.getLinkedDevices().size(); i++) {

                        // The current device is found by DeviceStore id and removed from the list,
                        // so buildDeviceRows shows only other devices; the loop stops after the
                        // first match.
                        if (DeviceStore.getDeviceId().equals(result.getLinkedDevices().get(i).getId())) {
                            result.getLinkedDevices().remove(i); // the current device is not listed with the other devices
                            verified = true;
                            // The server lists this device but the local settings are not linked
                            // for the current user, so the device link is removed on the server
                            // with no callback and locally.
                            if (!linkSettings.isLinkedForCurrentUser()) {
                                // not linked for the current user: clear the link on the server and in the app
                                AccessTokenStore.unlinkDevice(DeviceStore.getDeviceId(), null);
                                PreferencesStore.remove(sKEY_GOOGLE_FIT_LINKED_USER);
                            }

                            break;
                        }

                    }
                    // If the server does not contain the device Id but the app has been authorized, clearing the device authorization locally.
                    if (!verified && linkSettings.isLinkedForCurrentUser()) {
                        linkSettings.unlink();
                    }

                    if (result.isReady() && result.isEnabled()) {
                        // Ask the user to relink if this account was linked before but the link settings are gone
                        String linkJSON = PreferencesStore.getString(sKEY_GOOGLE_FIT_LINKED_USER, "");
                        String mrn = CustomStrings.getOrganizationId() + Session.getCurrentAccountId();
                        if (!linkSettings.isLinkedForCurrentUser() && linkJSON.equals(mrn)) {
                            PreferencesStore.remove(sKEY_GOOGLE_FIT_LINKED_USER);

                            // Every path of the dialog ends in refreshLinkUi: the positive button
                            // sets trySignIn so sign-in starts, the negative clears it, and a
                            // dismiss keeps its current value.
                            DialogHelper.showChoiceDialog(
                                getContext(),
                                0,
                                R.string.wp_google_fit_upgrade_app_relink,
                                R.string.wp_google_fit_upgrade_app_relink_positive,
                                R.string.wp_google_fit_upgrade_app_relink_negative,
                                new DialogHelper.DialogCallback2() {
                                    @Override
                                    public void onPositiveClick(DialogInterface dialog, int which) {
                                        trySignIn = true;
                                        refreshLinkUi();
                                    }

                                    @Override
                                    public void onNegativeClick(DialogInterface dialog, int which) {
                                        trySignIn = false;
                                        refreshLinkUi();
                                    }

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        refreshLinkUi();
                                    }
                                }
                            );
                        } else {
                            // No relink prompt is needed, so the UI is built from the loaded info
                            // straight away.
                            refreshLinkUi();
                        }
                    } else {
                        showCannotLoad();
                    }
                }

                @Override
                public void onError(ServiceError error) {
                    showCannotLoad();
                }
            });
        } else {
            showCannotLoad();
        }
    }

    /**
     * Clears the local link and disconnects the Google account
     */
    private void revokeGoogleAccess() {
        // The local link is cleared before the asynchronous revoke, so it stays cleared even if
        // revoking fails; in that case only the links UI is made visible again.
        linkSettings.unlink();
        signInClient.revokeAccess().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Switches to the signed-out state, which also asks the server to unlink when
                    // a linked id is known, then clears the token fields.
                    applyAccountState(false, false);
                    clearAccountFields();

                    // Second half of forceReauthorize: after revoking, sign-in starts again with
                    // the flag cleared so the next account is applied normally.
                    if (needsReauth) {
                        needsReauth = false;
                        startSignIn();
                    }
                } else {
                    linksRoot.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Confirms with the user that they are wanting to disconnect
     */
    private void confirmDisconnect() {
        // The message is filled with the organization brand name and the patient nickname; only
        // the positive button revokes access.
        String title = getString(R.string.wp_google_fit_disconnect_title);
        String message = getString(
            R.string.wp_google_fit_disconnect_message,
            Session.getCurrentOrganization().getMyChartBrandName(),
            Session.getCurrentPatientNickname()
        );
        String positiveButton = getString(R.string.wp_google_fit_disconnect_positive_button);
        String negativeButton = getString(R.string.wp_google_fit_disconnect_negative_button);

        DialogHelper.showConfirmDialog(
            getContext(),
            title,
            message,
            positiveButton,
            negativeButton,
            new DialogHelper.DialogCallback2() {
                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    revokeGoogleAccess();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {
                    // do nothing
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // do nothing
                }
            });
    }

    /**
     * Confirms with the user that they are wanting to link to Health App
     */
    private void confirmSignIn() {
        // A sync job is scheduled but the link does not belong to the current user, meaning
        // another account linked this device; confirming replaces that link through
        // forceReauthorize.
        boolean changeUser = !linkSettings.isLinkedForCurrentUser() && linkSettings.isScheduled();

        if (changeUser) {
            String title = getString(R.string.wp_google_fit_existing_title);
            String message = getString(
                R.string.wp_google_fit_existing_message,
                Session.getCurrentPatientName(),
                Session.getCurrentUserName()
            );
            String positiveButton = getString(R.string.wp_google_fit_existing_positive_button);
            String negativeButton = getString(R.string.wp_google_fit_existing_negative_button);

            DialogHelper.showConfirmDialog(
                getContext(),
                title,
                message,
                positiveButton,
                negativeButton,
                new DialogHelper.DialogCallback2() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        forceReauthorize();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                        // do nothing
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // do nothing
                    }
                });
        } else {
            startSignIn();
        }
    }

    /**
     * Starts the Google sign-in flow
     */
    private void startSignIn() {
        // Example: a last signed-in account exists, linkSettings is linked for this user and holds
        // a refresh token, so handleSignInAccount runs with no code exchange and no rescheduling;
        // if any of the three is missing, the full sign-in screen is launched.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
        boolean isLinked = linkSettings.isLinkedForCurrentUser();
        String refreshToken = linkSettings.getRefreshToken();
        boolean hasRefreshToken = !StringUtils.isNullOrEmpty(refreshToken);

        // if we don't have all three of these requirements, we need to re-sync via full OAuth sign-in
        if ((account == null) || !isLinked || !hasRefreshToken) {
            Intent signInIntent = signInClient.getSignInIntent();
            startActivityForResult(signInIntent, sSIGN_IN_REQUEST_CODE);
        } else { //if we have all of these, we just authorize with the sign-in account we already have
            handleSignInAccount(account, false);
        }
    }

    /**
     * Forces reauthorization of a new user on this device
     */
    private void forceReauthorize() {
        // clear current user's authorization
        linkSettings.unlink();
        // Because the flag is set, the account that sign-in returns is not applied;
        // handleSignInAccount revokes access and revokeGoogleAccess then restarts sign-in with the
        // flag cleared.
        needsReauth = true;
        startSignIn();
    }

    /**
     * Updates the sign-in button for the given state
     */
    private void setSignedInState(boolean state) {
        // Only the button and the signedIn field change here; the rest of the signed-in UI is set
        // by applyAccountState.
        signedIn = state;

        if (state) {
            signInText.setText(R.string.wp_disconnect_from_google_fit);
            signInLogo.setVisibility(View.GONE);
        } else {
            signInText.setText(R.string.wp_sign_in_with_google);
            signInLogo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves linkedId untouched; only the Google account email and token fields are reset.
     */
    private void clearAccountFields() {
        accountEmail = "";
        refreshToken = "";
        accessToken = "";
        tokenExpiry = 0;
    }

    /**
     * Runs a sync task for this screen
     */
    private void runSyncTask(final boolean showResult) {
        // The task gets the organization id, link id, tokens, client credentials, the maximum sync
        // days, the enabled row ids (null when none) and the units map; SyncCallback receives the
        // fragment, the showResult flag and the root view. execute starts it.
        final View rootView = getView();
        final GoogleFitInfo info = GoogleFitInfo.getInstance();
        GoogleFitSyncTask syncTask = new GoogleFitSyncTask(
                getContext(),
                CustomStrings.getOrganizationId(), linkedId, refreshToken,
                clientId, clientSecret,
                info.getMaxSyncDays(), getEnabledRowIds(), info.getUnits(), null,
                new SyncCallback(this, showResult, rootView));
        syncTask.execute();
    }

    private void showFirstTimePrompt() {
        // The key is prefixed by buildKeyPrefix, so the prompt is shown once for each prefix; the
        // default of true makes the first call show it.
        String key = PreferencesStore.buildKeyPrefix() + "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#ARG_FIRST_TIME_PROMPT";
        boolean firstTimePrompt = PreferencesStore.getBoolean(key, true);
        if (firstTimePrompt) {
            String prompt = getString(R.string.wp_google_fit_sync_enabled, getString(R.string.wp_google_fit_data_switch_text));
            DialogHelper.showMessage(getContext(), prompt);
            PreferencesStore.putBoolean(key, false);
        }
    }

    /**
     * Returns null, not an empty array, for an empty set, so callers must check for null as
     * buildSyncJobBundle does; element order follows the set's iteration order.
     */
    private int[] toIntArray(Set<Integer> list) {
        int[] rows = null;
        if (!list.isEmpty()) {
            rows = new int[list.size()];
            int idx = 0;
            for (int id : list) {
                rows[idx] = id;
                idx++;
            }
        }

        return rows;
    }

    /**
     * Creates a colon-separated string of values from the unit keys
     */
    private String buildUnitsString() {
        // Each entry adds key, colon, value, with a colon between entries. Example: units {1:
        // "kg", 2: "cm"} give "1:kg:2:cm", in the map's iteration order; an empty map gives an
        // empty string.
        StringBuilder unitString = new StringBuilder();
        HashMap<Integer, String> units = GoogleFitInfo.getInstance().getUnits();
        boolean first = true;

        for (int unitKey : units.keySet()) {
            if (first) {
                first = false;
            } else {
                unitString.append(":");
            }

            unitString.append(unitKey);
            unitString.append(":");
            unitString.append(units.get(unitKey));
        }

        return unitString.toString();
    }

    /**
     * Applies the user's basic account details to the UI. Exchanges the authorization code with the
     * epic server when requested and a code is available.
     *
     * @param acc The Google account
     * @param exchangeAuth Whether to exchange for auth.
     */
    private void handleSignInAccount(GoogleSignInAccount acc, final boolean exchangeAuth) {
        // An account without an underlying Account object leaves the UI signed out and shows the
        // links UI again.
        if (acc.getAccount() == null) {
            // invalid authorization
            setSignedInState(false);
            linksRoot.setVisibility(View.VISIBLE);

        } else if (needsReauth) {
            // we need to reauthorize, so revoke first
            revokeGoogleAccess();

        } else {
            accountEmail = acc.getEmail();
            final String authCode = acc.getServerAuthCode();

            // exchange the auth code for valid tokens
            if (exchangeAuth && !StringUtils.isNullOrEmpty(authCode)) {
                AccessTokenStore.exchangeAuthCode(getContext(), CustomStrings.getOrganizationId(), clientId, clientSecret, authCode, new AccessTokenStore.TokenCallback() {
                    @Override
                    public void onTokenReceived(AccessTokenResponse results) {
                        refreshToken = results.getRefreshToken();
                        accessToken = results.getAccessToken();
                        tokenExpiry = results.getExpirationTime();

                        // Scheduling is requested because fresh tokens were just received.
                        applyAccountState(true, true);
                    }

                    @Override
                    public void onFailed() {
                        // A failed exchange shows a generic server error, and dismissing that
                        // dialog finishes the host activity.
                        DialogHelper.showErrorDialog(
                                getContext(),
                                0,
                                R.string.wp_generic_servererror,
                                0,
                                new DialogHelper.DialogCallback() {
                                    @Override
                                    public void onButtonClick(DialogInterface dialog, int i) {
                                        // do nothing
                                    }

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        getActivity().finish();
                                    }
                                });
                    }
                });
            } else {
                // no exchange needed
                applyAccountState(true, false);
            }
        }
    }

    /**
     * Handles the result after signing in with Google
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        // On ApiException, which includes a cancelled sign-in, a toast is shown only while the
        // fragment still has a context, the error is logged and the UI is left as it was.
        GoogleSignInAccount acc;

        // get the account, or show an error
        try {
            acc = task.getResult(ApiException.class);
        } catch (ApiException e) {
            if (getContext() != null) {
                Toast.makeText(getContext(), R.string.wp_google_fit_sign_in_fail_message, Toast.LENGTH_SHORT).show();
            }
            Log.e("MyChartError", e.toString());
            return;
        }

        // exchange the auth token for valid tokens
        handleSignInAccount(acc, true);
    }

    /**
     * Hides the overlay and shows the links UI; the three show* methods below do the reverse with
     * different progress and message states.
     */
    private void hideSyncing() {
        syncingView.setVisibility(View.GONE);
        linksRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the spinner, since nothing is in progress, and shows the cannot-load message instead
     * of the links UI.
     */
    private void showCannotLoad() {
        loadingProgress.setVisibility(View.GONE);
        syncingText.setText(R.string.wp_generic_data_cannot_be_loaded_message);
        syncingView.setVisibility(View.VISIBLE);
        linksRoot.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        syncingText.setText(R.string.wp_generic_loading_message);
        syncingView.setVisibility(View.VISIBLE);
        linksRoot.setVisibility(View.GONE);
    }

    private void showSyncing() {
        loadingProgress.setVisibility(View.VISIBLE);
        syncingText.setText(R.string.wp_google_fit_syncing);
        syncingView.setVisibility(View.VISIBLE);
        linksRoot.setVisibility(View.GONE);
    }

    /**
     * Both help texts put the application name into a string resource; the off variant is also set
     * when the view is first created.
     */
    private String getSignedOutHelpText() {
        String appName = MyChartManager.getApplicationName(getContext());
        return getString(R.string.wp_connect_to_google_fit_help_text_off, appName);
    }

    private String getSignedInHelpText() {
        String appName = MyChartManager.getApplicationName(getContext());
        return getString(R.string.wp_connect_to_google_fit_help_text_on, appName);
    }

    /**
     * Expects the shared GoogleFitInfo to be loaded; it is called from onViewCreated when the info
     * already exists and from the loadGoogleFitInfo callback otherwise.
     */
    private void refreshLinkUi() {
        loadRowSelections(); // we need these before building row views

        buildRowViews();

        // Signed out only when there is no link for the current user and no sign-in was requested;
        // either condition alone leads to the signed-in branch.
        if (!linkSettings.isLinkedForCurrentUser() && !trySignIn) {
            setSignedInState(false);
        } else {
            // if we're linked, or we're trying to sign in, show the signed-in state
            setSignedInState(true);

            // if we're already linked and trying to sign in, copy the stored link fields over
            if (linkSettings.isLinkedForCurrentUser() && trySignIn) {
                if (StringUtils.isNullOrEmpty(refreshToken)) {
                    refreshToken = linkSettings.getRefreshToken();
                }
                if (StringUtils.isNullOrEmpty(linkedId)) {
                    linkedId = linkSettings.getLinkedId();
                }
                // and schedule the sync job
                scheduleSync();
            }

            // The request is consumed here; startSignIn then chooses between reusing the last
            // account and the full sign-in screen.
            trySignIn = false;
            startSignIn();
        }

        // Device cards are built from the shared info and the overlay is hidden whichever branch
        // ran above.
        buildDeviceRows();
        hideSyncing();

    }

    /**
     * Parses the stored comma-separated list and skips pieces that are not numbers. Example:
     * "3,x,7" gives {3, 7}; a missing or empty entry gives an empty set.
     */
    public static Set<Integer> loadDisabledRowIds() {
        Set<Integer> result = new HashSet<>();
        String str = PreferencesStore.getString(disabledRowsKey(), "");

        if (!StringUtils.isNullOrEmpty(str)) {
            String[] split = str.split(",");
            for (String s : split) {
                try {
                    int val = Integer.parseInt(s);
                    result.add(val);
                } catch (NumberFormatException ignored) {
                    // invalid id, just continue
                }
            }
        }

        return result;
    }

    /**
     * A null or empty set writes nothing, so any earlier stored value stays. Example: {3, 7} is
     * stored as "3,7" in the set's iteration order.
     */
    public static void saveDisabledRows(Set<Integer> rowIds) {
        if ((rowIds != null) && !rowIds.isEmpty()) {
            boolean first = true;
            StringBuilder sb = new StringBuilder();

            for (int id : rowIds) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }

                sb.append(id);
            }

            PreferencesStore.putString(disabledRowsKey(), sb.toString());
        }
    }

    /**
     * Shares the per-account prefix from buildKeyPrefix, so each account keeps its own list.
     */
    private static String disabledRowsKey() {
        return PreferencesStore.buildKeyPrefix() + sDISABLED_ROWS;
    }

    /**
     * False while the shared info is not loaded or has no row ids; onCreateView then shows the
     * loading overlay.
     */
    private boolean hasEnabledRows() {
        GoogleFitInfo info = GoogleFitInfo.getInstance();
        if (info == null) {
            return false;
        }

        int[] enabledRows = info.getRowIds();
        return (enabledRows != null) && (enabledRows.length > 0);
    }

    /**
     * The bundle is built from the fields at call time, so linkedId and refreshToken need to be
     * filled first, which restoreLinkState does.
     */
    private void scheduleSync() {
        PersistableBundle bundle = buildSyncJobBundle();
        linkSettings.schedule(wifiOnly, bundle);
    }

    public boolean isInitialSyncDone() {
        return initialSyncDone;
    }

    /**
     * Returns at once while a sync is running; the flag is cleared from outside through
     * setSyncInProgress.
     */
    public void syncNow(boolean showResults) {
        if (syncInProgress) {
            return;
        }

        syncInProgress = true;

        PreferencesStore.putBoolean(sKEY_SKIP_INITIAL_SYNC, false);

        showSyncing();
        // Replaces the GONE set by showSyncing with INVISIBLE, so the hidden links UI still keeps
        // its place in the layout.
        linksRoot.setVisibility(View.INVISIBLE);

        // restore the refresh token from the link settings if it's missing
        if (StringUtils.isNullOrEmpty(refreshToken)) {
            refreshToken = linkSettings.getRefreshToken();
        }

        runSyncTask(showResults);
    }

    /**
     * Builds the appropriate view for each enabled row. The view has a custom icon, title,
     * subtitle indicating the date of the last Google Fit information, and a switch.
     * If the type is blood pressure (systolic/diastolic) then we combine them for the label.
     */
    private void buildRowViews() {
        // Earlier row views and cached subtitles are removed first, so repeated calls do not add
        // duplicate rows.
        rowSubtitles.clear();
        for (View oldRow : rowViews) {
            linkedRowsRoot.removeView(oldRow);
        }
        rowViews.clear();

        // Skipped when the fragment has no activity or context; the old rows are still removed in
        // that case.
        if ((getActivity() != null) && (getContext() != null)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            GoogleFitInfo info = GoogleFitInfo.getInstance();

            int[] rows = info.getRowIds();
            if ((rows != null) && (rows.length != 0)) {
                // load the names of each enabled row
                for (final int rowId : rows) {
                    // A type whose image resource id is 0 is skipped, so it gets no view and no
                    // subtitle entry.
                    FlowsheetDataType type = FlowsheetDataType.toDataType(rowId);
                    if (type == FlowsheetDataType.DIASTOLIC) {
                        continue; // we'll use systolic as the primary view instead
                    }

                    if (type.getImageResourceId() == 0) {
                        continue; // skip rows without an image
                    }

                    // inflate and get ref to each relevant view
                    final LinearLayout item = (LinearLayout) inflater.inflate(R.layout.wp_gft_linked_row_cell, linkedRowsRoot, false);
                    ImageView imageView = item.findViewById(R.id.wp_google_fit_connected_row_image);
                    imageView.setImageResource(type.getImageResourceId());

                    TextView rowTitle = item.findViewById(R.id.wp_google_fit_linked_row_title);
                    String name = type.getName(getContext());

                    // for blood pressure, we'll rename the row title
                    FlowsheetDataType systolic = FlowsheetDataType.SYSTOLIC;
                    if (type == systolic) {
                        name = getContext().getString(R.string.wp_trackmyhealth_link_row_name_blood_pressure);
                    }

                    // apply the row title
                    rowTitle.setText(name);

                    // cache the subtitle so we can update later
                    final TextView rowSubtitle = item.findViewById(R.id.wp_google_fit_linked_row_subtitle);
                    rowSubtitles.put(rowId, rowSubtitle);

                    final Switch rowSwitch = item.findViewById(R.id.wp_google_fit_row_switch);

                    // The switch state comes from enabledRows, so loadRowSelections has to run
                    // before this method, as refreshLinkUi does.
                    rowSwitch.setChecked(enabledRows.contains(rowId)); //enable or disable based on state of stored set.

                    // determine what the last update was, if available
                    long lastReading = GoogleFitSyncTask.getLastReadingTime(linkedId, rowId);
                    // Rows without a positive reading time keep the subtitle text from the layout.
                    if (lastReading > 0) {
                        String date = DateUtil.formatDateTime(getContext(), new Date(lastReading), DateUtil.DateFormatType.DATETIME);
                        rowSubtitle.setText(getString(R.string.wp_google_fit_linked_rows_has_readings, date));
                    }

                    // The whole row acts as the toggle. Systolic and diastolic move together
                    // because only the systolic row is shown for blood pressure. Example: tapping
                    // a checked systolic row moves both the systolic and diastolic ids from
                    // enabledRows to disabledRows.
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean state = !rowSwitch.isChecked();
                            rowSwitch.setChecked(state);
                            if (state) {
                                enabledRows.add(rowId);
                                disabledRows.remove(rowId);

                                // if enabling systolic, diastolic should be enabled too
                                if (FlowsheetDataType.toDataType(rowId) == FlowsheetDataType.SYSTOLIC) {
                                    int diastolic = FlowsheetDataType.DIASTOLIC.getValue();
                                    enabledRows.add(diastolic);
                                    disabledRows.remove(diastolic);
                                } else if (FlowsheetDataType.toDataType(rowId) == FlowsheetDataType.DIASTOLIC) {
                                    // if enabling diastolic, systolic should be enabled too
                                    int systolic = FlowsheetDataType.SYSTOLIC.getValue();
                                    enabledRows.add(systolic);
                                    disabledRows.remove(systolic);
                                }
                            } else {
                                enabledRows.remove(rowId);
                                disabledRows.add(rowId);

                                // if disabling systolic, diastolic should be disabled too
                                if (FlowsheetDataType.toDataType(rowId) == FlowsheetDataType.SYSTOLIC) {
                                    int diastolic = FlowsheetDataType.DIASTOLIC.getValue();
                                    enabledRows.remove(diastolic);
                                    disabledRows.add(diastolic);
                                } else if (FlowsheetDataType.toDataType(rowId) == FlowsheetDataType.DIASTOLIC) {
                                    // if disabling diastolic, systolic should be disabled too
                                    int systolic = FlowsheetDataType.SYSTOLIC.getValue();
                                    enabledRows.remove(systolic);
                                    disabledRows.add(systolic);
                                }
                            }
                            // Reschedules the sync job so its bundle carries the new enabled and
                            // disabled lists.
                            restoreLinkState();
                        }
                    });

                    // add the row to the parent
                    linkedRowsRoot.addView(item);
                    rowViews.add(item);
                }
            }
        }
    }

    /**
     * When the info has no row ids, both sets are left as they were and the stored local list is
     * not cleared.
     */
    private void loadRowSelections() {
        GoogleFitInfo info = GoogleFitInfo.getInstance();

        // rows are enabled unless disabled locally or in the link settings
        int[] ids = info.getRowIds();
        if (ids != null && ids.length != 0) {
            enabledRows.clear();
            disabledRows.clear();
            //load the list from shared prefs
            Set<Integer> disabledIds = loadDisabledRowIds();

            // when linked, check both the local disabled list and the link settings
            if (linkSettings.isLinkedForCurrentUser()) {
                // A row is disabled if either the local list or the link settings name it.
                // Example: ids {1, 2, 3}, local {2} and link settings {3} give enabled {1} and
                // disabled {2, 3}.
                int[] linksetting = linkSettings.getDisabledRows();
                for (int id : ids) {
                    if (disabledIds.contains(id)) {
                        disabledRows.add(id);
                        continue;
                    }
                    if (!containsRow(id, linksetting)) {
                        enabledRows.add(id);
                    } else {
                        disabledRows.add(id);
                    }
                }
            } else {
                // Without a link for the current user every row starts enabled and the stored
                // disabled list is ignored.
                for (int id : ids) {
                    enabledRows.add(id);
                }
            }

            // The stored local list is removed once it has been read, so it takes effect a single
            // time.
            clearDisabledRows();
        }
    }

    /**
     * Removes the per-account disabled-rows entry; saveDisabledRows writes it back.
     */
    public static void clearDisabledRows() {
        PreferencesStore.remove(disabledRowsKey());
    }

    private int[] getDisabledRowIds() {
        return toIntArray(disabledRows);
    }

    private int[] getEnabledRowIds() {
        return toIntArray(enabledRows);
    }

    /**
     * Uses the enum constant names from FlowsheetDataType, not localized labels, joined with ", ";
     * an empty set gives an empty string.
     */
    private String joinEnabledRowNames() {
        if (enabledRows.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (int id : enabledRows) {
            if (first) {
                first = false;
            } else {
                sb.append(", ");
            }

            sb.append(FlowsheetDataType.toDataType(id).name());
        }

        return sb.toString();
    }

    /**
     * Linear search of the given array; a null or empty array counts as not containing the row.
     */
    private boolean containsRow(int rowId, int[] disabledRows) {
        if ((disabledRows == null) || (disabledRows.length == 0)) {
            return false;
        }

        boolean result = false;
        for (int id : disabledRows) {
            if (id == rowId) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Adds a card for every linked device
     */
    private void buildDeviceRows() {
        // Previous device cards are removed before the list is read again.
        for (View oldRow : deviceViews) {
            linkedDevicesRoot.removeView(oldRow);
        }
        deviceViews.clear();
        List<LinkedDevice> devices = GoogleFitInfo.getInstance().getLinkedDevices();
        // With no other devices the method returns without changing the visibility of the devices
        // container.
        if (devices.isEmpty()) {
            return;
        }
        linkedDevicesRoot.setVisibility(View.VISIBLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Cards are added from the last device to the first, so they appear in reverse list order.
        for (int i = devices.size() - 1; i >= 0; i--) {
            final LinkedDevice device = devices.get(i);
            final LinearLayout row = (LinearLayout) inflater.inflate(R.layout.wp_gft_linked_device_cell, linkedDevicesRoot, false);

            ImageView image = row.findViewById(R.id.wp_google_fit_linked_device_image);
            // Devices that are not connected get a different image and show their info text as a
            // subtitle when it is not empty.
            if (!device.isConnected()) {
                image.setImageResource(R.drawable.wp_gft_linked_device_ios);

            }
            TextView title = row.findViewById(R.id.wp_google_fit_linked_device_title);
            title.setText(device.getName());

            String subtext = device.getInfo();
            if (!device.isConnected()) {
                if (!StringUtils.isNullOrEmpty(subtext)) {
                    TextView subtitle = row.findViewById(R.id.wp_google_fit_linked_device_subtitle);
                    subtitle.setText(subtext);
                    subtitle.setVisibility(View.VISIBLE);

                }
            }

            ImageButton btn = row.findViewById(R.id.wp_google_fit_unlink);
            // The click listener gets the fragment, the device and the card view.
            btn.setOnClickListener(new DisconnectOtherClickListener(this, device, row));
            linkedDevicesRoot.addView(row);
            deviceViews.add(row);
        }
    }

    /**
     * Handles the unlink call REST call, as well as UI removal
     */
    private void unlinkDevice(final LinkedDevice device, final LinearLayout row) {
        // This is the list held by the shared info, so removing the device on success also updates
        // the shared instance.
        final List<LinkedDevice> data = GoogleFitInfo.getInstance().getLinkedDevices();
        AccessTokenStore.unlinkDevice(device.getId(), new AccessTokenStore.StringCallback() {
            @Override
            public void onError(ServiceError error) {
                onWebServiceTaskFailed(error, true);
            }

            @Override
            public void onSuccess(String result) {
                data.remove(device);

                // The result carries a copy of the remaining devices, taken after the removal.
                resultIntent.putParcelableArrayListExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_OTHER_CONNECTIONS", new ArrayList<>(data));
                getActivity().setResult(Activity.RESULT_OK, resultIntent);

                // The header is hidden once no other devices remain; the container itself is left
                // as it is.
                if (data.isEmpty()) {
                    linkedDevicesHeader.setVisibility(View.GONE);
                }

                // Slides the card left by its own width over 500 ms and removes it from the
                // container when the animation ends.
                row.animate().translationXBy(-row.getWidth()).setDuration(500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // do nothing
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        linkedDevicesRoot.removeView(row);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // do nothing
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // do nothing
                    }
                });
            }
        });
    }

    /**
     * Enabled and disabled row arrays are added only when not empty, so the job finds no key for
     * an empty list; wifi-only is stored as 1 or 0.
     */
    private PersistableBundle buildSyncJobBundle() {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", MyChartManager.getUrlForWebServices());
        bundle.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid", linkedId);
        bundle.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken", refreshToken);
        bundle.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientid", clientId);
        bundle.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientsecret", clientSecret);
        bundle.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays", GoogleFitInfo.getInstance().getMaxSyncDays());

        int[] enabledRowIds = getEnabledRowIds();
        if ((enabledRowIds != null) && (enabledRowIds.length > 0)) {
            bundle.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows", enabledRowIds);
        }

        int[] disabledRowIds = getDisabledRowIds();
        if ((disabledRowIds != null) && (disabledRowIds.length > 0)) {
            bundle.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows", disabledRowIds);
        }

        bundle.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly", wifiOnly ? 1 : 0);
        // Units are flattened into the colon-separated string built by buildUnitsString.
        bundle.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit", buildUnitsString());
        bundle.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", CustomStrings.getOrganizationId());
        bundle.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid", Session.getCurrentAccountId());

        return bundle;
    }

    /**
     * Fills a missing refresh token and linked id from linkSettings, then reschedules the job;
     * called after a row toggle or a change of the wifi switch.
     */
    private void restoreLinkState() {
        if (StringUtils.isNullOrEmpty(refreshToken)) {
            refreshToken = linkSettings.getRefreshToken();
        }

        if (StringUtils.isNullOrEmpty(linkedId)) {
            linkedId = linkSettings.getLinkedId();
        }

        scheduleSync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the sign-in request is handled; the intent is turned into a task that
        // handleSignInResult unpacks.
        if (requestCode == sSIGN_IN_REQUEST_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The client credentials are read before buildSignInOptions, which passes the client id to
        // requestServerAuthCode.
        clientId = AccessTokenStore.getClientId(getContext());
        clientSecret = AccessTokenStore.getClientSecret(getContext());
        // linkSettings must exist before wifiOnly is read from it and before any later method uses
        // it.
        linkSettings = new GoogleFitJobScheduler(getContext());
        wifiOnly = linkSettings.isWifiOnly();

        // read whether to try signing in right away
        Bundle args = getArguments();
        if (args != null) {
            trySignIn = args.getBoolean(sARG_GOOGLE_FIT_TRY_SIGN_IN, false);
        }

        // The info is loaded only when no shared instance exists; otherwise onViewCreated builds
        // the UI right away.
        if (GoogleFitInfo.getInstance() == null) {
            loadGoogleFitInfo();
        }

        buildSignInOptions();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The sync item is added only when signed in and not already in the menu, so repeated
        // rebuilds do not add it twice.
        if (signedIn && menu.findItem(R.id.wp_gft_sync_now) == null) {
            inflater.inflate(R.menu.wp_gft_sync, menu);
        }

        IPETheme themeGetter = ContextProvider.getCurrentTheme();
        UiUtil.applyThemeToMenu(getContext(), menu, themeGetter);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_gft_google_fit_links, container, false);
        syncingView = view.findViewById(R.id.wp_google_fit_syncing);
        syncingText = syncingView.findViewById(R.id.wp_loading_message);
        loadingProgress = syncingView.findViewById(R.id.Loading_Progress);
        linksRoot = view.findViewById(R.id.wp_google_fit_links_root);

        // Shows the loading overlay until the info is loaded and refreshLinkUi hides it.
        if (!hasEnabledRows()) {
            showLoading();
        }

        signInContainer = view.findViewById(R.id.wp_google_fit_sign_in_container);
        signInLogo = view.findViewById(R.id.wp_google_sign_in_logo);
        signInText = view.findViewById(R.id.wp_google_sign_in_text);
        helpText = view.findViewById(R.id.wp_google_fit_help_text_view);
        helpText.setText(getSignedOutHelpText());

        // The same container acts as disconnect when signed in and as sign-in otherwise.
        signInContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signedIn) {
                    confirmDisconnect();
                } else {
                    confirmSignIn();
                }
            }
        });

        profileImage = view.findViewById(R.id.wp_google_profile_image);

        connectingImage = view.findViewById(R.id.wp_google_mychart_connecting);
        Context context = getContext();
        // Setting both scales to -1 turns the arrow image by 180 degrees for right-to-left
        // layouts.
        if (LocaleUtil.isRightToLeft(context)) {
            connectingImage.setScaleX(-1);
            connectingImage.setScaleY(-1);
        }

        mailText = view.findViewById(R.id.wp_google_mail);
        patientNameText = view.findViewById(R.id.wp_patient_full_name);
        patientNameText.setText(Session.getCurrentPatientNickname());

        dataSwitchRoot = view.findViewById(R.id.wp_data_switch_root);
        dataSwitchContainer = view.findViewById(R.id.wp_data_switch_container);

        dataSwitch = view.findViewById(R.id.wp_data_switch);
        dataSwitch.setChecked(wifiOnly);
        dataSwitchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the setting, mirrors it on the switch and reschedules the job with the
                // new value.
                wifiOnly = !dataSwitch.isChecked();
                dataSwitch.setChecked(wifiOnly);
                restoreLinkState();
            }
        });

        linkedRowsRoot = view.findViewById(R.id.wp_google_fit_linked_rows_root);
        linkedRowsHeader = view.findViewById(R.id.wp_google_fit_linked_rows_header);

        lastSyncText = view.findViewById(R.id.wp_google_fit_last_sync);

        linkedDevicesRoot = view.findViewById(R.id.wp_google_fit_linked_devices_root);
        linkedDevicesHeader = view.findViewById(R.id.wp_google_fit_linked_devices_header);

        // Background and header colors are applied only when a theme is available.
        IPETheme themeGetter = ContextProvider.getCurrentTheme();
        if (themeGetter != null) {
            view.setBackgroundColor(themeGetter.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            linkedRowsHeader.setTextColor(themeGetter.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            linkedDevicesHeader.setTextColor(themeGetter.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        linkContainer = view.findViewById(R.id.wp_google_fit_link_container);
        linkContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // The description is built each time accessibility node info is requested, so it follows
        // syncInProgress at that moment.
        ViewCompat.setAccessibilityDelegate(linkContainer, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (syncInProgress) {
                    info.setContentDescription(getString(R.string.wp_trackmyhealth_acc_healthapp_is_syncing, MyChartManager.getApplicationName(getContext())));
                } else {
                    info.setContentDescription(getString(R.string.wp_trackmyhealth_acc_healthapp_sync, MyChartManager.getApplicationName(getContext())));
                }
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.wp_gft_sync_now) {
            // A sync started from the menu passes false, so no result is shown.
            syncNow(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When the info has not loaded yet, the loadGoogleFitInfo callback calls refreshLinkUi
        // later.
        if (GoogleFitInfo.getInstance() == null) {
            return;
        }
        refreshLinkUi();
    }

    /**
     * Package-level static accessors below give other classes in the package access to this
     * fragment's private fields and methods.
     */
    static void setSyncInProgress(GoogleFitLinksFragment fragment, boolean syncInProgress) {
        fragment.syncInProgress = syncInProgress;
    }

    static String getEnabledRowNames(GoogleFitLinksFragment fragment) {
        return fragment.joinEnabledRowNames();
    }

    static void hideSyncing(GoogleFitLinksFragment fragment) {
        fragment.hideSyncing();
    }

    static void unlinkDevice(GoogleFitLinksFragment fragment, LinkedDevice device, LinearLayout row) {
        fragment.unlinkDevice(device, row);
    }

    static void showLastSyncTime(GoogleFitLinksFragment fragment) {
        fragment.showLastSyncTime();
    }

    static void setInitialSyncDone(GoogleFitLinksFragment fragment, boolean initialSyncDone) {
        fragment.initialSyncDone = initialSyncDone;
    }

    static String getLinkedId(GoogleFitLinksFragment fragment) {
        return fragment.linkedId;
    }

    static boolean isWifiOnly(GoogleFitLinksFragment fragment) {
        return fragment.wifiOnly;
    }

    static void refreshSyncState(GoogleFitLinksFragment fragment) {
        fragment.refreshSyncState();
    }

    /**
     * Returns the same intent instance, so extras added by a caller go into the activity result at
     * the next setResult.
     */
    static Intent getResultIntent(GoogleFitLinksFragment fragment) {
        return fragment.resultIntent;
    }

    static void revokeGoogleAccess(GoogleFitLinksFragment fragment) {
        fragment.revokeGoogleAccess();
    }
}
