package epic.mychart.android.library.trackmyhealth;

/**
 * A reading shown with the reading of the paired row taken at the same time (blood pressure).
 */
class FlowsheetTwoReadings extends FlowsheetReading {
    private final FlowsheetReading nextReading;

    FlowsheetTwoReadings(FlowsheetReading nextReading) {
        this.nextReading = nextReading;
    }

    FlowsheetReading getNextReading() {
        return nextReading;
    }

    boolean hasNextReading() {
        return nextReading != null;
    }
}
