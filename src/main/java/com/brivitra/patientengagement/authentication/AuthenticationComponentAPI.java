/*
 * Implements the authentication component's API on top of requests built by WebServiceFactory, the
 * static RestrictedAccessTokenStore and the RestrictedAccessSessionManager singleton. The
 * two-factor methods build fragments or intents only when the interface-typed info is the internal
 * TwoFactorInformation class. The restricted-access methods keep three things in step: the token
 * on the device, its copy on the server and the cached session. For example, recreating a token
 * first deletes the old one locally and on the server, and only then chains into
 * createRestrictedAccessToken. Asynchronous results reach callers through listener callbacks, and
 * the only instance state is the favorited org list.
 */
package com.brivitra.patientengagement.authentication;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.activities.TwoFactorAuthenticationActivity;
import com.brivitra.patientengagement.authentication.activities.TwoFactorEnrollmentActivity;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorOnboardingFragment;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorOptInFragment;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.LoginWebServiceAPI;
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.authentication.models.GetRestrictedAccessTokenResponse;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessPatientContext;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessToken;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSessionManager;
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessTokenStore;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationComponentAPI implements IAuthenticationComponentAPI {

    /**
     * Written only by setFavoritedOrgs and read only by getFavoritedOrgs; it is null until set.
     * The caller's list reference is stored as given, so the caller's later edits to that list
     * show through.
     */
    private List<IPhonebookEntry> _favoriteOrgs;

    @Override
    public void loadTwoFactorInformation(UserContext userContext,
                                         OnWebServiceCompleteListener<ITwoFactorInformation> successListener,
                                         OnWebServiceErrorListener errorListener) {
        // Both listeners are registered before run() starts the request; the caller receives the
        // outcome only through them.
        IWebService webService = WebServiceFactory.getInstance().loadTwoFactorInformation(userContext, false);
        webService.onComplete(successListener);
        webService.onError(errorListener);
        webService.run();
    }

    @Override
    public Fragment getFragmentForTwoFactorOnboarding(UserContext userContext,
                                                      ITwoFactorInformation twoFactorInformation) {
        // Any other ITwoFactorInformation implementation is passed on as null rather than
        // rejected, so an onboarding fragment is always returned, with the OPT_IN workflow.
        TwoFactorInformation twoFactorInformationInternal = null;
        if (twoFactorInformation instanceof TwoFactorInformation) {
            twoFactorInformationInternal = (TwoFactorInformation) twoFactorInformation;
        }
        return TwoFactorOnboardingFragment.newInstance(userContext, TwoFactorWorkflow.OPT_IN, twoFactorInformationInternal);
    }

    @Override
    public Fragment getFragmentForTwoFactorOptIn(UserContext userContext,
                                                 ITwoFactorInformation twoFactorInformation) {
        Fragment fragment = null;
        // Unlike onboarding, this returns null for info of another class. The workflow is the
        // opposite of the current state; for example, an opted-in user gets OPT_OUT.
        if (twoFactorInformation instanceof TwoFactorInformation) {
            TwoFactorWorkflow twoFactorWorkflow = twoFactorInformation.isOptedIn() ? TwoFactorWorkflow.OPT_OUT : TwoFactorWorkflow.OPT_IN;
            fragment = TwoFactorOptInFragment.newInstance(userContext, (TwoFactorInformation) twoFactorInformation, twoFactorWorkflow);
        }
        return fragment;
    }

    @Override
    public Intent getIntentForTwoFactorEnrollment(Context context,
                                                  UserContext userContext,
                                                  ITwoFactorInformation twoFactorInformation) {
        Intent intent = null;
        // Returns null for info that is not the internal class, so callers must check before
        // starting the activity.
        if (twoFactorInformation instanceof TwoFactorInformation) {
            intent = TwoFactorEnrollmentActivity.createIntent(context, userContext, (TwoFactorInformation) twoFactorInformation);
        }
        return intent;
    }

    @Override
    public Intent getIntentForTwoFactorAuthentication(Context context,
                                                      UserContext userContext,
                                                      ITwoFactorInformation twoFactorInformation) {
        Intent intent = null;
        // Same rule as enrollment: only the internal class yields an intent, otherwise null.
        if (twoFactorInformation instanceof TwoFactorInformation) {
            intent = TwoFactorAuthenticationActivity.createIntent(context, userContext, (TwoFactorInformation) twoFactorInformation);
        }
        return intent;
    }

    @Override
    public boolean supportsTwoFactorOptIn(UserContext userContext) {
        // Expects a non-null context that has an organization, because both are dereferenced
        // without a check.
        return userContext.getOrganization().isFeatureAvailable(SupportedFeature.TWO_FACTOR_OPT_IN);
    }

    @Override
    public boolean hasRestrictedAccessToken(RestrictedAccessTokenType tokenType, String organizationId) {
        // removeRestrictedAccessTokenFromDevice calls this with null as the organization id.
        return RestrictedAccessTokenStore.hasToken(tokenType, organizationId);
    }

    @Override
    public void createRestrictedAccessToken(final Context context, UserContext currentContext,
                                            final RestrictedAccessTokenType tokenType, final String deviceToken,
                                            final ICreateRestrictedAccessTokenListener listener) {
        // The application API supplies the device id and device name sent with the request. If it,
        // the context or the organization is missing, the listener fails with a null message and
        // no request is made.
        final IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        if (context == null || applicationAPI == null || currentContext == null || currentContext.getOrganization() == null) {
            listener.onFailure(null);
            return;
        }

        // Captured before the request, so the token is saved under the organization that was
        // current when the request was made.
        final String orgId = currentContext.getOrganization().getIdentifier();
        IWebService service = WebServiceFactory.getInstance().getRestrictedAccessToken(currentContext, applicationAPI.getDeviceId(), tokenType.getValue(), applicationAPI.getDeviceName());
        service.onComplete((OnWebServiceCompleteListener<GetRestrictedAccessTokenResponse>) webServiceResult -> {
            // A response missing either the token or the user id counts as failure; the user id is
            // checked but not stored.
            if (webServiceResult == null || webServiceResult.getToken() == null || webServiceResult.getUserId() == null) {
                listener.onFailure(null);
                return;
            }

            // The token is saved only if this second component API is registered; otherwise the
            // token the server issued is dropped and failure is reported.
            IMyChartRefComponentAPI myChartRefAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (myChartRefAPI == null) {
                listener.onFailure(null);
                return;
            }
            // Stores the server token with the caller's device token and the captured org id;
            // onSuccess fires only after the save.
            RestrictedAccessTokenStore.saveToken(context, tokenType, webServiceResult.getToken(), deviceToken, orgId);
            listener.onSuccess();
        });
        // Server errors pass the exception message to the listener, while the local checks above
        // pass null.
        service.onError((WebServiceFailedException errorResult) -> listener.onFailure(errorResult.getMessage()));
        service.run();
    }

    @Override
    public void recreateRestrictedAccessTokenIfNeeded(final Context context, final UserContext currentContext,
                                                      final RestrictedAccessTokenType tokenType, final String deviceToken,
                                                      final ICreateRestrictedAccessTokenListener listener) {
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Missing pieces count as nothing to do and report success, whereas
        // createRestrictedAccessToken reports the same gaps as failure.
        if (applicationAPI == null || currentContext == null) {
            listener.onSuccess();
            return;
        }
        // Looked up by token type only, with no organization check.
        RestrictedAccessToken token = RestrictedAccessTokenStore.getToken(tokenType);
        // If there was no token before, then there is nothing we need to do in order to recreate the token
        if (token == null || StringUtils.isNullOrEmpty(token.getToken())) {
            listener.onSuccess();
            return;
        }

        // The old token is removed locally and the session cleared before the server delete runs.
        // If the delete then fails, the device is left with no token and the listener gets
        // onFailure.
        List<String> tokensToRemove = new ArrayList<>();
        tokensToRemove.add(token.getToken());
        RestrictedAccessTokenStore.removeToken(tokenType);
        RestrictedAccessSessionManager.getInstance().clearSession();

        IWebService deleteService = WebServiceFactory.getInstance().deleteRestrictedAccessTokens(currentContext, applicationAPI.getInstallationId(), tokensToRemove, tokenType.getValue());
        // Creation starts only after the server confirms the delete and reuses the same listener,
        // so on that path the caller's result comes from the create step.
        deleteService.onComplete(webServiceResult -> createRestrictedAccessToken(context, currentContext, tokenType, deviceToken, listener));
        deleteService.onError((WebServiceFailedException errorResult) -> listener.onFailure(errorResult.getMessage()));
        deleteService.run();
    }

    @Override
    public void loginWithRestrictedAccessToken(final Context context, final RestrictedAccessTokenType tokenType,
                                               final IPhonebookEntry endpoint, IPETheme theme,
                                               final IRestrictedAccessTokenLoginListener listener) {
        RestrictedAccessToken token = RestrictedAccessTokenStore.getToken(tokenType);
        // Fails with a null message when no complete token is stored or when it belongs to a
        // different organization than the endpoint. For example, a token saved for org A is never
        // used to log in to org B.
        if (token == null || !token.hasValues() || !StringUtils.areEqual(token.getOrgId(), endpoint.getOrgId())) {
            listener.onLoginFailed(null);
            return;
        }

        // The caller's theme is set at once; loadThemeAsync may replace it later, when the
        // endpoint's own theme finishes loading.
        RestrictedAccessSessionManager.getInstance().setTheme(theme);
        loadThemeAsync(endpoint);

        // This check comes after the theme setup, so a reused cached session still gets its theme
        // refreshed.
        RestrictedAccessPatientContext context1 = RestrictedAccessSessionManager.getInstance().getPatientContext();
        if (context1 != null && context1.getUser() != null && !context1.getUser().isTimeout()) {
            // Cached Context and user time out hasn't expired. Use the cached values.
            listener.onLoginSucceeded(context1);
            return;
        }

        // Logs in with the stored username and token as a DEVICE_TOKEN credential; the final false
        // is passed to LoginRequest unchanged.
        IAuthenticationComponentAPI.LoginRequest loginRequest = new IAuthenticationComponentAPI.LoginRequest(endpoint, token.getUsername(),
                token.getToken(), LoginRequest.AuthType.DEVICE_TOKEN, false);
        OnWebServiceCompleteListener<AuthenticateResponse> successListener = webServiceResult -> {
            // Maps the response status to a result code. Only SUCCESS builds a patient context,
            // which the session manager creates from the response and the endpoint.
            LoginHelper.LoginResultCode resultCode = LoginHelper.LoginResultCode.getCodeForStatus(webServiceResult.getStatus());
            switch (resultCode) {
                case SUCCESS:
                    listener.onLoginSucceeded(RestrictedAccessSessionManager.getInstance().createPatientContext(webServiceResult, endpoint));
                    break;
                case PASSWORD_EXPIRED:
                    listener.onLoginFailed(context.getString(R.string.wp_rat_covid_login_error_secondary_login_password_expired));
                    break;
                // An invalid token, a changed password and the account-state codes below each
                // delete the stored token, so later calls fail early at the token check.
                // PASSWORD_EXPIRED and unlisted codes keep the token.
                case SECONDARY_LOGIN_INVALID_AUTH_TOKEN:
                    RestrictedAccessTokenStore.removeToken(tokenType);
                    listener.onLoginFailed(context.getString(R.string.wp_rat_covid_login_error_secondary_login));
                    break;
                case SECONDARY_LOGIN_PASSWORD_CHANGED:
                    RestrictedAccessTokenStore.removeToken(tokenType);
                    listener.onLoginFailed(context.getString(R.string.wp_rat_covid_login_error_secondary_login_password_changed));
                    break;
                case USERNAME_PASSWORD_FAILED:
                case LOGIN_INACTIVE:
                case LOGIN_DELETED:
                case LOGIN_EXPIRED:
                case PROXY_ONLY:
                case MAX_ATTEMPTS_EXCEEDED:
                case MAX_PASSWORD_EXCEEDED_CAN_RESET:
                case MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET:
                    RestrictedAccessTokenStore.removeToken(tokenType);
                    listener.onLoginFailed(context.getString(R.string.wp_rat_covid_login_error_account_inactive));
                    break;
                default:
                    listener.onLoginFailed(context.getString(R.string.wp_rat_covid_login_error_general));
                    break;
            }
        };
        // Transport or server errors give a generic message and leave the stored token in place.
        OnWebServiceErrorListener errorListener = (WebServiceFailedException errorResult) -> listener.onLoginFailed(context.getString(R.string.wp_generic_failed_servererror));
        LoginWebServiceAPI.getApi().performLogin(loginRequest, successListener, errorListener).run();
    }

    /**
     * Asks the hosting application to load the endpoint's theme and, on success, replaces the
     * session theme. If either component is missing, or the load fails, the theme set by the
     * caller stays.
     */
    private void loadThemeAsync(final IPhonebookEntry endpoint) {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IAuthenticationComponentHostingApplication app = IAuthenticationComponentHostingApplication.getInstance();

        if (myChartRefComponentAPI == null || app == null) {
            return;
        }

        IAuthenticationComponentHostingApplication.IThemeListener themeListener = new IAuthenticationComponentHostingApplication.IThemeListener() {
            @Override
            public void onThemeLoaded(IPETheme theme) {
                RestrictedAccessSessionManager.getInstance().setTheme(theme);
            }

            @Override
            public void onThemeFailed() {
            }
        };
        // The endpoint counts as a favorite whenever it carries favorite info.
        app.loadThemeForServer(endpoint, !(endpoint.getFavoriteInfo() == null), myChartRefComponentAPI.getDefaultLocaleTag(), themeListener);
    }

    @Override
    public IRestrictedAccessToken getRestrictedAccessToken(RestrictedAccessTokenType tokenType) {
        return RestrictedAccessTokenStore.getToken(tokenType);
    }

    @Override
    public void removeRestrictedAccessTokenFromDeviceAndServer(RestrictedAccessTokenType tokenType, UserContext currentContext) {
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Does nothing without the application API, the user context or a stored non-empty token.
        if (applicationAPI == null || currentContext == null) {
            return;
        }

        RestrictedAccessToken token = RestrictedAccessTokenStore.getToken(tokenType);
        // If there was no token before, then there is nothing we need to remove
        if (token == null || StringUtils.isNullOrEmpty(token.getToken())) {
            return;
        }

        List<String> tokensToRemove = new ArrayList<>();
        tokensToRemove.add(token.getToken());

        // No need to listen for completion
        WebServiceFactory.getInstance().deleteRestrictedAccessTokens(currentContext, applicationAPI.getInstallationId(), tokensToRemove, tokenType.getValue()).run();

        // The delete request above runs with no listeners, so the local token and the session are
        // removed at once, whatever the server result.
        removeRestrictedAccessTokenFromDevice(tokenType);
    }

    @Override
    public void removeRestrictedAccessTokenFromDevice(RestrictedAccessTokenType tokenType) {
        // Checks with a null organization id; when the check reports no token, the session is left
        // untouched as well.
        if (!hasRestrictedAccessToken(tokenType, null)) {
            return;
        }
        RestrictedAccessTokenStore.removeToken(tokenType);
        RestrictedAccessSessionManager.getInstance().clearSession();
    }

    @Override
    public void clearCurrentRestrictedAccessSession() {
        RestrictedAccessSessionManager.getInstance().clearSession();
    }

    @Override
    public boolean hasCurrentRestrictedAccessSession() {
        // True exactly when the session manager holds a patient context.
        return RestrictedAccessSessionManager.getInstance().getPatientContext() != null;
    }

    @Override
    public IPEOrganization getCurrentRestrictedAccessOrganization() {
        return RestrictedAccessSessionManager.getInstance().getOrganization();
    }

    @Override
    public List<IPhonebookEntry> getFavoritedOrgs() {
        // Returns the stored list reference, or null if it was never set.
        return _favoriteOrgs;
    }

    @Override
    public void setFavoritedOrgs(List<IPhonebookEntry> favoritedOrgs) {
        _favoriteOrgs = favoritedOrgs;
    }

    @Override
    public String getSamlToken() {
        return SamlSessionManager.getSamlToken();
    }
}
