package epic.mychart.android.library.utilities;

import android.content.Context;
import android.graphics.Color;

/**
 * Colors for people and server options when the organization's branding gives none.
 */
public final class ErrorDialogUtil {
    private ErrorDialogUtil() {
    }

    /** A color of its own for the account: the same account always gets the same hue. */
    public static int getColorForAccount(Context context, String accountId) {
        int hash = accountId == null ? 0 : accountId.hashCode();
        return Color.HSVToColor(new float[]{Math.floorMod(hash, 360), 0.55f, 0.7f});
    }

    /** A server option color, "#RRGGBB" or "RRGGBB"; white when it can't be read. */
    public static int parseColor(String value) {
        if (value == null) {
            return Color.WHITE;
        }
        String color = value.trim();
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Color.WHITE;
        }
    }
}
