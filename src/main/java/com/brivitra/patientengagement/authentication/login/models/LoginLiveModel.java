package com.brivitra.patientengagement.authentication.login.models;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A LiveModel implementation which holds state for the list of Organization-specific server logins which the user
 * may choose from in the LoginFragment.
 */
public class LoginLiveModel extends LiveModel implements OnWebServiceCompleteListener<LoadPhonebookEntriesResponse>, OrganizationLoginHelper.IOrganizationUpdateListener {
    /**
     * Null until getOrganizations or tryAddCustomServer runs. Its value is null while a load is
     * running or after a failure.
     */
    private MutableLiveData<List<OrganizationLogin>> _orgs; //This is a LiveData object so that a Fragment could Observe it.

    private WeakReference<Context> _weakContext;

    private String _orgIdForAutoLaunchLogin;
    private boolean _autoStartSignUp;
    /**
     * Static, so it is shared by every instance for the life of the process. Once true, the
     * deep-link check in shouldAutoStartSecondaryLogin is skipped. Nothing in this class sets it
     * back to false.
     */
    private static boolean s_autoLaunchSecondaryLogin = false;
    private boolean _shouldAutoStartOrgSelection;

    private WeakReference<OrganizationLoginHelper.IOrganizationUpdateListener> _mainOrgUpdateListener;
    private HashMap<String, List<WeakReference<OrganizationLoginHelper.IOrganizationUpdateListener>>> _orgListeners = new HashMap<>();

    private String _preloginExtensibilityAutoStartOrgId;


    private boolean _preloginExtensibilityAutoStartLoginMethod;
    private String _preloginExtensibilityAutoStartLoginMethodUri;

    private boolean _preloginExtensibilityAutoStartPasscode;
    private boolean _preloginExtensibilityAutoStartBiometrics;
    private boolean _preloginExtensibilityAutoStartUsernamePassword;

    /**
     * Read and cleared in getOrganizations, so invalidation takes effect only on the next call
     * there.
     */
    private boolean _invalidData = false;

    public static final String PREF_WEBSERVERS = "Preference_Webservers";

    public interface IOrganizationLoginModelDataProvider {
        void loadPhonebookEntries(@NonNull Context context,
                                  @NonNull OnWebServiceCompleteListener<LoadPhonebookEntriesResponse> listener);
    }

    private static class DefaultOrganizationLoginProvider implements IOrganizationLoginModelDataProvider {
        public void loadPhonebookEntries(@NonNull Context context, @NonNull OnWebServiceCompleteListener<LoadPhonebookEntriesResponse> listener) {
            IAuthenticationComponentHostingApplication hostingApplication =
                    IAuthenticationComponentHostingApplication.getInstance();
            if(hostingApplication != null) {
                hostingApplication.loadPhonebookEntries(context, listener);
            } else {
                // Without a hosting application this completes synchronously with null, so the
                // status moves from LOADING to FAILURE before loadOrganizations returns.
                listener.onWebServiceComplete(null);
            }
        }
    }

    /**
     * Loads a list of Organizations from the WebService.
     * @param context A valid Context.
     * @param provider A provider to load phonebook entries from.
     */
    private void loadOrganizations(@NonNull Context context, @NonNull IOrganizationLoginModelDataProvider provider) {
        if(_loadingStatus == LoadingStatus.LOADING) {
            return; //Only load once if a load is already in progress.
        }
        _loadingStatus = LoadingStatus.LOADING;
        // Held weakly so that a pending load does not keep the Context alive.
        _weakContext = new WeakReference<>(context);
        // Observers see null while loading, and getFavoritedOrgs returns an empty list until the
        // load succeeds.
        _orgs.setValue(null);
        provider.loadPhonebookEntries(context, this);
    }

    /**
     * @param context A valid Context.
     * @param orgId The Organization ID of the Organization in question.
     */
    private void ensureOrgIsFavorited(@NonNull Context context, @NonNull String orgId) {
        OrganizationLoginHelper.addWebServerToPreferred(context, orgId);
    }

    /**
     * Adds a listener for Organization udpates.
     * @param org An OrganizationLogin of interest.
     * @param listener A listener in question.
     */
    public void addListener(OrganizationLogin org, OrganizationLoginHelper.IOrganizationUpdateListener listener) {
        if (!_orgListeners.containsKey(org.getOrgId())) {
            _orgListeners.put(org.getOrgId(), new ArrayList<>());
        }
        // Listeners are held weakly and never pruned. Collected ones are skipped in onOrgUpdated.
        // Adding the same listener twice makes it fire twice.
        _orgListeners.get(org.getOrgId()).add(new WeakReference<>(listener));
    }

