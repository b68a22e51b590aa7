package epic.mychart.android.library.trackmyhealth;

/**
 * The outside source a reading came from, by the value the server knows it by.
 */
public enum FlowsheetReadingExternalSource {
    GOOGLE_FIT(2);

    private final int value;

    FlowsheetReadingExternalSource(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
