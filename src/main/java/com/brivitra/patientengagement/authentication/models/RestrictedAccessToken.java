package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * {@link IAuthenticationComponentAPI.IRestrictedAccessToken} implementation that provides information about an existing, pre-authenticated login, which is passed as a token.
 */
public class RestrictedAccessToken implements IAuthenticationComponentAPI.IRestrictedAccessToken {
    private String _token;
    private String _username;
    private String _orgId;
    private IAuthenticationComponentAPI.RestrictedAccessTokenType _tokenType;

    /**
     * Values are stored as given, with no validation; use hasValues to check that they are
     * complete.
     */
    public RestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType, String token, String username, String orgId){
        _tokenType = tokenType;
        _token = token;
        _username = username;
        _orgId = orgId;
    }

    /**
     * @return The ID of the organization the user originally logged in to.
     */
    @Override
    public String getOrgId() {
        return _orgId;
    }

    /**
     * @return The token representing the logged in user.
     */
    public String getToken() {
        return _token;
    }

    /**
     * @return The {@link IAuthenticationComponentAPI.RestrictedAccessTokenType} corresponding to the account to log in as.
     */
    public IAuthenticationComponentAPI.RestrictedAccessTokenType getTokenType() {
        return _tokenType;
    }

    /**
     * @return This username of the user the token represents.
     */
    @Override
    public String getUsername() {
        return _username;
    }

    /**
     * @return Whether the token, username and organization ID are all set
     */
    @Override
    public boolean hasValues(){
        // All three strings must be non-null and non-empty. The token type is not checked, so a
        // null type still passes.
        return (!StringUtils.isNullOrEmpty(_token) && !StringUtils.isNullOrEmpty(_username) && !StringUtils.isNullOrEmpty(_orgId));
    }
}
