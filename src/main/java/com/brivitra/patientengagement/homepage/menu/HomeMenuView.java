/*
 * A searchable menu panel for one person, built in code: a search field, a list of matching
 * feature names and a close button. It starts hidden. open clears the query, lists every feature
 * and shows the panel. Each text change recomputes the results from the person's static menus,
 * then logs an audit event with the new query and results. Choosing a row hides the panel, logs
 * the choice and opens the feature's launch URI.
 */
package com.brivitra.patientengagement.homepage.menu;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent.MenuActionType;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuSearchItem;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The home page menu of a person: the features of the person's menus, searched by name. Opening, typing, choosing a
 * feature and closing are audited through {@link HomePageMenuAuditEventUtils}.
 */
public class HomeMenuView extends LinearLayout {
    private final IPEPerson person;
    private final EditText searchField;
    private final ArrayAdapter<String> adapter;
    /**
     * Parallel to the adapter's rows: entry i is the result behind row i, and the click listener
     * relies on that.
     */
    private final List<SearchResult> results = new ArrayList<>();
    /**
     * The last query handled. It is compared with new text to skip repeats and to tell typing from
     * deleting.
     */
    private String query = "";

    public HomeMenuView(Context context, IPEPerson person) {
        super(context);
        this.person = person;
        setOrientation(VERTICAL);
        // Hidden until open is called; isOpen reads this visibility.
        setVisibility(GONE);
        searchField = new EditText(context);
        searchField.setHint(R.string.wp_home_menu_search_hint);
        addView(searchField);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // position indexes results directly. This holds because search fills results and the
        // adapter together, in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> select(results.get(position)));
        // Zero height with weight 1 gives the list the space left between the field and the close
        // button.
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        Button close = new Button(context);
        close.setText(R.string.wp_home_menu_close);
        close.setOnClickListener(v -> close());
        addView(close);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.equals(query)) {
                    return;
                }
                // Example: with query "card", the text "car" is shorter, giving INPUT_DELETED.
                // "cards" gives INPUT_ENTERED, and "" gives INPUT_CLEARED. A replacement of equal
                // length, such as "bard", also counts as entered.
                MenuActionType action = text.isEmpty() ? MenuActionType.INPUT_CLEARED
                        : text.length() < query.length() ? MenuActionType.INPUT_DELETED : MenuActionType.INPUT_ENTERED;
                // Updated before search, which reads it, and before the audit event, so both see
                // the new text.
                query = text;
                search();
                HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(action, query, results));
            }
        });
    }

    public boolean isOpen() {
        return getVisibility() == VISIBLE;
    }

    public void open() {
        // query is reset before setText, so the watcher sees unchanged text and returns early.
        // Open therefore logs only MENU_OPEN, not an input event.
        query = "";
        searchField.setText("");
        // Runs before the panel is shown. An empty term matches every non-null name, so the full
        // list is ready.
        search();
        setVisibility(VISIBLE);
        HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(MenuActionType.MENU_OPEN, query, results));
    }

    public void close() {
        setVisibility(GONE);
        // The closing event carries only the query, not the results.
        HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(MenuActionType.MENU_CLOSED, query));
    }

    /** Lists the person's features for the query again (the menus have loaded). */
    public void refresh() {
        // Keeps the current query and logs nothing.
        search();
    }

    private void select(SearchResult result) {
        // Hidden directly rather than through close, so a selection logs no MENU_CLOSED event.
        setVisibility(GONE);
        HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(MenuActionType.MENU_SELECTED, query,
                new HomePageMenuSearchItem(result.getFeature().getId(), result.getMatchedDescription())));
        HomePageComponentAPI.openFeature(getContext(), person, result.getFeature().getLaunchUri());
    }

    /** Lists the person's menu features whose names hold the query. */
    private void search() {
        results.clear();
        adapter.clear();
        // With no menus stored for this identifier, the loop is skipped and the list stays empty
        // until a later search or refresh.
        MenuGroup[] groups = HomePageComponentAPI.getStaticMenus().get(person.getIdentifier());
        // Trimmed and lower-cased with the default locale, as the names are below. So " Lab "
        // becomes "lab" and matches "Lab Results".
        String term = query.trim().toLowerCase(Locale.getDefault());
        for (int g = 0; groups != null && g < groups.length; g++) {
            for (MenuItem item : groups[g].getMenuItems()) {
                // Items without a name are skipped. A feature listed in several groups appears
                // once per group.
                if (item.getName() != null && item.getName().toLowerCase(Locale.getDefault()).contains(term)) {
                    results.add(new SearchResult(item, item.getName()));
                    adapter.add(item.getName());
                }
            }
        }
    }
}
