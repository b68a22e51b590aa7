package com.brivitra.patientengagement.core.mychartweb;

import java.util.HashSet;
import java.util.Set;

/**
 * Names of the cookies that are kept when a MyChart web screen without a shared session closes.
 */
public class CookieAllowListManager {
    private static final CookieAllowListManager instance = new CookieAllowListManager();
    private final Set<String> cookieNames = new HashSet<>();

    public static CookieAllowListManager getInstance() {
        return instance;
    }

    public synchronized void addCookie(String cookieName) {
        cookieNames.add(cookieName);
    }

    public synchronized void removeCookie(String cookieName) {
        cookieNames.remove(cookieName);
    }

    public synchronized void clear() {
        cookieNames.clear();
    }

    public synchronized Set<String> getAllowedCookieNames() {
        return new HashSet<>(cookieNames);
    }
}
