/*
 * Receives a flowsheet through its intent, parcelled as JSON by Flowsheet, and shows its name as
 * both the screen title and the only content.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import epic.mychart.android.library.customactivities.TitledMyChartActivity;

import java.util.HashMap;

/**
 * The screen for adding readings to a flowsheet; shows the flowsheet it was opened for.
 */
public class AddFlowsheetReadingsActivity extends TitledMyChartActivity {
    /**
     * Keys carry the class name so they do not clash with extras of other screens.
     */
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#flowsheet";
    private static final String EXTRA_ROW_ID = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#rowId";
    private static final String EXTRA_READINGS = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#readings";
    private static final String EXTRA_INCOMING_START = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#incomingStart";
    static final String EXTRA_DATE = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#date";

    /**
     * The flowsheet is the only extra this screen reads; the others are put in by createIntent and
     * by FlowsheetHelper.addReadingsForDate.
     */
    static Intent makeIntent(Context context, Flowsheet flowsheet) {
        return new Intent(context, AddFlowsheetReadingsActivity.class).putExtra(EXTRA_FLOWSHEET, flowsheet);
    }

    static Intent createIntent(Context context, Flowsheet flowsheet, String rowId, HashMap<String, FlowsheetReading> readings,
                               boolean incomingStart) {
        // The readings map goes in as a Serializable HashMap.
        return makeIntent(context, flowsheet).putExtra(EXTRA_ROW_ID, rowId).putExtra(EXTRA_READINGS, readings)
                .putExtra(EXTRA_INCOMING_START, incomingStart);
    }

    @Override
    protected void setUpContent() {
        Flowsheet flowsheet = getIntent().getParcelableExtra(EXTRA_FLOWSHEET);
        TextView view = new TextView(this);
        // Without a flowsheet the title is left unchanged and an empty text view is shown.
        if (flowsheet != null) {
            setTitle(flowsheet.getName());
            view.setText(flowsheet.getName());
        }
        setContentView(view);
    }
}