    /**
     * Set AutoStart parameters for a given OrgID.
     * @param context A Context.
     * @param orgId An OrgId of interest.
     * @param isSignUp Whether or not this request was a signup Request or a Login Request.
     */
    public void setAutoStartLoginForOrg(@NonNull Context context, @NonNull String orgId, boolean isSignUp) {
        _orgIdForAutoLaunchLogin = orgId;
        _autoStartSignUp = isSignUp;
        // Auto-starting a login or sign-up also adds the org to the preferred web servers.
        ensureOrgIsFavorited(context, orgId);
    }

    /**
     * Pre-intializes Login parameters as a function of PreloginExtensibility.
     * @param orgId An ID of the Org we want to launch extensibility with.
     * @param uri The URI we're pre-configuring to launch when prelogin extensibility parameters
     *            are enabled.
     */
    public void setAutoStartLoginMethodUri(@NonNull String orgId, @NonNull String uri) {
        // All prelogin setters share one org ID, so the last call wins for the ID while each flag
        // stays set until it is read.
        _preloginExtensibilityAutoStartOrgId = orgId;
        _preloginExtensibilityAutoStartLoginMethod = true;
        _preloginExtensibilityAutoStartLoginMethodUri = uri;
    }

    /**
     * Pre-configures auto biometrics login parameters with prelogin extensibility.
     * @param orgId The ID of the org for autologin with.
     */
    public void setShouldAutoStartPreloginBiometics(@NonNull String orgId) {
        _preloginExtensibilityAutoStartOrgId = orgId;
        _preloginExtensibilityAutoStartBiometrics = true;
    }

    /**
     * Pre-configures auto Passcode Login parameters with prelogin extensibility.
     * @param orgId The ID of the org for autologin with.
     */
    public void setShouldAutoStartPreloginPasscode(@NonNull String orgId) {
        _preloginExtensibilityAutoStartOrgId = orgId;
        _preloginExtensibilityAutoStartPasscode = true;
    }

    /**
     * Pre-configures auto Username/Password Login parameters with prelogin extensibility.
     * @param orgId The ID of the org for autologin with.
     */
    public void setShouldAutoStartPreloginUsernamePassword(@NonNull String orgId) {
        _preloginExtensibilityAutoStartOrgId = orgId;
        _preloginExtensibilityAutoStartUsernamePassword = true;
    }

    /**
     * Gets the URI of the login method to auto start with. Can only be called once.
     * @return Can be null if no login method should be automatically started with through extensibility. If
     * non-null, returns the URI of the login method to automatically try to launch first.
     */
    public String getAutoStartPreloginLoginMethod() {
        // One-shot: reading the URI clears the flag, so later calls return null until
        // setAutoStartLoginMethodUri is called again.
        if(_preloginExtensibilityAutoStartLoginMethod) {
            _preloginExtensibilityAutoStartLoginMethod = false;
            return _preloginExtensibilityAutoStartLoginMethodUri;
        }
        return null;
    }

    /**
     * Returns true if we should auto-launch the biometrics login page. Can only be called once.
     * @return as defined above.
     */
    public boolean shouldAutoStartPreloginBiometrics() {
        if(_preloginExtensibilityAutoStartBiometrics) {
            _preloginExtensibilityAutoStartBiometrics = false;
            return true;
        }
        return false;
    }

    /**
     * Returns true if we should launch the passcode login page as part of PreloginExtensibility
     * once. Can only be called once.
     * @return as defined above.
     */
    public boolean shouldAutoStartPreloginPasscode() {
        if(_preloginExtensibilityAutoStartPasscode) {
            _preloginExtensibilityAutoStartPasscode = false;
            return true;
        }
        return false;
    }

    /**
     * Returns true if we should launch username/password login as pre-configured through
     * PrelogingExtensibility. Can only be called once.
     * @return as defined above.
     */
    public boolean shouldAutoStartPreloginUsernamePassword() {
        if(_preloginExtensibilityAutoStartUsernamePassword) {
            _preloginExtensibilityAutoStartUsernamePassword = false;
            return true;
        }
        return false;
    }

