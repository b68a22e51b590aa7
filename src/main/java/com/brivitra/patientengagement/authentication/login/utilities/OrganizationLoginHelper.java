/*
 * Fills an OrganizationLogin with its login page data from two independent sources and caches it
 * in shared preferences per organization and language. loadLoginData starts a theme load through
 * the hosting application and a loginInformation request at the same time. Each one, when it
 * finishes, writes its part into the same org object, saves the whole object to the cache and
 * calls the listener, so the listener can be notified twice, in either order. getDataFromCache
 * reads back what was saved. Favorite organizations are kept separately, as one caret-separated
 * string in the _sys preferences.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.models.Banner;
import com.brivitra.patientengagement.authentication.login.models.GetLoginInformationResponse;
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel;
import com.brivitra.patientengagement.authentication.login.models.LoginTheme;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

/**
 * Loads and caches the login page data of organizations, and keeps the user's favorite (preferred) organizations.
 */
public final class OrganizationLoginHelper {
    /**
     * Preferences file holding one JSON entry per organization and language, keyed orgId_language.
     */
    private static final String CACHE_PREFS = "OrganizationLoginCache";

    /**
     * Notified when an organization's login data has been (re)loaded.
     */
    public interface IOrganizationUpdateListener {
        /**
         * Receives the same org instance the caller passed to loadLoginData, after its fields have
         * been updated.
         */
        void onOrgUpdated(OrganizationLogin org);
    }

    private OrganizationLoginHelper() {
    }

    /**
     * Splits the stored string on ^: a^b^ gives [a, b] because trailing empty parts are dropped,
     * and the empty default gives a one-element list holding an empty string. The list is
     * fixed-size.
     */
    private static List<String> getFavoriteOrgIds(Context context) {
        String servers = context.getSharedPreferences("_sys", Context.MODE_PRIVATE).getString(LoginLiveModel.PREF_WEBSERVERS, "");
        return Arrays.asList(servers.split("\\^"));
    }

    /**
     * @return The position of the organization among the favorites, or -1 if it is not a favorite.
     */
    public static int getFavoriteOrder(Context context, OrganizationLogin org) {
        // Example: with a^b^ stored, org b gives 1 and org c gives -1.
        return getFavoriteOrgIds(context).indexOf(org.getOrgId());
    }

    /**
     * Adds the organization to the end of the favorites, if it is not one yet.
     */
    public static void addWebServerToPreferred(Context context, String orgId) {
        // Empty ids are rejected, which also keeps the empty string from the split of an empty
        // value from ever matching; ids already present are skipped, so the list holds no
        // duplicates.
        if (StringUtils.isNullOrEmpty(orgId) || getFavoriteOrgIds(context).contains(orgId)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
        // Re-reads the stored string and appends the id plus a ^, keeping the trailing separator
        // that the split relies on; apply writes asynchronously.
        preferences.edit().putString(LoginLiveModel.PREF_WEBSERVERS, preferences.getString(LoginLiveModel.PREF_WEBSERVERS, "") + orgId + "^").apply();
    }

    /**
     * @return The login data cached for the organization and language, or null if there is none.
     */
    public static OrganizationLogin getDataFromCache(Context context, String orgId, String language) {
        // Key example: org 42 in language en-US is stored under 42_en-US, so each language has its
        // own entry.
        String json = context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).getString(orgId + "_" + language, null);
        if (json == null) {
            return null;
        }
        // A stored value Gson cannot parse counts as a cache miss instead of throwing.
        try {
            return new Gson().fromJson(json, OrganizationLogin.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Overwrites any earlier entry for this org and language with the org's full current state.
     */
    private static void saveDataToCache(Context context, OrganizationLogin org, String language) {
        context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).edit()
                .putString(org.getOrgId() + "_" + language, new Gson().toJson(org)).apply();
    }

    /**
     * Loads the theme (from the hosting application) and the login page information (from the server) of the organization,
     * stores them in it, caches it and notifies the listener after each part.
     */
    public static void loadLoginData(Context context, final OrganizationLogin org, final IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry,
                                     final String language, final IOrganizationUpdateListener listener) {
        // Only the application context is captured by the callbacks below, so they keep no
        // reference to the calling context.
        final Context appContext = context.getApplicationContext();
        IAuthenticationComponentHostingApplication app = IAuthenticationComponentHostingApplication.getInstance();
        IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // If the hosting application or the component API is missing, no theme is loaded and only
        // the login information request below updates the org.
        if (app != null && myChartRef != null) {
            app.loadThemeForServer(phonebookEntry, true, myChartRef.getDefaultLocaleTag(), new IAuthenticationComponentHostingApplication.IThemeListener() {
                @Override
                public void onThemeLoaded(IPETheme theme) {
                    // A null theme still gets a LoginTheme built from it and clears the background
                    // image url.
                    org.setLoginTheme(new LoginTheme(appContext, theme));
                    org.setBackgroundImageUrl(theme == null ? null : theme.getBackgroundImageUrl());
                    onBrandingLoaded(appContext, org, language, listener);
                }

                @Override
                public void onThemeFailed() {
                    // On failure the theme is built from the phonebook entry instead, and branding
                    // still counts as loaded.
                    org.setLoginTheme(new LoginTheme(appContext, phonebookEntry));
                    onBrandingLoaded(appContext, org, language, listener);
                }
            });
        }

        // Runs whether or not a theme load started. Each of the two callbacks saves the whole org,
        // so a saved entry holds both parts only once the other callback has already run.
        LoginWebServiceAPI.getApi().getLoginInformation(phonebookEntry, language)
                .onComplete(response -> {
                    // When the response is null, the org is left untouched but is still saved and
                    // the listener still notified.
                    applyLoginInformation(org, response);
                    saveDataToCache(appContext, org, language);
                    notifyUpdated(org, listener);
                })
                .onError(error -> { /* keep the cached data, if any */ })
                .run();
    }

    private static void onBrandingLoaded(Context context, OrganizationLogin org, String language, IOrganizationUpdateListener listener) {
        // Set even after a failed theme load, since a fallback theme was put in place.
        org.setHasBrandingData(true);
        saveDataToCache(context, org, language);
        notifyUpdated(org, listener);
    }

    private static void notifyUpdated(OrganizationLogin org, IOrganizationUpdateListener listener) {
        if (listener != null) {
            listener.onOrgUpdated(org);
        }
    }

    private static void applyLoginInformation(OrganizationLogin org, GetLoginInformationResponse response) {
        if (response == null) {
            return;
        }
        // Called before the add methods below, so they build on a cleared org rather than adding
        // to data from an earlier load.
        org.clearOutAllInfo();
        Banner banner = response.getInfoBanner();
        if (banner != null) {
            org.setBannerType(banner.getBannerType());
            org.setInfoBannerShortText(banner.getShortText());
            org.setInfoBannerLongText(banner.getLongText(), false);
            org.setInfoBannerFeature(banner.getFeature());
        }
        if (response.getFeatures() != null) {
            for (LoginFeature feature : response.getFeatures()) {
                org.addLoginFeature(feature);
            }
        }
        if (response.getSupportFeatures() != null) {
            for (LoginFeature feature : response.getSupportFeatures()) {
                org.addSupportFeature(feature);
            }
        }
        if (response.getMethods() != null) {
            for (LoginMethod method : response.getMethods()) {
                org.addLoginMethod(method);
            }
        }
        // Set even when the response had no banner, features or methods, because an empty response
        // is still an answer.
        org.setHasConfigData(true);
    }
}
