package epic.mychart.android.library.trackmyhealth;

/**
 * Stands in for a missing reading: shows a placeholder text.
 */
class DummyReading extends FlowsheetReading {
    private final String text;

    DummyReading(String text) {
        this.text = text;
        setValueType(FlowsheetRowValueType.STRING);
    }

    @Override
    public String getTextValue() {
        return text;
    }
}
