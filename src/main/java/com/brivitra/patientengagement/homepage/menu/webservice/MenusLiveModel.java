/*
 * Fetches the home page menus from the server and publishes them as a map from account ID to that
 * account's menu groups. A subclass supplies the two callbacks. getMenus builds the request from
 * the user context and runs it. On completion it replaces the static menus held by
 * HomePageComponentAPI, then calls onMenuLoadSucceeded. A missing user or a request error ends in
 * onMenuLoadFailed instead, and the stored menus are not touched on that path.
 */
package com.brivitra.patientengagement.homepage.menu.webservice;

import android.content.Context;
import android.net.Uri;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the home page menus of the user's accounts into {@link HomePageComponentAPI#getStaticMenus()}.
 */
public abstract class MenusLiveModel {
    /**
     * Called when there is no user to build a request for, or when the request reports an error;
     * the static menus keep their previous value in both cases.
     */
    public abstract void onMenuLoadFailed();

    /**
     * Called only after setStaticMenus has stored the new map, so an implementation can read the
     * menus right away.
     */
    public abstract void onMenuLoadSucceeded();

    public void getMenus(Context context, UserContext userContext) {
        // Without a user there is no URL, token or device ID to build the request from, so it
        // fails before any request is made.
        if (userContext == null || userContext.getUser() == null) {
            onMenuLoadFailed();
            return;
        }
        String url = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
        // The user's own interconnect URL is used when set; a null or blank one falls back to the
        // app-wide URL from UrlProvider.
        if (StringUtils.isNullOrWhiteSpace(url)) {
            url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
        }
        IWebService<MenusResponse> service = new WebService<>(true);
        // encodedPath and appendEncodedPath take their text as given, without escaping, and
        // appendEncodedPath puts a slash between the base path and the method path.
        service.setUrl(new Uri.Builder().encodedPath(url + "_2019").appendEncodedPath("homepage/getmenus").build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        // The token is sent after a fixed scheme word; locale, device ID and website name travel
        // as custom headers read from the same user context.
        service.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
        service.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
        service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
        service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
        service.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, MenusResponse.class, userContext));
        // An empty map is still stored when the response or its subject list is null, so an empty
        // answer clears earlier menus. Accounts without an ID or group list are skipped, and a
        // repeated account ID keeps the last one seen, since HashMap.put overwrites.
        service.onComplete(response -> {
            Map<String, MenuGroup[]> menus = new HashMap<>();
            if (response != null && response.getSubjects() != null) {
                for (MenusResponse.AccountMenus account : response.getSubjects()) {
                    List<MenuGroup> groups = account.getMenuGroups();
                    if (account.getAccountId() != null && groups != null) {
                        menus.put(account.getAccountId(), groups.toArray(new MenuGroup[0]));
                    }
                }
            }
            HomePageComponentAPI.setStaticMenus(menus);
            onMenuLoadSucceeded();
        });
        service.onError(error -> onMenuLoadFailed());
        service.run();
    }
}
