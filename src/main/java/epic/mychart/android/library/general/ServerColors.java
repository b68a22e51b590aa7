package epic.mychart.android.library.general;

import android.content.Context;
import android.content.res.Resources;

import com.brivitra.patientengagement.core.utilities.color.ColorConverter;
import com.brivitra.patientengagement.core.utilities.color.HuslColor;

import epic.mychart.android.library.R;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.UiUtil2;

/**
 * Represents the colors to use for each theme when having branding color
 */
public class ServerColors {
    /**
     * Colors come either from the server's login background color or from branding resources.
     */
    private final ServerColors.Theme theme;
    private int barTintColor;
    private int loginBackgroundColor;
    private int statusBarTintColor;
    public ServerColors(Context context, WebServer server) {
        // LIGHT is the only theme.
        theme = Theme.LIGHT;

        int loginBgColor = server.getLoginBgColor();
        // -1 means the server gave no color. As an ARGB int, -1 is opaque white, so a white server
        // color falls through to resources.
        if (loginBgColor != -1) {
            HuslColor loginBgHusl = ColorConverter.toHusl(loginBgColor);
            applyBarTint(loginBgHusl);
            applyStatusBarTint(loginBgHusl);
            setLoginBackgroundColor(loginBgColor);
        } else {
            // Get colors from resources
            setBarTintColor(resolveColor(context, R.color.Branding_BarTintColor, R.color.wp_DefaultLoginBarTint));
            setStatusBarTintColor(resolveColor(context, R.color.Branding_StatusBarTintColor, R.color.wp_DefaultLoginBarTint));
            setLoginBackgroundColor(resolveColor(context, R.color.Branding_LoginBackground, R.color.wp_White));
        }
    }

    /**
     * Uses the branded resource, or the fallback resource if the branded one is not found.
     */
    private static int resolveColor(Context context, int themelessColor, int fallbackColor) {
        int colorValue;

        try {
            colorValue = UiUtil2.getColor(context, themelessColor);
        } catch (Resources.NotFoundException ex) {
            colorValue = UiUtil2.getColor(context, fallbackColor);
        }

        return colorValue;
    }

    private void applyBarTint(HuslColor loginBgHusl) {
        double hue = loginBgHusl.getHue();
        double saturation = loginBgHusl.getSaturation();

        // Cap the lightness at 76.
        double lightness = Math.min(loginBgHusl.getLightness(), 76);
        // Hue and saturation are kept. For example, a lightness of 90 gives a bar at 76, and 50
        // stays 50.
        int blendColor = ColorConverter.toColor(new HuslColor(hue, saturation, lightness));
        setBarTintColor(blendColor);
    }

    private void applyStatusBarTint(HuslColor loginBgHusl) {
        double hue = loginBgHusl.getHue();
        double saturation = loginBgHusl.getSaturation();
        // Works out to the bar lightness minus 15, because 61 is 76 minus 15. So 90 gives 61 and
        // 50 gives 35.
        double lightness = Math.min(loginBgHusl.getLightness() - 15, 61);

        int darkerStatusBarBlendColor = ColorConverter.toColor(new HuslColor(hue, saturation, lightness));
        setStatusBarTintColor(darkerStatusBarBlendColor);
    }

    /**
     * Sets the bar tint color
     *
     * @param theBarTintColor The bar tint color
     */
    private void setBarTintColor(int theBarTintColor) {
        barTintColor = theBarTintColor;
    }

    /**
     * Sets the login background color
     *
     * @param theLoginBackgroundColor The background color of the server
     */
    private void setLoginBackgroundColor(int theLoginBackgroundColor) {
        loginBackgroundColor = theLoginBackgroundColor;
    }

    /**
     * Sets the status bar tint color
     *
     * @param theColor The tint color
     */
    private void setStatusBarTintColor(int theColor) {
        statusBarTintColor = theColor;
    }

    /**
     * Get the bar tint color
     *
     * @return The bar tint color
     */
    public int getBarTintColor() {
        return barTintColor;
    }

    /** The organization's primary (bar tint) color. */
    public int getPrimaryColor() {
        // Same value as getBarTintColor.
        return barTintColor;
    }

    /**
     * Get the login background color
     *
     * @return The login background color
     */
    public int getLoginBackgroundColor() {
        return loginBackgroundColor;
    }

    /**
     * Gets the theme.
     *
     * @return The theme.
     */
    public Theme getTheme() {
        return theme;
    }

    /**
     * Enum for themes supported by a server.
     */
    public enum Theme {
        LIGHT {
            @Override
            public int getThemeResource() {
                return R.style.MyChartTheme_Light;
            }
        };

        /**
         * Gets the theme's resource value.
         *
         * @return The theme's resource value.
         */
        public abstract int getThemeResource();
    }
}
