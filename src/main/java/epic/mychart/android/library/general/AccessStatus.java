package epic.mychart.android.library.general;

import java.util.Locale;

/**
 * The status of a user's access to a patient's record, as the server names it (lower case).
 */
public enum AccessStatus {
    ACTIVE,
    INACTIVE;

    /** The status named value (any case); ACTIVE when none is given. */
    public static AccessStatus fromValue(String value) {
        return value == null || value.isEmpty() ? ACTIVE : valueOf(value.toUpperCase(Locale.US));
    }
}
