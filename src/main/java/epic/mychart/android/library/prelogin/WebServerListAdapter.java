/*
 * Turns a map from section titles to web server lists into the groups and rows of an expandable
 * list. The constructor sorts the titles with a locale-aware collator, drops sections with no
 * servers, and copies the rest into two parallel lists indexed by group position. Every accessor
 * and view method reads those two lists by position. Server rows are inflated when no recycled
 * view is given and then filled by WebServerChildBinder. Group headers keep their title TextView
 * in the view tag so that reused headers need no lookup.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A custom adapter for displaying groups of web servers.
 *
 */
public class WebServerListAdapter extends BaseExpandableListAdapter {
    /**
     * Index i here and index i in groupTitles describe the same group; both lists are filled only
     * in the constructor, so they stay the same length.
     */
    private final List<ArrayList<WebServer>> serversByGroup = new ArrayList<>(); // Data structure containing all web server info for the adapter.
    private final List<String> groupTitles = new ArrayList<>(); // The titles of the groups, stored in the same order as they appear in serversByGroup.
    private final Context context;
    private final int itemLayoutId;

    private final WebServerChildBinder childBinder;

    /**
     * Constructs a new WebServerListAdapter.
     * @param context The context that this adapter belongs to.
     * @param serverMap A map of server models to display, grouped into their title sections.
     */
    @SuppressWarnings("unchecked")
    public WebServerListAdapter(Context context, Map<String, ? extends List<WebServer>> serverMap) {
        this.context = context;
        itemLayoutId = R.layout.wp_web_server_list_item;
        childBinder = new WebServerChildBinder();
        // Generate the list of the server groups and sort them.
        ArrayList<String> sections = new ArrayList<>(serverMap.keySet());
        // SECONDARY strength ignores case but keeps accents, so "alpha" and "Alpha" compare equal
        // and keep their keySet order, since the sort is stable; canonical decomposition makes
        // composed and decomposed accents compare the same.
        Collator collator = Collator.getInstance(Locale.getDefault());
        collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        collator.setStrength(Collator.SECONDARY);
        Collections.sort(sections, collator);
        
        // Build the web server data structure.
        for (String section : sections) {
            // Each key must map to a non-null list, because isEmpty is called on it directly.
            List<WebServer> servers = serverMap.get(section);
            // Empty sections are skipped, so a header never appears without rows; for example,
            // {"B":[s1], "A":[]} gives one group, "B", at position 0.
            if (!servers.isEmpty()) {
                // The group's index is taken before adding it, so it points at the new list.
                int i = serversByGroup.size();
                serversByGroup.add(new ArrayList<WebServer>());
                groupTitles.add(section);
                for (WebServer server : servers) {
                    serversByGroup.get(i).add(server);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Accessor Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return serversByGroup.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids come from hashCode, and two servers can share one; because hasStableIds returns
        // false, the list does not treat ids as lasting across data changes.
        return serversByGroup.get(groupPosition).get(childPosition).hashCode();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return serversByGroup.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupTitles.get(groupPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // View Methods and Accessors
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; a recycled row skips this and is simply rebound below.
            convertView = inflater.inflate(itemLayoutId, null);
        }
        childBinder.bindChild(childPosition, convertView,
                serversByGroup.get(groupPosition).get(childPosition));
        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.wp_expandable_list_group, parent, false);
            // Storing the title view as the tag lets the cast on the next line work for any header
            // this method has created.
            convertView.setTag(convertView.findViewById(R.id.ExpandableListGroup_Title));
        }
        ((TextView) convertView.getTag()).setText(groupTitles.get(groupPosition));
        // The resource is fixed for a configuration, so every header gets the same gravity and
        // recycled headers stay consistent.
        if (context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            ((TextView) convertView.getTag()).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
            
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
