package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Color;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.utilities.ErrorDialogUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.UiUtil2;

/**
 * An organization's branding, read from its branding style sheet: the colors (CSS variables "--WP&lt;Name&gt;", the
 * name being the {@link IPETheme.BrandedColor} in camel case, e.g. --WPTintColor) and where its images are.
 */
public class MyChartBrandingConfiguration implements IPETheme, Serializable {
    private static final int PERSON_COLOR_COUNT = 7;

    private final String brandingUrl;
    private final String localeCode;
    private final BrandingSettings settings;
    private final String backgroundImageUrl;
    private int themeColor = Color.WHITE;

    public MyChartBrandingConfiguration() {
        this(null, null, null, null);
    }

    public MyChartBrandingConfiguration(String brandingUrl, String localeCode, BrandingSettings settings, String backgroundImageUrl) {
        this.brandingUrl = brandingUrl;
        this.localeCode = localeCode;
        this.settings = settings;
        this.backgroundImageUrl = backgroundImageUrl;
    }

    /** The server's theme color, the background where the style sheet sets none. */
    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    /** True when the branding style sheet was read. */
    public boolean isLoaded() {
        return settings != null;
    }

    public String getBrandingUrl() {
        return brandingUrl;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    /** The folder of the branding style sheet, where its images are. */
    public String getBaseImageUrl() {
        if (brandingUrl == null || brandingUrl.lastIndexOf('/') < 0) {
            return null;
        }
        return brandingUrl.substring(0, brandingUrl.lastIndexOf('/') + 1);
    }

    @Override
    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public boolean hasAcordexLicense() {
        return "true".equalsIgnoreCase(getValue("WPAcordexLicense"));
    }

    @Override
    public boolean shouldTurnOffToDoTheme(Context context) {
        return "true".equalsIgnoreCase(getValue("WPTurnOffToDoTheme"));
    }

    private String getValue(String key) {
        if (settings == null || settings.getColorSettings() == null) {
            return null;
        }
        Map<String, String> values = settings.getColorSettings().getColors();
        return values == null ? null : values.get(key);
    }

    /** The color the style sheet sets for the purpose, or null. */
    public Integer getConfiguredColor(Context context, BrandedColor color) {
        StringBuilder key = new StringBuilder("WP");
        for (String part : color.name().split("_")) {
            key.append(part.charAt(0)).append(part.substring(1).toLowerCase(Locale.US));
        }
        String value = getValue(key.toString());
        if (value == null) {
            return null;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The configured color, else the server's primary color (white backgrounds, readable text). */
    @Override
    public int getBrandedColor(Context context, BrandedColor color) {
        Integer configured = getConfiguredColor(context, color);
        if (configured != null) {
            return configured;
        }
        int primary = Session.getServer() != null
                ? new ServerColors(context, Session.getServer()).getPrimaryColor()
                : UiUtil2.getColor(context, R.color.wp_DefaultLoginBarTint);
        switch (color) {
            case BACKGROUND_COLOR:
                return themeColor;
            case HEADER_TEXT_COLOR: // headers stand on the white screen, not on the primary color
                return primary;
            case NEGATIVE_BUTTON_COLOR:
            case NEGATIVE_TEXT_COLOR:
                return UiUtil2.getColor(context, R.color.wp_button_negative);
            default:
                return color.name().endsWith("TEXT_COLOR") ? getContrastingTextColor(primary) : primary;
        }
    }

    //region Person colors
    /** The configured color of the index-th person (0 when none). */
    public int getColorForIndex(Context context, int index) {
        Integer color = index < 0 ? null : getConfiguredColor(context, BrandedColor.valueOf("PERSON_COLOR_" + (index % PERSON_COLOR_COUNT + 1)));
        return color == null ? 0 : color;
    }

    public int getTextColorForIndex(Context context, int index) {
        Integer color = index < 0 ? null : getConfiguredColor(context, BrandedColor.valueOf("PERSON_TEXT_COLOR_" + (index % PERSON_COLOR_COUNT + 1)));
        return color == null ? 0 : color;
    }

    /** The person's color chosen by account: a configured person color, else one of its own. */
    public int getColorForPerson(Context context, IWPPerson person) {
        int color = getColorForIndex(context, personIndex(person));
        return color != 0 ? color : ErrorDialogUtil.getColorForAccount(context, person.getAccountId());
    }

    public int getTextColorForPerson(Context context, IWPPerson person) {
        int color = getTextColorForIndex(context, personIndex(person));
        return color != 0 ? color : getContrastingTextColor(getColorForPerson(context, person));
    }

    public int getPatientColorAtIndex(Context context, int index) {
        return getColorForIndex(context, index);
    }

    public int getPatientTextColorAtIndex(Context context, int index) {
        return getTextColorForIndex(context, index);
    }

    public int getPatientColor(Context context, IWPPerson patient) {
        return getColorForPerson(context, patient);
    }

    public int getPatientTextColor(Context context, IWPPerson patient) {
        return getTextColorForPerson(context, patient);
    }

    private static int personIndex(IWPPerson person) {
        String accountId = person.getAccountId();
        return accountId == null ? 0 : Math.floorMod(accountId.hashCode(), PERSON_COLOR_COUNT);
    }
    //endregion

    /** White or black, whichever reads better on the color. */
    public static int getContrastingTextColor(int backgroundColor) {
        return ColorUtil.getContrastColor(null, backgroundColor);
    }

    public static int getTextColorForBackground(int backgroundColor) {
        return getContrastingTextColor(backgroundColor);
    }
}
