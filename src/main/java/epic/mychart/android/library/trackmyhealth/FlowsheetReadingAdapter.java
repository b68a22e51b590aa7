/*
 * Feeds a RecyclerView with a flowsheet row's readings, with date section headers mixed into the
 * same list as the readings. getItemViewType and onCreateViewHolder agree on two view-type codes.
 * onBindViewHolder binds headers with their section title and binds readings through
 * FlowsheetRowViewHolder. Adding a reading starts AddFlowsheetReadingsActivity for a result on the
 * owning fragment, so that fragment receives the result.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.SectionHeaderViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for flowsheet readings and their section headers.
 */
class FlowsheetReadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Fragment fragment;
    private Flowsheet flowsheet;
    private FlowsheetRowWithReadings rowWithReadings;
    /**
     * Header entries sit at their display positions, so adapter positions map one to one onto this
     * list.
     */
    private List<FlowsheetReading> readings;

    public FlowsheetReadingAdapter(Fragment fragment, Flowsheet flowsheet,
                                   FlowsheetRowWithReadings rowWithReadings,
                                   List<FlowsheetReading> readings) {
        this.fragment = fragment;
        this.flowsheet = flowsheet;
        this.rowWithReadings = rowWithReadings;
        this.readings = readings;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a FlowsheetReadingSectionHeader at position 0 yields 2, and any other reading
        // yields 1.
        FlowsheetReading reading = readings.get(position);

        int itemViewType;
        if (reading instanceof FlowsheetReadingSectionHeader) {
            itemViewType = TYPE_SECTIONHEADER;
        } else {
            itemViewType = TYPE_READING;
        }
        return itemViewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final FlowsheetReading reading = readings.get(position);
        if (reading instanceof FlowsheetReadingSectionHeader) {
            SectionHeaderViewHolder viewHolder = ((SectionHeaderViewHolder) holder);
            // The fragment's context is used both for the title text and for the bind.
            String dateKey = (((FlowsheetReadingSectionHeader) reading)).getSectionTitle(fragment.getContext());
            viewHolder.bind(dateKey, fragment.getContext());
        } else {
            FlowsheetRowViewHolder viewHolder = (FlowsheetRowViewHolder) holder;
            viewHolder.bind(flowsheet,
                    rowWithReadings,
                    reading,
                    new FlowsheetRowViewHolder.FlowsheetRowListener() {
                        @Override
                        public void onAddReading(Flowsheet flowsheet, FlowsheetRowWithReadings row, FlowsheetReading readingToAdd) {
                            // incomingStart ends up true only for a reading that is not the last
                            // and has no next reading. Example: the last reading gives false; a
                            // FlowsheetTwoReadings with a next reading gives false; a non-last
                            // reading without one gives true.
                            boolean next = false;

                            boolean lastItem = readingToAdd.isLastReading();
                            if (!lastItem && readingToAdd instanceof FlowsheetTwoReadings) {
                                next = ((FlowsheetTwoReadings) readingToAdd).hasNextReading();
                            }

                            boolean incomingStart = !lastItem && !next;

                            // The row's existing readings are gathered and passed to the add
                            // screen.
                            HashMap<String, FlowsheetReading> readingInformation =
                                    FlowsheetHelper.getReadingInformation(flowsheet, readingToAdd.getRowId());
                            // Uses the adapter's flowsheet field, not the flowsheet argument
                            // passed to this listener.
                            Intent i = AddFlowsheetReadingsActivity.createIntent(fragment.getContext(), FlowsheetReadingAdapter.this.flowsheet, readingToAdd.getRowId(), readingInformation, incomingStart);
                            // Launched through the fragment, so the result is delivered to its
                            // onActivityResult with request code 12345.
                            fragment.startActivityForResult(i, FLOWSHEET_ADD_READING_REQUEST_CODE);
                        }
                    });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_SECTIONHEADER:
                v = inflater.inflate(R.layout.wp_section_header_view_holder, parent, false);
                return new SectionHeaderViewHolder(v);
            case TYPE_READING:
                v = inflater.inflate(R.layout.wp_tmh_flowsheet_row_detail_cell, parent, false);
                return new FlowsheetRowViewHolder(v);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return readings.size();
    }

    /**
     * These codes must match the values returned by getItemViewType.
     */
    private final static int TYPE_SECTIONHEADER = 2;
    private final static int TYPE_READING = 1;
    private final static int FLOWSHEET_ADD_READING_REQUEST_CODE = 12345;
}
