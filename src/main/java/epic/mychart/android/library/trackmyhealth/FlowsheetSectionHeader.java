package epic.mychart.android.library.trackmyhealth;

/**
 * A section title in the list of flowsheets.
 */
class FlowsheetSectionHeader extends Flowsheet {
    FlowsheetSectionHeader(String title) {
        super(title);
    }
}
