package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;

/** String helpers. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrWhiteSpace(CharSequence value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean areEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    public static String capitalize(String value) {
        if (isNullOrEmpty(value)) {
            return value;
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    public static String stripWhitespace(String value) {
        return value == null ? null : value.replaceAll("\\s", "");
    }

    /** Whether the value starts with the pattern, ignoring case. */
    public static boolean matchesPattern(String pattern, String value) {
        return pattern != null && value != null && value.toLowerCase().startsWith(pattern.toLowerCase());
    }

    /** Compares two URIs ignoring case and their scheme (the part before "://"). */
    public static boolean schemeInsensitiveCompare(String first, String second) {
        if (first == null || second == null) {
            return first == second;
        }
        return stripScheme(first).equalsIgnoreCase(stripScheme(second));
    }

    private static String stripScheme(String uri) {
        int index = uri.indexOf("://");
        return index < 0 ? uri : uri.substring(index + 3);
    }

    /** The non-empty parts of the value between the delimiters. */
    public static List<String> splitToList(String value, char delimiter) {
        List<String> parts = new ArrayList<>();
        for (String part : isNullOrEmpty(value) ? new String[0] : value.split(java.util.regex.Pattern.quote(String.valueOf(delimiter)))) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    /** A page title as text: entities decoded, whitespace trimmed. */
    public static String formatTitle(String title) {
        return title == null ? null : Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    /** Wraps text that may hold HTML into a page fit for a WebView (device width, text in the app's text color). */
    public static String formatHtml(Context context, String text) {
        int color = context == null ? 0xFF000000 : context.getResources().getColor(android.R.color.black, context.getTheme());
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
                + "<body style=\"color:#" + String.format("%06X", color & 0xFFFFFF) + "\">"
                + emptyIfNull(text).replace("\n", "<br/>") + "</body></html>";
    }
}
