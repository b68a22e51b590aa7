package epic.mychart.android.library.utilities;

/**
 * Small text conversions for parsing and display.
 */
public final class TextUtil {
    private TextUtil() {
    }

    /** @return the text lower-cased (US rules) and trimmed, "" for null; for matching tag names. */
    public static String normalize(String text) {
        return text == null ? "" : StringHelper.toLowerCaseUs(text.trim());
    }

    /**
     * @return the app package named in a Google Fit data source id
     * ("type:dataType:package[:device:stream]"), or the id itself when it names none.
     */
    public static String formatSourceId(String dataSourceId) {
        String[] parts = dataSourceId.split(":");
        return parts.length > 2 && !parts[2].isEmpty() ? parts[2] : dataSourceId;
    }
}
