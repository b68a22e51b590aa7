package epic.mychart.android.library.trackmyhealth;

/**
 * What the graph of a flowsheet row shows, which decides what a tap on the row does.
 */
enum FlowsheetGraphDisplayType {
    DATA_DISPLAYED,
    EMPTY_NO_DATA_IN_RANGE,
    EMPTY_TAP_TO_ADD_READINGS,
    EMPTY_NO_DATA
}
