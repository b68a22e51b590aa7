/*
 * Logs the user out through `ActivityUtil` and, when asked to and given a non-empty message, shows
 * that message as a long toast; a null context does nothing.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.ToastUtil;

/**
 * Ends the user's session on request of a component, optionally telling the user why.
 */
final class LogoutHelper {
    private LogoutHelper() {
    }

    static void performLogout(Context context, boolean timedOut, boolean finishOnly, String message, boolean showMessage) {
        if (context == null) {
            return;
        }
        // The toast uses the application context rather than the given one, which may be an
        // activity that the logout finishes.
        Context appContext = context.getApplicationContext();
        ActivityUtil.logout(context, timedOut, finishOnly);
        if (showMessage && !StringHelper.isNullOrEmpty(message)) {
            ToastUtil.makeText(appContext, message, Toast.LENGTH_LONG).show();
        }
    }
}
