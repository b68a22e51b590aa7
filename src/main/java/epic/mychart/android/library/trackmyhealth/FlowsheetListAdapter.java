/*
 * Shows a flat list that mixes section headers and flowsheets in a RecyclerView. getItemViewType
 * picks the header or the flowsheet type by testing the item's class, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it in. A tap on a flowsheet is passed to the
 * hosting context when that context implements FlowsheetListFragment.FlowsheetActionListener. The
 * constructor keeps the caller's list itself, so later changes to that list need a notify call
 * before they show.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.SectionHeaderViewHolder;

import java.util.List;

/**
 * The flowsheets of the patient under their section titles; a tap opens the flowsheet.
 */
class FlowsheetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FLOWSHEET = 2;

    private final List<Flowsheet> flowsheets;

    FlowsheetListAdapter(List<Flowsheet> flowsheets) {
        this.flowsheets = flowsheets;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the runtime class of the item, so any FlowsheetSectionHeader in the
        // list is drawn as a header. The two type ids only need to differ.
        return flowsheets.get(position) instanceof FlowsheetSectionHeader ? TYPE_HEADER : TYPE_FLOWSHEET;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new SectionHeaderViewHolder(inflater.inflate(R.layout.wp_section_header_view_holder, parent, false));
        }
        // Flowsheets use the platform's one-line list item. The anonymous subclass is needed
        // because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Flowsheet flowsheet = flowsheets.get(position);
        final Context context = holder.itemView.getContext();
        // This tests the holder's class rather than the view type. Both come from the same
        // instanceof test on the item at this position, so they agree.
        if (holder instanceof SectionHeaderViewHolder) {
            ((SectionHeaderViewHolder) holder).bind(flowsheet.getName(), context);
            return;
        }
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(flowsheet.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the context does not implement the listener, the tap does nothing. The
                // flowsheet is always opened with trySignIn false.
                if (context instanceof FlowsheetListFragment.FlowsheetActionListener) {
                    ((FlowsheetListFragment.FlowsheetActionListener) context).openFlowsheet(flowsheet, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return flowsheets.size();
    }
}
