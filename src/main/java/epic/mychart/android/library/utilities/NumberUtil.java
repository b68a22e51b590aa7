package epic.mychart.android.library.utilities;

import java.text.NumberFormat;

/**
 * Formats numbers for display in the app's locale.
 */
public final class NumberUtil {
    private NumberUtil() {
    }

    /**
     * @param decimalPlaces The number of decimal places to show, or -1 for as many as the value has (up to 3).
     */
    public static String formatNumber(double value, int decimalPlaces) {
        NumberFormat format = NumberFormat.getNumberInstance(LocaleUtil.getLocale());
        format.setMinimumFractionDigits(Math.max(decimalPlaces, 0));
        format.setMaximumFractionDigits(decimalPlaces < 0 ? 3 : decimalPlaces);
        return format.format(value);
    }
}
