/*
 * Two static helpers on the system accessibility manager: one checks whether a screen reader that
 * explores by touch is active, and one has the running service speak a message. A null context
 * makes the check return false and the announcement do nothing.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/** Accessibility helpers. */
public final class AccessibilityUtil {
    private AccessibilityUtil() {
    }

    /** Whether a touch-exploration service (e.g. TalkBack) is on. */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = context == null ? null : (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Being enabled is not enough; touch exploration must also be on, otherwise the result is
        // false.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /** Has the accessibility service speak the message. */
    public static void announce(Context context, CharSequence message) {
        AccessibilityManager manager = context == null ? null : (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Unlike the check above, this needs only an enabled service; a null message sends
        // nothing.
        if (manager == null || !manager.isEnabled() || message == null) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(message);
        manager.sendAccessibilityEvent(event);
    }
}
