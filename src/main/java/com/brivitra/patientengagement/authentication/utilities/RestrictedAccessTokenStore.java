/*
 * Persists restricted access tokens in a private shared preferences file, as three string entries
 * per token type keyed by the enum name plus a suffix. saveToken writes them, getToken rebuilds a
 * RestrictedAccessToken from them, hasToken tests that token, and removeToken deletes all three
 * entries. Preferences come from getPreferences, which falls back to the application context of
 * the MyChartRef component when no Context is given. If no context is found, writes are skipped
 * and reads report no token.
 */
package com.brivitra.patientengagement.authentication.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivitra.patientengagement.authentication.models.RestrictedAccessToken;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.RestrictedAccessTokenType;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Keeps the restricted access tokens on the device, one per token type, in the app's shared preferences.
 */
public final class RestrictedAccessTokenStore {
    private static final String PREFS_NAME = "RestrictedAccessTokenStore";
    /**
     * For example, PreloginCovidStatus is stored under PreloginCovidStatus_token,
     * PreloginCovidStatus_username and PreloginCovidStatus_orgId.
     */
    private static final String KEY_TOKEN = "_token";
    private static final String KEY_USERNAME = "_username";
    private static final String KEY_ORG_ID = "_orgId";

    private RestrictedAccessTokenStore() {
    }

    private static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            // getComponentAPI returns null when nothing of this type is registered under the key,
            // so this path can still end with no preferences.
            IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            context = myChartRef == null ? null : myChartRef.getAppContext();
        }
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveToken(Context context, RestrictedAccessTokenType tokenType, String token, String username, String orgId) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getToken sees the new values; a null token is stored as a removed entry, and
        // getToken then returns null.
        preferences.edit()
                .putString(tokenType.name() + KEY_TOKEN, token)
                .putString(tokenType.name() + KEY_USERNAME, username)
                .putString(tokenType.name() + KEY_ORG_ID, orgId)
                .apply();
    }

    /**
     * @return The stored token of the type, or null if there is none.
     */
    public static RestrictedAccessToken getToken(RestrictedAccessTokenType tokenType) {
        SharedPreferences preferences = getPreferences(null);
        if (preferences == null || !preferences.contains(tokenType.name() + KEY_TOKEN)) {
            return null;
        }
        return new RestrictedAccessToken(tokenType, preferences.getString(tokenType.name() + KEY_TOKEN, null),
                preferences.getString(tokenType.name() + KEY_USERNAME, null), preferences.getString(tokenType.name() + KEY_ORG_ID, null));
    }

    /**
     * @param orgId The organization the token must belong to, or null for any organization
     */
    public static boolean hasToken(RestrictedAccessTokenType tokenType, String orgId) {
        RestrictedAccessToken token = getToken(tokenType);
        // With a null orgId any stored token that has values passes; otherwise the stored org id
        // must match, so a token saved for org A reports false when asked for org B.
        return token != null && token.hasValues() && (orgId == null || StringUtils.areEqual(orgId, token.getOrgId()));
    }

    public static void removeToken(RestrictedAccessTokenType tokenType) {
        SharedPreferences preferences = getPreferences(null);
        if (preferences != null) {
            preferences.edit().remove(tokenType.name() + KEY_TOKEN).remove(tokenType.name() + KEY_USERNAME)
                    .remove(tokenType.name() + KEY_ORG_ID).apply();
        }
    }
}
