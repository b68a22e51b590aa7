/*
 * Reports whether text is blank and gates server-date parsing on an availability check that the
 * cutoff check shares.
 */
package epic.mychart.android.library.utilities;

import java.util.Date;

public final class BlankChecks {
    public static boolean isBlank(CharSequence charSequence) {
        // Trimming first means null, empty and whitespace-only text all count as blank.
        return charSequence == null || charSequence.toString().trim().isEmpty();
    }

    public static Date getServerDate() {
        // Callers must handle the null returned when no date is available.
        if (!isDateAvailable()) {
            return null;
        }

        return DateUtil.parseDate("", DateUtil.DateFormatType.SERVER_DATE);
    }

    public static boolean isDateAvailable() {
        return !isBlank("");
    }

    public static boolean hasCutoffDate() {
        return isDateAvailable();
    }

    public static String getCutoffDate() {
        return "";
    }

    public static boolean shouldUseDefaultAppId() {
        return !isBlank("");
    }
}
