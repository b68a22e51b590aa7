package epic.mychart.android.library.webapp;

import android.content.Context;
import android.webkit.CookieManager;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;

import java.util.Set;

/**
 * Keeps the web view's MyChart session (its cookies) tied to one patient context: the session type is the
 * index of the patient the session was opened for (-1: the user).
 */
public final class WebAppHelper {
    private static final int NO_SESSION = Integer.MIN_VALUE;

    private static int activeSessionType = NO_SESSION;

    private WebAppHelper() {
    }

    /** Readies the cookie store for a web view opened for the session type. */
    public static void initialize(Context context, int sessionType) {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /** True when the shared web session of the logged-in user can be used. */
    public static boolean isSessionEnabled() {
        return WebSessionManager.hasActiveUser();
    }

    public static int getActiveSessionType() {
        return activeSessionType;
    }

    static void setActiveSessionType(int sessionType) {
        activeSessionType = sessionType;
    }

    /** Ends the session of the web view closed on url, keeping the allow-listed cookies. */
    public static void clearSession(Context context, int sessionType, String url) {
        clearCookies(url);
        if (activeSessionType == sessionType) {
            activeSessionType = NO_SESSION;
        }
    }

    /** Drops the web session when the patient context switches to sessionType. */
    public static void reset(Context context, int sessionType) {
        if (activeSessionType != sessionType) {
            clearCookies(null);
            activeSessionType = NO_SESSION;
        }
    }

    public static void resetForProxySubject(Context context, int sessionType) {
        reset(context, sessionType);
    }

    /** Drops any web session left from an earlier login. */
    public static void resetForUser(Context context, int sessionType) {
        clearCookies(null);
        activeSessionType = NO_SESSION;
    }

    /** Clears the cookies of url except the allow-listed ones; every cookie when url is null. */
    private static void clearCookies(String url) {
        CookieManager manager = CookieManager.getInstance();
        Set<String> keep = WebAppUtil.getAllCookiesFromAllowList();
        if (url == null) {
            manager.removeAllCookies(null);
        } else {
            String cookies = manager.getCookie(url);
            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    String name = cookie.split("=", 2)[0].trim();
                    if (!keep.contains(name)) {
                        manager.setCookie(url, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
                    }
                }
            }
        }
        manager.flush();
    }
}
