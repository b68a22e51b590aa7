package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * Gives the colors of the theme in use ({@link ThemeHelper#getTheme()}).
 */
public final class ThemeProvider {
    private static final ThemeProvider INSTANCE = new ThemeProvider();

    private ThemeProvider() {
    }

    public static ThemeProvider getInstance() {
        return INSTANCE;
    }

    /** The theme's color for the purpose; the default branding's when no server is chosen. */
    public int getBrandedColor(Context context, IPETheme.BrandedColor color) {
        IPETheme theme = ThemeHelper.getTheme();
        return (theme != null ? theme : new MyChartBrandingConfiguration()).getBrandedColor(context, color);
    }
}
