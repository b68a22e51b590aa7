/*
 * Carries the values of one authentication call and copies them onto a WebService as named
 * parameters. Subclasses decide only the parameter name under which the token is sent, through
 * getTokenTag, so the same fields serve each kind of login. A caller builds the request, then
 * calls addParameters on the service that will send it.
 */
package com.brivitra.patientengagement.authentication.login.models;

import com.brivitra.patientengagement.core.webservice.WebService;

public abstract class AuthenticateRequest {

    private final String _username;
    private final String _token;
    private final String _deviceId;
    private final String _appId;
    private final String _websiteName;
    private final int _screenWidth;
    private final int _screenHeight;
    private final boolean _usernameEncrypted;

    public AuthenticateRequest(String username, String token, String deviceId, String appId, String websiteName,
                               int screenWidth, int screenHeight, boolean usernameEncrypted) {
        _username = username;
        _token = token;
        _deviceId = deviceId;
        _appId = appId;
        _websiteName = websiteName;
        _screenWidth = screenWidth;
        _screenHeight = screenHeight;
        _usernameEncrypted = usernameEncrypted;
    }

    /**
     * Adds eight parameters. The token is the only one whose name is not fixed here; it is asked
     * of the subclass on each call. UsernameEncrypted is sent next to Username so the receiver
     * knows how to read it.
     */
    public void addParameters(WebService<AuthenticateResponse> webService) {
        webService.addParameter("Username", _username);
        webService.addParameter(getTokenTag(), _token);
        webService.addParameter("DeviceID", _deviceId);
        webService.addParameter("AppID", _appId);
        webService.addParameter("WebsiteName", _websiteName);
        webService.addParameter("ScreenWidth", _screenWidth);
        webService.addParameter("ScreenHeight", _screenHeight);
        webService.addParameter("UsernameEncrypted", _usernameEncrypted);
    }

    public abstract String getTokenTag();
}
