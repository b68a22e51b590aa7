package epic.mychart.android.library.utilities;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helper methods to help with common String Actions.
 */
public final class StringHelper {

    /**
     * Created lazily and shared; the lazy creation is not synchronized.
     */
    private static androidx.core.text.BidiFormatter rtlFormatter;

    /**
     * Returns a concatenated string of the passed in items separated by the passed in delimiter
     *
     * (e.g. Input("stack overflow rocks", "stack exchange rocks", "goodbyeSpoon") and separator of ": " yields
     * "stack overflow rocks: stack exchange rocks: goodbyeSpoon"). If a null or empty is passed into the function,
     * it will revert to using " " as a delimiter
     *
     * @param values The collection of string values that gets joined together
     * @param delimiter The string pattern value that is placed in between items in the string collection.
     * @return The joining of each value in the collection, with the string delimiter infused between items
     */
    public static String join(Collection<String> values, String delimiter)
    {
        if (values == null || values.isEmpty())
        {
            return("");
        }

        if (isEmpty(delimiter))
        {
            delimiter = " ";
        }

        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for (String value: values)
        {
            if (first) {
                first = false;
            } else {
                // The delimiter goes only between items, so a single item returns as is. Null
                // items are appended as "null".
                sb.append(delimiter);
            }

            sb.append(value);
        }

        return(sb.toString());
    }

    /**
     * Splits the passed-in string by the delimiter and returns true if the match string can be found
     * in the split results
     *
     * @param toCheck the string to split and check for existence of search string
     * @param delimiter the delimiter to split toCheck if necessary
     * @param matchTo the check string to check for existence in the splits
     * @param caseSensitive if the case sensitivity of the comparison should be respected
     * @return true if the search string expression was found in the splits of toCheck
     */
    public static boolean containsSplitValue(String toCheck, String delimiter, String matchTo, boolean caseSensitive)
    {
        // The delimiter is a regular expression, and trailing empty pieces are dropped. For
        // example, "a,b" split on "," matches "B" when case-insensitive. A delimiter such as "."
        // or "|" would need Pattern.quote.
        String[] splitsi = toCheck.split(delimiter);
        boolean valueExists = false;

        for (String split : splitsi)
        {
            if (caseSensitive) {
                if (split.equals(matchTo))
                {
                    valueExists = true;
                    break;
                }
            } else {
                if (split.equalsIgnoreCase(matchTo)) {
                    valueExists = true;
                    break;
                }
            }
        }

        return(valueExists);
    }

    /**
     * Returns the result of string.isEmpty method if string is not null; otherwise, returns true.
     *
     * @param str The string to be checked.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNullOrWhiteSpace(String str) {
        return str == null || str.trim().isEmpty();
    }

    /** Digits only ("0" if none), for comparing version pieces. */
    public static String normalizeNumber(String value) {
        // Example: "v1.2-b3" gives "123"; null or "abc" gives "0".
        String digits = value == null ? "" : value.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? "0" : digits;
    }

    public static int parseInt(String s, int defaultValue) {
        return parseIntOrDefault(s, defaultValue);
    }

    /** Trimmed text without control characters. */
    public static String sanitize(String s) {
        // Removes every control character, including tabs and newlines, then trims.
        return s == null ? null : s.replaceAll("\\p{Cntrl}", "").trim();
    }

    public static boolean isEmpty(CharSequence str) {
        return (str == null || str.length() == 0);
    }

    /**
     * Converts html text to plain text
     *
     * @param html The html to be converted to string format
     */
    public static String stripHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /**
     * Extracts the leading decimal number of a string: leading zeros are dropped, everything after the
     * first run of digits and at most one dot is dropped, and trailing zeros are removed.
     * Returns "0" if nothing is left or only a dot is left.
     *
     * @param appleDecimalDash The string to extract the number from.
     * @return The extracted number, or "0".
     */
    public static String normalizeDecimal(String appleDecimalDash)
    {
        String nearInt;
        if ( StringUtils.isNullOrEmpty(appleDecimalDash) ) {
            return("0");
        }
        // (?s) lets the pattern span newlines. For example, "007.50x" becomes "7.50" and then
        // "7.5"; "0.0" becomes "." and then "0".
        nearInt = appleDecimalDash.replaceAll("(?s)^0*(\\d*\\.?\\d*)[^\\d]*.*$", "$1").replaceAll("0+$", "");
        if ( StringUtils.isNullOrEmpty(nearInt) ) {
            return("0");
        }
        if ( nearInt.equals(".") ) {
            return("0");
        }
        return nearInt;
    }


    /**
     * Compares two strings ignoring case; two nulls are equal.
     *
     * @param testValue1 String to be checked for match.
     * @param testValue2 String to be checked for match.
     */
    public static boolean equalsIgnoreCaseNullable(String testValue1, String testValue2)
    {
        if (testValue1 == null) {
            return testValue2 == null;
        }

        return testValue1.equalsIgnoreCase(testValue2);
    }

