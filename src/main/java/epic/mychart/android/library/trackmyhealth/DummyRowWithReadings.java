package epic.mychart.android.library.trackmyhealth;

/**
 * A row without readings standing for a section title among the rows of a flowsheet.
 */
class DummyRowWithReadings extends FlowsheetRowWithReadings {
    DummyRowWithReadings(String name) {
        super(new FlowsheetRow(name));
    }
}
