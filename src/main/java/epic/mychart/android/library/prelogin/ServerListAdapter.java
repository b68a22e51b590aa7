/*
 * Shows the preferred organizations, one row each, with the organization name and a delete mark
 * that is visible only in edit mode. The list given to the constructor is the one the ArrayAdapter
 * shows, so swaps made by moveItem change the displayed order directly. beginDrag, moveItem and
 * endDrag track the dragged row, which is drawn half transparent.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * The user's preferred organizations, with a delete button on each row in edit mode and drag-to-reorder support.
 */
class ServerListAdapter extends ArrayAdapter<WebServer> {
    private final List<WebServer> servers;
    private boolean editMode;
    /**
     * -1 means no row is being dragged, so every row is drawn opaque.
     */
    private int dragPosition = -1;

    ServerListAdapter(Context context, List<WebServer> servers, boolean editMode) {
        super(context, 0, servers);
        this.servers = servers;
        this.editMode = editMode;
    }

    void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    void beginDrag(int position) {
        dragPosition = position;
        notifyDataSetChanged();
    }

    void moveItem(int from, int to) {
        // Out-of-range positions are ignored. Otherwise the two rows trade places, so moveItem(0,
        // 2) on [A, B, C] gives [C, B, A], and the half-transparent highlight moves to position 2.
        if (from < 0 || to < 0 || from >= servers.size() || to >= servers.size()) {
            return;
        }
        Collections.swap(servers, from, to);
        dragPosition = to;
        notifyDataSetChanged();
    }

    void endDrag() {
        dragPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(getContext());
            // 16 density-independent pixels are turned into real pixels, for example 32 px at
            // density 2.
            int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            TextView name = new TextView(getContext());
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView delete = new TextView(getContext());
            delete.setText("\u2715");
            delete.setOnClickListener(v -> {
                // The delete tap is passed to the hosting activity only when that activity is a
                // PreferredProvidersActivity.
                if (getContext() instanceof PreferredProvidersActivity) {
                    ((PreferredProvidersActivity) getContext()).onDeleteItem(v);
                }
            });
            row.addView(delete);
        }
        ((TextView) row.getChildAt(0)).setText(getItem(position).getOrganizationName());
        row.getChildAt(1).setVisibility(editMode ? View.VISIBLE : View.GONE);
        row.setAlpha(position == dragPosition ? 0.5f : 1f);
        return row;
    }
}
