/*
 * Gathers static helpers around Session, IdleTimer and MyChartManager. Login state comes from
 * whether the Session has a user. Authentication also requires that the idle timer has not timed
 * out. logout clears the session state in a fixed order, finishes the activity, and may restart at
 * the idle-timeout screen. The remaining methods are separate helpers for launching intents,
 * window flags, auditing through one shared AuditLog, bitmaps, temp files, and Base64 and hex
 * conversion. Several of them forward to another method that does the same thing.
 */
package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuditLog;
import epic.mychart.android.library.general.AuditLogItem;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.timer.IdleTimer;

/**
 * Activity-level helpers: login state, logout, launching, auditing and small conversions.
 */
public final class ActivityUtil {
    /**
     * One static log is shared by every caller in the process.
     */
    private static final AuditLog auditLog = new AuditLog();
    /**
     * Gives the hex digit for each 4-bit value from 0 to 15, indexed by encodeToString.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ActivityUtil() {
    }

    public static boolean isLoggedIn() {
        return Session.getUser() != null;
    }

    public static boolean isAuthenticated() {
        return isLoggedIn() && !IdleTimer.isTimedOut();
    }

    /**
     * SAML logout counts as complete as soon as the Session has no user.
     */
    public static boolean isSamlLogoutComplete() {
        return !isLoggedIn();
    }

    /** Ends the session and returns to the login screen. */
    public static void logout(Context context, boolean timedOut, boolean finishOnly) {
        // A null context does nothing at all, and the session is not cleared.
        if (context == null) {
            return;
        }
        // This is read before the clearing, because clearUser makes isLoggedIn false and the
        // restart decision below needs the earlier state.
        boolean wasLoggedIn = isLoggedIn();
        HomePageMenuAuditEventUtils.INSTANCE.flushMenuAuditLogs(); // the home menu's batched audit events, while the session lasts
        IdleTimer.stop();
        Session.clearUser();
        Session.clearValues();
        // A context that is not an Activity is not finished, but the session has still been
        // cleared.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        // There is no restart when nobody was logged in or when the caller asks only to close. For
        // example, finishOnly true clears the session and finishes without opening the timeout
        // screen.
        if (!wasLoggedIn || finishOnly) {
            return;
        }
        Intent intent = new Intent(context, MyChartManager.getIdleTimeoutActivityClassInternal());
        // NEW_TASK lets a context that is not an Activity start the screen. With CLEAR_TASK it
        // replaces the existing back stack, so Back cannot return to screens from the ended
        // session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void logoutUser(Context context, boolean timedOut, boolean finishOnly) {
        logout(context, timedOut, finishOnly);
    }

    /** The app was opened while a session is active: go straight to the home screen. */
    public static void handleAuthenticatedLaunch(Activity activity) {
        activity.startActivity(MyChartManager.getMainActivityIntentInternal(activity));
    }

    public static void setScreenshotEnabled(Activity activity, boolean enabled) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (enabled) {
            // FLAG_SECURE blocks screenshots and hides the window in the recent-apps view, and
            // clearing it allows both again.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static boolean shouldIgnoreBrandingOverride() {
        return MyChartManager.isSelfSubmittedApp();
    }

    public static void logAuditItem(AuditLogItem item) {
        auditLog.addItem(item);
    }

    public static void addAuditLogItem(AuditLogItem item) {
        logAuditItem(item);
    }

    public static boolean isProxyPatient(PatientAccess patient) {
        // A null patient is never a proxy, and Session is not asked about it.
        return patient != null && Session.isProxyPerson(patient);
    }

    public static boolean shouldShowPatientName(PatientAccess patient) {
        return isProxyPatient(patient);
    }

    public static void updateText(TextView view, CharSequence text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        // Null or empty text hides the view with GONE, so it takes no space instead of leaving a
        // blank gap.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public static String getStoredFlagKey() {
        return MyChartManager.getAppId() + "#storedflag";
    }

    public static String getPhotoCacheKey(String accountId) {
        return "PatientPhoto#" + accountId;
    }

    public static Bitmap loadBitmapFromUri(Context context, Uri uri) {
        // try-with-resources closes the stream. A null stream, an undecodable image, or any
        // exception gives null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes the bytes to a temporary file in the cache and returns its Uri (null on failure). */
    public static Uri createTempFile(Context context, byte[] data) {
        if (context == null || data == null) {
            return null;
        }
        try {
            // A null suffix makes File.createTempFile use ".tmp". The file goes in the app's cache
            // directory, which the system may clear.
            File file = File.createTempFile("mychart", null, context.getCacheDir());
            // The inner try closes the stream before the Uri is returned, so the bytes are written
            // by then.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }
    }

    public static void onDocumentViewed(String documentId) {
        logAuditItem(new AuditLogItem(AuditLogItem.LogType.DocumentViewed, AuditLogItem.CommandActionType.Get, documentId));
    }

    public static void onDocumentDownloaded(String documentId) {
        logAuditItem(new AuditLogItem(AuditLogItem.LogType.DocumentDownloaded, AuditLogItem.CommandActionType.Get, documentId));
    }

    public static Intent createPackageIntent(Context context, String packageName, String className) {
        // With no class name, the package's launcher intent is used. If the package has no
        // launcher entry, a bare ACTION_MAIN limited to that package is returned instead.
        if (StringHelper.isNullOrEmpty(className)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            return intent != null ? intent : new Intent(Intent.ACTION_MAIN).setPackage(packageName);
        }
        return new Intent(Intent.ACTION_MAIN).setClassName(packageName, className);
    }

    /** Starts a feature's activity (for a result when asked); falls back to the app store link if no app handles it. */
    public static void launchActivity(Activity activity, Intent intent, String title, boolean forResult, int requestCode,
                                      CustomFeature.WPFeatureType type, boolean launched, String appStoreUrl) {
        // Only ActivityNotFoundException is caught, and other exceptions reach the caller.
        try {
            if (forResult) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // Without a store link, a missing handler is ignored silently.
            if (!StringHelper.isNullOrEmpty(appStoreUrl)) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreUrl)));
            }
        }
    }

    public static void launchIntent(Activity activity, Intent intent, String title, boolean forResult, int requestCode,
                                    CustomFeature.WPFeatureType type) {
        // No store link is passed, so a missing handler is simply ignored.
        launchActivity(activity, intent, title, forResult, requestCode, type, false, null);
    }

    public static byte[] decodeBase64(String value) {
        // Null or empty input gives null rather than an empty array. Malformed Base64 makes
        // Base64.decode throw IllegalArgumentException.
        return StringHelper.isNullOrEmpty(value) ? null : Base64.decode(value, Base64.DEFAULT);
    }

    public static byte[] decodeBytes(String value) {
        return decodeBase64(value);
    }

    /** Hex text of the first length bytes. */
    public static String encodeToString(byte[] bytes, int length) {
        // Each byte becomes two digits, high nibble first. The mask matters for negative bytes: -1
        // shifted right stays -1, and & 0xF turns it into 15, so the output is "FF".
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = 0; i < length; i++) {
            sb.append(HEX[(bytes[i] >> 4) & 0xF]).append(HEX[bytes[i] & 0xF]);
        }
        return sb.toString();
    }

    public static byte[] decodeToBytes(String hex) {
        // Each pair of digits is parsed in base 16: "3F" gives 63. "FF" gives 255, which the cast
        // turns into the byte -1, the same byte encodeToString turns back into "FF".
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
