/*
 * Converts login outcome codes from LoginHelper.LoginResultCode into a public enum and gives each
 * outcome its user-facing error text. Each constant stores an int code, and getLoginResult finds a
 * constant by comparing that code with the helper code's getValue(). When nothing matches, it
 * falls back to UNKNOWN. Each constant's getErrorMessage hands off to the helper constant of the
 * same name and passes in the organization that getSelfSubmittedOrg builds from the branded server
 * for the given context. getErrorTitle returns null except in APP_VERSION_TOO_LOW and
 * NETWORK_NOT_AVAILABLE, which also ask the helper for a title.
 */
package epic.mychart.android.library.api.enums;

import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;

import epic.mychart.android.library.prelogin.WebServer;

/**
 * Enumeration of values that WPAPI can return for a login result.
 * Use getErrorMessage(Context) to get the error message of the login result.
 * Use getErrorTitle(Context) to get the title of the error.
 */
public enum WPAPILoginResult {
    /**
     * UNKNOWN carries -1 and is also the fallback in getLoginResult, so a helper code whose value
     * is -1 and a code that matches no constant both come out as UNKNOWN.
     */
    UNKNOWN(-1) {
        @Override
        public String getErrorMessage(Context context) {
            return LoginHelper.LoginResultCode.UNKNOWN.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    /**
     * The int passed to each constant is what getLoginResult compares against the helper's
     * getValue(), so a code changed here changes which helper results map to this constant.
     */
    SUCCESS(1) {
        @Override
        public String getErrorMessage(Context context) {
            return LoginHelper.LoginResultCode.SUCCESS.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    EXPIRED_TEST_LIBRARY(2) {
        @Override
        public String getErrorMessage(Context context) {
            return LoginHelper.LoginResultCode.EXPIRED_TEST_LIBRARY.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    /**
     * The final modifier on this Context parameter has no effect on behavior; these bodies work
     * the same way as the earlier constants without it.
     */
    WEBSERVICE_ERROR(3) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.WEBSERVICE_ERROR.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    GENERIC_ERROR(4) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.GENERIC_ERROR.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    MAX_ATTEMPTS_EXCEEDED(5) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.MAX_ATTEMPTS_EXCEEDED.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    MAX_PASSWORD_RESET_TRIES_REACHED(6) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.MAX_PASSWORD_RESET_TRIES_REACHED.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    READ_ONLY_SERVER(7) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.READ_ONLY_SERVER.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    PASSWORD_EXPIRED(8) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.PASSWORD_EXPIRED.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    /**
     * Matching is by exact int equality, so a helper value with no constant, such as 9, does not
     * map to a neighbour and becomes UNKNOWN instead.
     */
    TERMS_AND_CONDITION_FAILED(10) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.TERMS_AND_CONDITION_FAILED.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    TWO_FACTOR_FAILED(11) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.TWO_FACTOR_FAILED.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    PASSWORD_EXPIRED_FAILED(12) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.PASSWORD_EXPIRED_FAILED.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    USERNAME_PASSWORD_FAILED(13) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.USERNAME_PASSWORD_FAILED.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    LOGIN_INACTIVE(14) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.LOGIN_INACTIVE.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    LOGIN_DELETED(15) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.LOGIN_DELETED.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    LOGIN_EXPIRED(16) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.LOGIN_EXPIRED.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    LOGIN_SERVER_ERROR(17) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.LOGIN_SERVER_ERROR.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    PROXY_ONLY(18) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.PROXY_ONLY.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    /**
     * This constant overrides getErrorTitle as well as getErrorMessage, so callers get a title
     * from the helper here instead of the default null.
     */
    APP_VERSION_TOO_LOW(19) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.APP_VERSION_TOO_LOW.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
        
        @Override
        public String getErrorTitle(Context context) {
            return LoginHelper.LoginResultCode.APP_VERSION_TOO_LOW.getErrorTitle(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    SECONDARY_LOGIN_INVALID_AUTH_TOKEN(20) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    SECONDARY_LOGIN_PASSWORD_CHANGED(21) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    MAX_PASSWORD_EXCEEDED_CAN_RESET(22) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_RESET.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET(23) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    /**
     * Like APP_VERSION_TOO_LOW, this constant supplies a non-null title through the helper, paired
     * with its message.
     */
    NETWORK_NOT_AVAILABLE(24) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.NETWORK_NOT_AVAILABLE.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
        
        @Override
        public String getErrorTitle(Context context) {
            return LoginHelper.LoginResultCode.NETWORK_NOT_AVAILABLE.getErrorTitle(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    USER_CANCELED(25) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.USER_CANCELED.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    /**
     * Codes here jump to 7007 and then to 10000 through 10004, which doesn't matter because lookup
     * never uses position or range, only equality; each code should stay unique, since a duplicate
     * would resolve to whichever constant is declared first.
     */
    MUST_USE_PASSWORD(7007) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.MUST_USE_PASSWORD.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    SECONDARY_LOGIN_INCORRECT_PASSCODE(10000) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED(10001) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED(10002) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    TERMS_AND_CONDITION_LOAD_FAILED(10003) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.TERMS_AND_CONDITION_LOAD_FAILED.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    },
    TERMS_AND_CONDITION_DECLINED(10004) {
        @Override
        public String getErrorMessage(final Context context) {
            return LoginHelper.LoginResultCode.TERMS_AND_CONDITION_DECLINED.getErrorMessage(context, WPAPILoginResult.getSelfSubmittedOrg(context));
        }
    };

    /**
     * Scans values() in declaration order and returns the first constant whose _value equals
     * loginResult.getValue(), otherwise UNKNOWN. For example, a helper code with value 24 gives
     * NETWORK_NOT_AVAILABLE. A null loginResult throws NullPointerException at the first
     * getValue() call, because the loop always runs at least once.
     */
    public static WPAPILoginResult getLoginResult(LoginHelper.LoginResultCode loginResult) {
        for(WPAPILoginResult result : WPAPILoginResult.values()) {
            // The comparison uses the int code, not the constant name, so a helper constant named
            // the same but carrying a different value would map to a different constant here.
            if(result._value == loginResult.getValue()) {
                return result;
            }
        }
        return UNKNOWN;
    }

    /**
     * Abstract, so every constant must supply its own body; there is no shared default message.
     */
    public abstract String getErrorMessage(Context context);

    /**
     * Get the login error title based on the error type.
     * @param context The context for getting the login error title.
     */
    public String getErrorTitle(Context context) {
        // Default for every constant that does not override this method, so callers must be ready
        // for a null title and fall back to showing only the message.
        return null;
    }

    /**
     * Enum constructors run once per constant when the class loads, so _value is fixed for the
     * life of the process.
     */
    private WPAPILoginResult(int value) {
        _value = value;
    }

    /**
     * Read only by getLoginResult during matching; the enum has no getter for it, so outside code
     * cannot see the numeric code directly.
     */
    private final int _value;

    /**
     * Runs anew on every getErrorMessage or getErrorTitle call, so the organization passed to the
     * helper reflects the branded server for the given context at that moment; nothing here caches
     * it.
     */
    private static OrganizationLogin getSelfSubmittedOrg(Context context) {
        return OrganizationLogin.getSelfSubmittedInstance(WebServer.createBrandedServer(context));
    }
}
