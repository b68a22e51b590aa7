/*
 * Represents the logged-in user of a restricted-access session, built from the authentication
 * response and phonebook entry. It keeps the response's session ticket and its own creation time.
 * The ticket feeds the token string, and setToken swaps in a new ticket value. The creation time
 * is the base for the timeout check. Patient-dependent queries go through the patient held by the
 * RestrictedAccessSessionManager singleton. App ID, device ID and locale come from the component
 * API registry and are null when the needed component is not registered.
 */
package com.brivitra.patientengagement.authentication.models;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSessionManager;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.ErrorUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.Date;

/**
 * Implementation of {@link IPEUser} for restricted access.
 */
public class RestrictedAccessUser implements IPEUser {
    AuthenticateResponse _authResponse;
    IAuthenticationComponentAPI.IPhonebookEntry _phonebookEntry;
    SessionTicket _sessionTicket;
    java.util.Date _creationTimestamp;

    public RestrictedAccessUser(AuthenticateResponse authResponse, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry) {
        _authResponse = authResponse;
        _phonebookEntry = phonebookEntry;

        // Stored as the ticket object so that setToken can update it in place and later getToken
        // calls read the current value.
        _sessionTicket = authResponse.getTicket();
        // Taken at construction, not at login on the server; isTimeout measures elapsed time from
        // this moment.
        _creationTimestamp = new java.util.Date();
    }

    @Override
    public String getFullname() {
        // Uses the display name, unlike the patient's getFullname, which prefers the name and
        // legal name.
        return _authResponse.getDisplayName();
    }

    @Override
    public String getNickname() {
        // Null when the session manager holds no patient.
        IPEPerson patient = getPatient();
        return patient != null ? patient.getNickname() : null;
    }

    @Override
    public Bitmap getPhoto(Context context) {
        ErrorUtil.throwIfApiUnavailable();
        return null;
    }

    @Override
    public IPEPatient getPatient() {
        return RestrictedAccessSessionManager.getInstance().getPatient();
    }

    @Override
    public String getIdentifier() {
        return _authResponse.getAccountID();
    }

    @Override
    public void updateNickname(String nickname) {
        ErrorUtil.throwIfApiUnavailable();
    }

    @Override
    public void updatePhoto(Bitmap bitmap) {
        ErrorUtil.throwIfApiUnavailable();
    }

    @Override
    public void updateColorIndex(int colorIndex) {
        ErrorUtil.throwIfApiUnavailable();
    }

    @Override
    public String getToken(TokenType tokenType) {
        // The token type is ignored; every call builds username, ticket value and encryption
        // method joined by colons. For example, username u1, ticket T and method M give "u1:T:M".
        return String.format("%s:%s:%s", _authResponse.getAuthUsername(), _sessionTicket.getValue(), _sessionTicket.getEncryptionMethod().getValue());
    }

    @Override
    public void setToken(String token, TokenType tokenType) {
        if (tokenType == TokenType.MyChart) {
            // Only MyChart tokens update the ticket; other token types are dropped without effect.
            _sessionTicket.updateTicket(token);
        }
    }

    @Override
    public String getAppID() {
        // The lookup returns null when no Application component is registered, and that null is
        // passed through.
        IApplicationComponentAPI appApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        return appApi != null ? appApi.getAppId() : null;
    }

    @Override
    public String getDeviceID() {
        IApplicationComponentAPI appApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        return appApi != null ? appApi.getDeviceId() : null;
    }

    /**
     * @return  the locale tag
     */
    @Override
    public String getLocaleString() {
        IMyChartRefComponentAPI myChartRefApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        return myChartRefApi != null ? myChartRefApi.getDefaultLocaleTag() : null;
    }

    @Override
    public String getUsername() {
        return _authResponse.getAuthUsername();
    }

    /**
     * @return Whether the session is within one minute of the ticket timeout or past it.
     */
    @Override
    public boolean isTimeout() {
        Date timeOut = new Date();
        // The ticket timeout is added to a millisecond timestamp, so it is treated as
        // milliseconds, and one minute is subtracted. For example, a timeout of 1,200,000 created
        // at time T reports timeout once the clock passes T + 1,140,000.
        timeOut.setTime(_creationTimestamp.getTime() + _authResponse.getTicketTimeout() - 60000L);
        Date now = new Date();
        return now.after(timeOut);
    }

    @Override
    public boolean hasSecurityPoint(String securityPoint) {
        // False when there is no session patient; otherwise the patient's enabled-feature check
        // decides.
        return getPatient() != null ? getPatient().hasSecurityPoint(securityPoint) : false;
    }

    /**
     * Checks whether the current patient's access to the proxy subject has been restricted.
     * This flag indicates that the patient may only access their own account.
     *
     * @return True if the patient may only access their own account. False if the patient may access the proxy subject account.
     */
    @Override
    public boolean isRestrictedToProxySubjectAccess() {
        return false;
    }

    /**
     * @param allowFallbackToFullName Whether or not to fallback to the patient's fullname in the event that a nickname is not available.
     */
    @Override
    public String getNickname(Context context, boolean allowFallbackToFullName){
        ErrorUtil.throwIfApiUnavailable();
        return null;
    }

    /**
     * @param allowFallbackToNickname Whether or not to fallback to the patient's nickname in the event that the photo is not available.
     */
    @Override
    public Bitmap getPhoto(Context context, boolean allowFallbackToNickname){
        ErrorUtil.throwIfApiUnavailable();
        return null;

    }

    @Override
    public int getColor(Context context){
        ErrorUtil.throwIfApiUnavailable();
        return 0;
    }

    @Override
    public String getWebServiceUrl(UrlType urlType){
        // Same resolution as the patient: the home URL if non-empty, else the phonebook URL, and
        // only for Interconnect.
        if (urlType == UrlType.Interconnect) {
            if (!StringUtils.isNullOrEmpty(_authResponse.getHomeUrl())) {
                return _authResponse.getHomeUrl();
            } else {
                return _phonebookEntry.getUrl();
            }
        }
        return null;
    }
}