    /**
     * Trims leading and trailing whitespace from a string. Returns an empty string if
     * passed in null or empty.
     */
    public static String trimToEmpty(String s) {
        return StringUtils.isNullOrEmpty(s) ? "" : s.trim();
    }

    /**
     * Returns a capitalized version of of the string. For example:
     *
     * "MyCHART" becomes "MyCHART"
     * "myCHART" becomes "MyCHART"
     * "" becomes ""
     */
    public static String capitalize(String s) {
        if (s == null) return null;

        // Whitespace-only text returns "". Otherwise only the first character is uppercased and
        // the rest is kept unchanged.
        int strLen = s.trim().length();
        switch (strLen) {
            case 0:
                return "";
            case 1:
                return Character.toString(Character.toUpperCase(s.charAt(0)));
            default:
                return Character.toUpperCase(s.charAt(0)) + s.substring(1);
        }
    }

    /**
     * Concatenates two strings together in a spanned set, so that each section of text can have different styles from
     * different themes.
     *
     * @param context The context to use to generate spans.
     * @param str1 The first string.
     * @param styleId1 The ID of the style to use for the first string.
     * @param str2 The second string.
     * @param styleId2 The ID of the style to use for the second string.
     * @param joiner The string the joins the two spans. If null, nothing is placed between them.
     *
     * @return A CharSequence representing str1+joiner+str2, or just str1 if str2 is empty, or just joiner+str2 if str1 is
     * empty. If both str1 and str2 are empty, returns an empty sequence.
     */
    public static CharSequence buildSpannedText(Context context, String str1, int styleId1, String str2, int styleId2, String joiner) {
        SpannableStringBuilder span = new SpannableStringBuilder();

        // Generate the first string and style
        if (!isEmpty(str1)) {
            span.append(str1);
            span.setSpan(new TextAppearanceSpan(context, styleId1), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Generate the second string and style
        if (!isEmpty(str2)) {
            // The start is taken before the joiner is appended, so the joiner gets the second
            // style. The joiner is added even when str1 is empty.
            int strLength = span.length();
            if (joiner != null) {
                span.append(joiner);
            }
            span.append(str2);
            span.setSpan(new TextAppearanceSpan(context, styleId2), strLength, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return span;
    }

    /**
     * Concatenates two strings together in a spanned set, joined by a non-breaking space, so that each
     * section of text can have different styles from different themes.
     *
     * @param context The context to use to generate spans.
     * @param str1 The first string.
     * @param styleId1 The ID of the style to use for the first string.
     * @param str2 The second string.
     * @param styleId2 The ID of the style to use for the second string.
     *
     * @return A CharSequence representing str1+spacer+str2, or just str1 if str2 is empty, or just spacer+str2 if str1 is
     * empty. If both str1 and str2 are empty, returns an empty sequence.
     */
    public static CharSequence buildSpannedTextNbsp(Context context, String str1, int styleId1, String str2, int styleId2) {
        return buildSpannedText(context, str1, styleId1, str2, styleId2, "\u00A0");
    }

    /**
     * Parses a string into an int
     *
     * @param s The string to be turned into an int
     * @param defaultValue The value returned if the string can't be parsed
     * @return The integer value of the string
     */
    public static int parseIntOrDefault(String s, int defaultValue) {
        try {
            // No trimming is done, so " 5" yields defaultValue. Null also throws
            // NumberFormatException and yields defaultValue.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * This method removes the carriage returns from the string.
     *
     * @param str String to be iterated over and check for CR characters
     * @return The string with carriage returns removed, or an empty string if it was null or empty
     */
    public static String removeCarriageReturns(String str) {
        if (!isEmpty(str)) {
            // Only "\r" is removed, so "a\r\nb" becomes "a\nb".
            return str.replace("\r", "");
        }

        return "";
    }

    /**
     * Encodes text into a byte array, or returns null if the text can't be encoded
     */
    public static byte[] encodeToBytes(CharSequence text) throws CharacterCodingException {
        CharsetEncoder encoder = UiUtil2.UTF_8.newEncoder();
        if (encoder.canEncode(text)) {
            CharBuffer buffer = CharBuffer.wrap(text);
            ByteBuffer bb = encoder.encode(buffer);
            int len = bb.limit();
            // The backing array can be longer than the encoded data, so only the bytes up to limit
            // are copied.
            return Arrays.copyOf(bb.array(), len);
        } else {
            return null;
        }
    }

    /**
     * Simple passthrough to a "full string" that joins a list of strings using the appropriate separator
     *
     * @param context The context to interact with the strings file and such.
     * @param list The list we're going to be joining
     * @return the String value of the joined List
     */
    public static String joinList(Context context, List<String> list) {
        return TextUtils.join(CustomStrings.getString(context, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY), list);
    }

    /**
     * If the language is Right-To-Left this method will modify the string so that it shows up correctly in an RTL context.
     * @param context The context used to read resources
     * @param text The text to wrap
     * @return The wrapped text, or the text unchanged for left-to-right languages
     */
    public static String applyRtl(Context context, String text)
    {
        if (!context.getResources().getBoolean(R.bool.wp_is_right_to_left))
        {
            return text;
        }

        /* Reuse the formatter */
        if(rtlFormatter==null){
            rtlFormatter = androidx.core.text.BidiFormatter.getInstance();
        }
        // The text is wrapped as an isolate, with direction taken from its first strong character.
        return rtlFormatter.unicodeWrap(text, androidx.core.text.TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR, true);
    }

    /**
     * If the language is Right-To-Left this method will get a plural resource and modify it so that it shows up correctly in an RTL context.
     *
     * See getQuantityString(int resId, int quantity, Object... formatArgs) for more information on how it works
     * @param context The context used to read resources
     * @param resId The plural resource id
     * @param quantity The quantity used to select the plural form
     * @param formatArgs The format arguments that will be used for substitution
     * @return The formatted string
     */
    public static String getQuantityStringRtl(Context context, int resId, int quantity, Object... formatArgs) {
        if (context.getResources().getBoolean(R.bool.wp_is_right_to_left)){
            String fixedString;
            if (formatArgs != null){
                //Fix up the format args if they are just regular strings
                for (int i = 0; i < formatArgs.length; i++)
                {
                    // Only String arguments are wrapped, and they replace the entries in the
                    // caller's array. Numbers and other objects pass through unchanged.
                    if (formatArgs[i] instanceof String)
                    {
                        String fixedArg = applyRtl(context, formatArgs[i].toString());
                        formatArgs[i] = fixedArg;
                    }
                }
            }

            fixedString = context.getResources().getQuantityString(resId,quantity, formatArgs);
            // The formatted result is wrapped as a whole, on top of its already wrapped arguments.
            fixedString = applyRtl(context,fixedString);
            return fixedString;
        } else {
            return context.getResources().getQuantityString(resId,quantity, formatArgs);
        }
    }

    /**
     * If the language is Right-To-Left this method will modify the string so that it shows up correctly in an RTL context.
     *
     * @param context The context used to read resources
     * @param stringType The type of custom string to format
     * @param args The named arguments that will be used for substitution
     * @return The formatted string
     */
    public static String getTypedString(Context context, CustomStrings.StringType stringType, Map<String, String> args) {
        if (context.getResources().getBoolean(R.bool.wp_is_right_to_left)){
            Map<String, String> fixedArgs = new HashMap<String, String>();
            // In right-to-left mode a null map becomes an empty one; the left-to-right branch
            // passes null through.
            if (args != null){
                //Fix up the format args if they are just regular strings
                for (String argKey : args.keySet()){
                    String fixedArg = applyRtl(context, args.get(argKey));
                    fixedArgs.put(argKey,fixedArg);
                }
            }

            String fixedString = CustomStrings.formatString(context, stringType, fixedArgs);
            fixedString = applyRtl(context, fixedString);
            return fixedString;
        } else {
            return CustomStrings.formatString(context, stringType, args);
        }

    }

    /**
     * If the language is Right-To-Left this method will modify the string so that it shows up correctly in an RTL context.
     * @param context The context used to read resources
     * @param resId The string resource id
     * @param formatArgs  The format arguments that will be used for substitution.
     * @return The formatted string
     */
    public static String getStringFormatted(Context context, int resId, Object... formatArgs) {
        if (context.getResources().getBoolean(R.bool.wp_is_right_to_left)){
            String fixedString;
            if (formatArgs != null){
                //Fix up the format args if they are just regular strings
                for (int i = 0; i < formatArgs.length; i++)
                {
                    // Same in-place wrapping of String arguments as getQuantityStringRtl.
                    if (formatArgs[i] instanceof String)
                    {
                        String fixedArg = applyRtl(context, formatArgs[i].toString());
                        formatArgs[i] = fixedArg;
                    }
                }
            }

            fixedString = context.getString(resId, formatArgs);
            fixedString = applyRtl(context,fixedString);
            return fixedString;
        } else {
            return context.getString(resId, formatArgs);
        }
    }

    /**
     * Converts a string of any case to all lowercase.
     * @param string The string to convert to lowercase.
     * @return The string in all lowercase format.
     */
    public static String toLowerCaseUs(String string) {
        // Locale.US keeps the mapping independent of the device locale, avoiding cases such as the
        // Turkish dotted and dotless i. Null gives "".
        return string == null ? "" : string.toLowerCase(Locale.US);
    }

    /**
     * Converts a string of any case to all uppercase.
     * @param string The string to convert to uppercase.
     * @return The string in all uppercase format.
     */
    public static String toUpperCaseUs(String string) {
        return string == null ? "" : string.toUpperCase(Locale.US);
    }
}
