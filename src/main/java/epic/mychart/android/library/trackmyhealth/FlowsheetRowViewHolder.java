/*
 * Displays one reading as a value text and a date text. The constructor creates the two TextViews
 * once and appends them to the item view. bind formats the value with the row's decimal places and
 * units, colors it by the abnormal flag through FlowsheetHelper, and sends taps to the listener
 * along with the flowsheet, row and reading.
 */
package epic.mychart.android.library.trackmyhealth;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.utilities.DateUtil;

/**
 * One reading of a row: its value and when it was taken. Tapping it adds a reading to the row.
 */
class FlowsheetRowViewHolder extends RecyclerView.ViewHolder {
    interface FlowsheetRowListener {
        void onAddReading(Flowsheet flowsheet, FlowsheetRowWithReadings row, FlowsheetReading reading);
    }

    private final TextView valueView;
    private final TextView dateView;

    FlowsheetRowViewHolder(View itemView) {
        super(itemView);
        // The item view must be a ViewGroup, or the casts below fail. The views are created once
        // per holder and reused on each bind.
        valueView = new TextView(itemView.getContext());
        dateView = new TextView(itemView.getContext());
        ((ViewGroup) itemView).addView(valueView);
        ((ViewGroup) itemView).addView(dateView);
    }

    void bind(final Flowsheet flowsheet, final FlowsheetRowWithReadings row, final FlowsheetReading reading,
              final FlowsheetRowListener listener) {
        String value = reading.getDisplayValue(true, row.getFormat());
        // Units follow a single space unless they are null or empty: "72" with "bpm" gives "72
        // bpm".
        valueView.setText(row.getUnits() == null || row.getUnits().isEmpty() ? value : value + " " + row.getUnits());
        valueView.setTextColor(FlowsheetHelper.getReadingTextColor(itemView.getContext(), reading.isAbnormal()));
        dateView.setText(DateUtil.formatDateTime(itemView.getContext(), reading.getDate(), DateUtil.DateFormatType.DATETIME));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called on every tap, so bind needs a non-null listener.
                listener.onAddReading(flowsheet, row, reading);
            }
        });
    }
}
