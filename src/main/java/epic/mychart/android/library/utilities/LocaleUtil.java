/*
 * Keeps three static locales: the device's, the language locale that picks the text shown, and the
 * formatter locale used for dates and numbers. `initialize` reads the device locale from the
 * resources, and `computeLocales` derives the other two from it. The language locale is the app
 * override if there is one, else the device locale. The formatter locale is the formatter
 * override, else the server's FORMATTERLOCALE option, else the language locale. The getters return
 * cached values, so they reflect only the last recompute. Until `initialize` runs, all three hold
 * the JVM default read at class load.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * The app's language locale (what text is shown in) and formatter locale (how dates and numbers are
 * written), from the device, the app's overrides and the organization's server options.
 */
public final class LocaleUtil {
    /**
     * `PreferencesStore` key under which `isLocaleChanged` keeps the language tag it last saw.
     */
    private static final String KEY_LAST_LOCALE = "LocaleUtil#lastLocale";
    private static Locale deviceLocale = Locale.getDefault();
    private static Locale languageLocale = Locale.getDefault();
    private static Locale formatterLocale = Locale.getDefault();
    /**
     * Null until `setServerLocale` finds a non-empty FORMATTERLOCALE option; null means the server
     * chose nothing.
     */
    private static Locale serverFormatterLocale;

    private LocaleUtil() {
    }

    public static void initialize(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        // With an empty locale list the earlier `deviceLocale` is kept.
        if (!configuration.getLocales().isEmpty()) {
            deviceLocale = configuration.getLocales().get(0);
        }
        computeLocales();
    }

    /**
     * Example: with no overrides, a device locale of fr-FR and a server tag of en-GB, the language
     * locale is fr-FR and the formatter locale is en-GB.
     */
    private static void computeLocales() {
        Locale languageOverride = null;
        Locale formatterOverride = null;
        // Any exception from the manager is swallowed, leaving both overrides null, so the device
        // and server values are used instead.
        try {
            languageOverride = MyChartManager.getMyChartManager().getLanguageLocaleOverrideInternal();
            formatterOverride = MyChartManager.getMyChartManager().getFormatterLocaleOverrideInternal();
        } catch (Exception ignored) {
        }
        // The server option never affects the language locale, only the formatter locale.
        languageLocale = languageOverride != null ? languageOverride : deviceLocale;
        if (formatterOverride != null) {
            formatterLocale = formatterOverride;
        } else {
            formatterLocale = serverFormatterLocale != null ? serverFormatterLocale : languageLocale;
        }
    }

    /** Applies the language locale to the context's resources. */
    public static void updateLocale(Context context, boolean force) {
        // Recomputing first picks up override changes made since the last call.
        computeLocales();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Only the first configured locale is compared; without `force`, an equal locale skips the
        // configuration update.
        if (force || !languageLocale.equals(configuration.getLocales().get(0))) {
            configuration.setLocale(languageLocale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /** Takes the organization's formatter locale. */
    public static void updateLocale(WebServer server, Resources resources) {
        setServerLocale(server, resources);
    }

    public static void setServerLocale(WebServer server, Resources resources) {
        // Cleared first, so a null server or a server without the option drops any locale set by
        // an earlier server.
        serverFormatterLocale = null;
        if (server != null && server.getOptions() != null) {
            String tag = server.getOptions().get("FORMATTERLOCALE");
            if (!TextUtils.isEmpty(tag)) {
                // Underscores become hyphens because `forLanguageTag` expects BCP 47, so "en_GB"
                // is read as "en-GB"; an ill-formed tag does not throw.
                serverFormatterLocale = Locale.forLanguageTag(tag.trim().replace('_', '-'));
            }
        }
        computeLocales();
    }

    public static void applyServerLocale(WebServer server, Resources resources) {
        setServerLocale(server, resources);
    }

    public static void refreshLocale(Context context) {
        updateLocale(context, false);
    }

    public static Locale getLanguageLocale() {
        return languageLocale;
    }

    public static Locale getFormatterLocale() {
        return formatterLocale;
    }

    /**
     * Returns the formatter locale, unlike `getAppLocale` and `getPreferredLocale`, which return
     * the language locale; `NumberUtil` formats with this one.
     */
    public static Locale getLocale() {
        return formatterLocale;
    }

    public static Locale getAppLocale() {
        return languageLocale;
    }

    public static Locale getPreferredLocale() {
        return languageLocale;
    }

    /**
     * BCP 47 form, for example "fr-CA" for French (Canada).
     */
    public static String getLocaleTag() {
        return languageLocale.toLanguageTag();
    }

    public static String getLocaleString() {
        return getLocaleTag();
    }

    public static String getCurrentLocaleCode() {
        return getLocaleTag();
    }

    public static String getLanguageCode() {
        return languageLocale.getLanguage();
    }

    /** The locale is sent to the server unless it is the server's default (US English). */
    public static boolean shouldSendLocale() {
        // `Locale.equals` also compares country and variant, so "en" alone or en-GB still counts
        // as different from US English and is sent.
        return !Locale.US.equals(languageLocale);
    }

    /** Whether the app has text in the current language. */
    public static boolean isLocaleSupported() {
        // With no application context the locale is reported as supported.
        Context context = MyChartManager.applicationContext;
        if (context == null) {
            return true;
        }
        for (String tag : context.getAssets().getLocales()) {
            // Only the language part is matched, so an asset locale of fr-FR counts as support for
            // fr-CA.
            if (Locale.forLanguageTag(tag).getLanguage().equals(languageLocale.getLanguage())) {
                return true;
            }
        }
        // English counts as supported even when no asset locale lists it.
        return "en".equals(languageLocale.getLanguage());
    }

    /** Whether the language changed since the last call (the first call counts as a change). */
    public static boolean isLocaleChanged() {
        String current = getLocaleTag();
        // Reading before writing means the comparison is against the previous call; a missing
        // value (null) on the first call makes the result true.
        String last = PreferencesStore.getString(KEY_LAST_LOCALE, null);
        PreferencesStore.putString(KEY_LAST_LOCALE, current);
        return !current.equals(last);
    }

    public static boolean isRightToLeft(Context context) {
        // A null context gives false.
        return context != null
                && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static String getLoginPrompt(boolean isEpicApp) {
        String label = MyChartManager.getLoginIdLabel();
        return StringHelper.isNullOrEmpty(label) ? null : label;
    }

    public static String getCountryDisplayName(String iso3Country) {
        // Looks for an available locale whose country has the given three-letter code, ignoring
        // case, and names that country in the language locale; for example "deu" with language de
        // gives "Deutschland".
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                if (!locale.getCountry().isEmpty() && locale.getISO3Country().equalsIgnoreCase(iso3Country)) {
                    return new Locale("", locale.getCountry()).getDisplayCountry(languageLocale);
                }
            } catch (java.util.MissingResourceException ignored) {
            }
        }
        // With no match, the input comes back unchanged.
        return iso3Country;
    }

    /** The flag drawable "wp_flag_<iso3>" if the app has one, else 0. */
    public static int getCountryFlagResourceId(String iso3Country) {
        Context context = MyChartManager.applicationContext;
        if (context == null || iso3Country == null) {
            return 0;
        }
        // `Locale.ROOT` keeps lower-casing independent of the device locale, so "USA" gives
        // "wp_flag_usa"; `getIdentifier` returns 0 when there is no such drawable.
        return context.getResources().getIdentifier("wp_flag_" + iso3Country.toLowerCase(Locale.ROOT), "drawable",
                context.getPackageName());
    }
}
