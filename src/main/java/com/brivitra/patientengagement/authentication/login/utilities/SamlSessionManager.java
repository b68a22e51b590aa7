package com.brivitra.patientengagement.authentication.login.utilities;

/**
 * Keeps the SAML token handed out by the last login, for the web features that need it.
 */
public final class SamlSessionManager {
    private static String s_samlToken;

    private SamlSessionManager() {
    }

    public static String getSamlToken() {
        return s_samlToken;
    }

    public static void setSamlToken(String samlToken) {
        s_samlToken = samlToken;
    }
}