    /**
     * Gets details as to whether or not we should auto-launch a seconary login, and from where.
     * @param org The OrgLogin under consideration for auto-launching.
     * @return true if we should auto-launch this login. False, otherwise.
     * If this returns true once, the org ID is no longer valid for auto-launching purposes.
     * I.e. this property is auto-reset.
     */
    public boolean shouldAutoStartSecondaryLogin(@NonNull OrganizationLogin org) {
        // An explicit login request for this org is consumed here, so only the first matching org
        // gets true.
        if(!StringUtils.isNullOrEmpty(_orgIdForAutoLaunchLogin) && !_autoStartSignUp
                && org.getOrgId().equals(_orgIdForAutoLaunchLogin)) {
            //If we've passed in a specific org ID for autolaunching a secondary login, then we compare.
            _orgIdForAutoLaunchLogin = null;
            return true;
        } else if(!s_autoLaunchSecondaryLogin) {
            //Otherwise, if we're supposed to try to auto-launch a deep link/universal link,
            // then we compare against the auto-launched deep link if one. Since this is a static
            // property in this class, we can check it at will, but need to explicitly reset it.
            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getInstance().
                    getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if(deepLinkComponentAPI != null) {
                String deepLinkOrgId = deepLinkComponentAPI.getDeepLinkOrgId();
                // Matches the deep-link org ID exactly or as a prefix followed by "-". For
                // example, "ABC" matches "ABC" and "ABC-2" but not "ABCD".
                if (!StringUtils.isNullOrEmpty(deepLinkOrgId) && (org.getOrgId().equals(deepLinkOrgId) || org.getOrgId().startsWith(deepLinkOrgId + "-"))) {
                    s_autoLaunchSecondaryLogin = true;
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * @param org The OrgLogin to inspect.
     * @return Whether or not we should auto-launch a SignUp flow for this org. Once this returns true,
     * subsequent calls return false, i.e. this property is auto-reset.
     */
    public boolean shouldAutoStartSignUp(@NonNull OrganizationLogin org) {
        if(!StringUtils.isNullOrEmpty(_orgIdForAutoLaunchLogin) && _autoStartSignUp
                && org.getOrgId().equals(_orgIdForAutoLaunchLogin)) {
            // Only the sign-up flag is consumed; _orgIdForAutoLaunchLogin stays set. After this
            // returns true, a later shouldAutoStartSecondaryLogin call for the same org therefore
            // returns true.
            boolean shouldAutoStartSignUp = _autoStartSignUp;
            _autoStartSignUp = false;
            return shouldAutoStartSignUp;
        }
        return false;
    }

    /**
     * @return The organization ID for which we're attempting to pre-launch a non-main login.
     */
    public String getOrgIdForAutoLaunchLogin() {
        return _orgIdForAutoLaunchLogin;
    }

    /**
     * @return Whether we're to pre-launch an OrganizationSelection list.
     */
    public boolean shouldAutoStartOrgSelection() {
        return _shouldAutoStartOrgSelection;
    }

    /**
     * @param shouldAutoStartOrgSelection Whether we're to pre-launch an OrganizationSelection list.
     */
    public void setAutoStartOrgSelection(boolean shouldAutoStartOrgSelection) {
        _shouldAutoStartOrgSelection = shouldAutoStartOrgSelection;
    }

    /**
     * @return the org ID we use for pre-configuring an initial login routine through PreloginExtensiblity.
     */
    public String getAutoStartPreloginOrgId() {
        return _preloginExtensibilityAutoStartOrgId;
    }

    /**
     * @param orgId The organization ID for which we're to pre-launch a non-main login.
     */
    public void setOrgIdForAutoLaunchLogin(String orgId) {
        _orgIdForAutoLaunchLogin = orgId;
    }

    /**
     * Listen for udpates from Organization that apply to all.
     * @param listener The listener in question
     */
    public void listenForOrgUpdates(OrganizationLoginHelper.IOrganizationUpdateListener listener) {
        // Only one main listener is kept; each call replaces the previous one, and it is held
        // weakly.
        _mainOrgUpdateListener = new WeakReference<>(listener);
    }

    /**
     * @return a list of favorited Organization Logins.
     */
    public List<OrganizationLogin> getFavoritedOrgs(Context context) {
        List<OrganizationLogin> favs = new ArrayList<>();
        // Only orgs from a successful load are considered. A favorite order of -1 means the org is
        // not favorited.
        if(_loadingStatus == LoadingStatus.SUCCESS && _orgs.getValue() != null) {
            for (OrganizationLogin org : _orgs.getValue()) {
                if(OrganizationLoginHelper.getFavoriteOrder(context, org) != -1) {
                    favs.add(org);
                }
            }
        }

        // Sorted ascending by favorite order, so lower orders come first.
        Collections.sort(favs, (org1, org2) -> Integer.compare(OrganizationLoginHelper.getFavoriteOrder(context, org1), OrganizationLoginHelper.getFavoriteOrder(context, org2)));
        return favs;
    }

    @Override
    public void onWebServiceComplete(LoadPhonebookEntriesResponse response) {
        Context context = null;
        if(_weakContext != null) {
            context = _weakContext.get();
        }
        Intent intent = new Intent("LoginFragment.PhonebookDataLoadedEvent");
        // Failure sends no broadcast; only a successful load fires
        // "LoginFragment.PhonebookDataLoadedEvent". A collected Context counts as failure even
        // when a response arrived.
        if (response == null || context == null) {
            _loadingStatus = LoadingStatus.FAILURE;
            _orgs.setValue(null);
            return;
        }

        _loadingStatus = LoadingStatus.SUCCESS;

        // The list is cleared whenever a load starts, so this branch applies only when a list was
        // set after that, such as by an earlier callback for the same load. A cached response then
        // keeps the existing OrganizationLogin objects and their listeners and only rebroadcasts.
        if(_orgs.getValue() != null && _orgs.getValue().size() != 0 && response.getRetrievedFromCache()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            return;
        }

        String language = LocaleUtil.getLocale().getLanguage();
        List<OrganizationLogin> orgs = new ArrayList<>();
        for (IAuthenticationComponentAPI.IPhonebookEntry entry : response.getPhonebookEntries()) {
            // Passing this model as the update listener lets onOrgUpdated fan each org update out
            // to the registered listeners.
            orgs.add(OrganizationLogin.getInstance(context, entry, language, this));
        }

        // LiveData.setValue must run on the main thread, so this callback and the other methods
        // here that set _orgs must be called there.
        _orgs.setValue(orgs);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Kicks off loading the organization list if it hasn't been loaded or was invalidated, and returns
     * the observable LiveData which can later be observed by a Fragment once the data has been loaded.
     * @param context Must be a valid Context.
     * @return A LiveData which can be observed to fetch the organizations once they've loaded.
     */
    public LiveData<List<OrganizationLogin>> getOrganizations(@NonNull Context context) {
        return getOrganizations(context, new DefaultOrganizationLoginProvider());
    }

    /**
     * Kicks off loading the organization list if it hasn't been loaded or was invalidated, and returns
     * the observable LiveData which can later be observed by a Fragment once the data has been loaded.
     * @param context Must be a valid Context.
     * @param dataProvider A data provider for loading Phonebook entries.
     * @return A LiveData which can be observed to fetch the organizations once they've loaded.
     */
    public LiveData<List<OrganizationLogin>> getOrganizations(@NonNull Context context, @NonNull IOrganizationLoginModelDataProvider dataProvider) {
        // A fresh LiveData is created on first use and after invalidation. Observers of the
        // previous instance receive nothing further, so callers must observe the returned object
        // again.
        if(_orgs == null || _invalidData) {
            _orgs = new MutableLiveData<>();
            loadOrganizations(context, dataProvider);
            _invalidData = false;
        }
        return _orgs;
    }

    /**
     * Performs loading of all Organization Login instances so that they are in a ready-to-use (fully-loaded) state.
     * @param context Must be non-null.
     */
    public void ensureOrganizationsAreLoaded(@NonNull Context context) {
        if(_orgs == null || _orgs.getValue() == null) {
            return;
        }
        String langCode = LocaleUtil.getLocale().getLanguage();
        for (OrganizationLogin org : _orgs.getValue()) {
            org.ensureFullyLoaded(context, langCode, this);
        }
    }

    /**
     * Does not do any loading; should be called after the main loading has completed (phonebooks
     * already fetched.) Attempts to add a custom server phonebook entry (by retrieving it from the
     * component hosting application instance) to the set of known logins. If the organization
     * could be added (because it didn't exist previously), the updated list of organizations is
     * set on the LiveData object held by this LiveModel, which triggers any Fragments currently
     * observing the LiveData to update their UI.
     * @param context Must be a valid, non-null Context.
     * @param fragment LoginFragment which is calling this method.
     * @return Returns true if custom server org login was added.
     */
    public boolean tryAddCustomServer(@NonNull Context context, @NonNull LoginFragment fragment) {
        if(context == null || fragment == null) {
            return false;
        }
        // While a load is in progress the list will be replaced, so the caller is expected to
        // retry later.
        if(_loadingStatus == LoadingStatus.LOADING) {
            //Orgs still fetching, let caller reattempt later.
            return false;
        }

        List<OrganizationLogin> orgs = new ArrayList<>();

        if(_orgs == null || _orgs.getValue() == null) {
            //No organizations loaded yet: create new LiveData and let the calling fragment observe it.
            _orgs = new MutableLiveData<>();
            // The fragment acts as both LifecycleOwner and Observer, so it receives the list set
            // below.
            _orgs.observe(fragment, fragment);
        } else {
            // This is the same list instance the LiveData holds. It is changed in place and then
            // set again so that observers are notified.
            orgs = _orgs.getValue();
        }
        for(OrganizationLogin orgI : orgs) {
            if(orgI.getOrgId().equals("CUSTOMSERVERORGID")) {
                //User already added Custom server. Don't add it again.
                return false;
            }
        }

        IAuthenticationComponentHostingApplication hostingApplication =
                IAuthenticationComponentHostingApplication.getInstance();
        if(hostingApplication == null) {
            return false;
        }

        IAuthenticationComponentAPI.IPhonebookEntry customServerPhonebook = hostingApplication.getCustomServerPhonebookEntry(context);
        if(customServerPhonebook == null) {
            return false;
        }

        String language = LocaleUtil.getLocale().getLanguage();

        OrganizationLogin customServerOrg = OrganizationLogin.getInstance(context, customServerPhonebook, language, this);
        orgs.add(customServerOrg);

        SharedPreferences webServerPreferences = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
        // Entries in this preference are joined with '^'. Prepending "CUSTOMSERVERORGID^" turns ""
        // into "CUSTOMSERVERORGID^" and "A^B" into "CUSTOMSERVERORGID^A^B". tryRemoveCustomServer
        // strips this exact token, so both must keep the same format.
        String serversFromPrefs = "CUSTOMSERVERORGID^" + webServerPreferences.getString(PREF_WEBSERVERS, "");
        SharedPreferences.Editor editor = webServerPreferences.edit();
        editor.putString(PREF_WEBSERVERS, serversFromPrefs);
        editor.apply();

        // Marked SUCCESS even when the only entry is the custom server.
        _loadingStatus = LoadingStatus.SUCCESS;
        _orgs.setValue(orgs);

        IMyChartRefComponentAPI myChartRefComponentAPI =
                ComponentAPIProvider.getInstance().getComponentAPI(
                        ComponentAPIKey.MyChartRef,
                        IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null) {
            // Signs out after the org list changes.
            myChartRefComponentAPI.signOut();
        }
        return true;
    }

    /**
     * Does not do any loading; should be called after the main loading has completed (phonebooks
     * already fetched.) Attempts to remove the organization with custom server ID, if present.
     * @param context A valid, non-null Context.
     * @return true if custom server could be removed, false otherwise.
     */
    public boolean tryRemoveCustomServer(@NonNull Context context) {
        if(context == null) {
            return false;
        }
        if(_loadingStatus == LoadingStatus.LOADING) {
            return false;
        }

        if(_orgs == null || _orgs.getValue() == null) {
            return false;
        }
        List<OrganizationLogin> orgs = _orgs.getValue();
        OrganizationLogin customServerOrg = null;

        for(OrganizationLogin orgI : orgs) {
            if(orgI.getOrgId().equals("CUSTOMSERVERORGID")) {
                customServerOrg = orgI;
            }
        }

        if(customServerOrg == null) {
            //Custom server isn't in the list.
            return false;
        }

        // If the ID appears more than once, only the last match found above is removed.
        orgs.remove(customServerOrg);

        SharedPreferences webServerPreferences = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
        String serversFromPrefs = webServerPreferences.getString(PREF_WEBSERVERS, "");
        // Removes every occurrence of the token, not just the first.
        serversFromPrefs = serversFromPrefs.replace("CUSTOMSERVERORGID^", "");
        SharedPreferences.Editor editor = webServerPreferences.edit();
        editor.putString(PREF_WEBSERVERS, serversFromPrefs);
        editor.apply();

        // An empty list is reported as FAILURE, which lets tryToReloadOrganizations fetch again.
        if(orgs.size() == 0) {
            _loadingStatus = LoadingStatus.FAILURE;
        } else {
            _loadingStatus = LoadingStatus.SUCCESS;
        }
        _orgs.setValue(orgs);

        IMyChartRefComponentAPI myChartRefComponentAPI =
                ComponentAPIProvider.getInstance().getComponentAPI(
                        ComponentAPIKey.MyChartRef,
                        IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null) {
            myChartRefComponentAPI.signOut();
        }
        return true;
    }

    /**
     * Try to reload the organizations if the previous attempt failed.
     * @param context Must be a valid Context.
     */
    public void tryToReloadOrganizations(Context context) {
        if(_loadingStatus == LoadingStatus.FAILURE) {
            // Unlike getOrganizations, this reuses the current LiveData, so existing observers
            // receive the reloaded list.
            loadOrganizations(context, new DefaultOrganizationLoginProvider());
        }
    }

    /**
     * @param org The org for favoriting purposes.
     */
    public void ensureOrgIsFavorited(Context context, OrganizationLogin org) {
        ensureOrgIsFavorited(context, org.getOrgId());
    }

    @Override
    public void onOrgUpdated(OrganizationLogin org) {
        if(_orgListeners.containsKey(org.getOrgId())) {
            for (WeakReference<OrganizationLoginHelper.IOrganizationUpdateListener> listener : _orgListeners.get(org.getOrgId())) {
                OrganizationLoginHelper.IOrganizationUpdateListener actualListener = listener.get();
                if(actualListener != null) {
                    actualListener.onOrgUpdated(org);
                }
            }
        }
        if(_mainOrgUpdateListener != null) {
            OrganizationLoginHelper.IOrganizationUpdateListener listener = _mainOrgUpdateListener.get();
            if(listener != null) {
                listener.onOrgUpdated(org);
            }
        }
    }

    /**
     * Marks that this login model's organizations are invalid and needs to be re-loaded. Cause loading
     * to be triggered on next load.
     */
    public void invalidateLoginModelOrgs() {
        _invalidData = true;
    }

    /**
     * @param orgId The orgId for which we want the organization.
     * @return An organization corresponding to the OrgId, or null if no orgId can be found.
     */
    public OrganizationLogin getOrganization(String orgId) {
        if(_orgs != null && _orgs.getValue() != null) {
            for(OrganizationLogin org : _orgs.getValue()) {
                if(StringUtils.areEqual(org.getOrgId(), orgId)) {
                    return org;
                }
            }
        }
        return null;
    }

    /**
     * Indicates that we have already triggered the secondary login.
     */
    public void markAutoStartSecondaryLogin() {
        // Once set, deep-link auto-launch is suppressed for every instance of this model.
        s_autoLaunchSecondaryLogin = true;
    }

    /**
     * Called to indicate that the phonebook entries have changed so the org data gets reloaded.
     * @param context A valid Context.
     */
    public void onPhonebookChanged(Context context) {
        // Set before the null check, so the next getOrganizations call reloads even when no
        // Context is given.
        _invalidData = true;
        if(context == null) {
            return;
        }
        // Set the preference to the web servers provided by the application, or to nothing
        // if the application provides none.
        SharedPreferences.Editor editor = context.getSharedPreferences("_sys", Context.MODE_PRIVATE).edit();
        IApplicationComponentAPI applicationAPI =
                ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Stays empty when no application API is registered or it reports no web servers, which
        // clears the stored list.
        String newServerNames = "";
        if (applicationAPI != null && applicationAPI.hasWebServers()) {
            newServerNames = applicationAPI.getWebServers(context);
        }
        editor.putString(PREF_WEBSERVERS, newServerNames);
        editor.apply();

        IMyChartRefComponentAPI myChartRefComponentAPI =
                ComponentAPIProvider.getInstance().getComponentAPI(
                        ComponentAPIKey.MyChartRef,
                        IMyChartRefComponentAPI.class);
        // Signs out after the stored server list changes, as tryAddCustomServer and
        // tryRemoveCustomServer also do.
        if (myChartRefComponentAPI != null) {
            myChartRefComponentAPI.signOut();
        }
    }

    /**
     * Notify all observers that something has changed to notify us on the UI.
     */
    public void notifyOrgChanged() {
        if(_orgs != null) {
            // Setting the same value again makes LiveData redeliver it to active observers without
            // building a new list.
            _orgs.setValue(_orgs.getValue());
        }
    }
}
