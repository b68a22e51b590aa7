/*
 * Loads the phonebook, groups its organizations by country and shows the groups, all expanded, in
 * an expandable list. Group headers come from a CountryAdapter built from the adapter's own group
 * keys, so header position i shows the country of group i. Tapping an organization returns it in
 * the EXTRA_ADD extra with RESULT_OK. A failed load finishes with RESULT_CANCELED and no data.
 */
package epic.mychart.android.library.prelogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ResultSet;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.prelogin.phonebook.PhonebookHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists the phonebook's organizations by country; picking one returns it (RESULT_OK) to the preferred providers list.
 */
public class WebServerListActivity extends AppCompatActivity {
    /**
     * This is the result key, and whoever reads this activity's result must use the same string.
     */
    private static final String EXTRA_ADD = "epic.mychart.android.library.prelogin.PreferredProvidersActivity.Extra_addorgid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ExpandableListView listView = new ExpandableListView(this);
        setContentView(listView);
        setTitle(R.string.wp_prelogin_selected_organization_list_title);

        PhonebookHelper.loadOrganizations(this, new PhonebookHelper.PhonebookLoadCallback() {
            @Override
            public void onPhonebookLoaded(ResultSet<WebServer> webServers, boolean isCachedResults) {
                // A TreeMap keeps the countries sorted by code. An organization with no country
                // goes under the empty key, which sorts before every code.
                Map<String, List<WebServer>> byCountry = new TreeMap<>();
                for (WebServer server : webServers.getItems()) {
                    // the country adapter reads ISO 3166 alpha-3 codes ("USA"), the phonebook gives alpha-2 ("US")
                    String country = server.getCountry() == null ? "" : new Locale("", server.getCountry()).getISO3Country();
                    if (!byCountry.containsKey(country)) {
                        byCountry.put(country, new ArrayList<>());
                    }
                    byCountry.get(country).add(server);
                }
                final WebServerListAdapter adapter = new WebServerListAdapter(WebServerListActivity.this, byCountry) {
                    // Field initializers run after the WebServerListAdapter constructor, so the
                    // groups already exist when countries(this) reads them.
                    private final CountryAdapter countryAdapter = new CountryAdapter(WebServerListActivity.this, countries(this));

                    @Override
                    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                        return countryAdapter.getView(groupPosition, convertView, parent);
                    }
                };
                listView.setAdapter(adapter);
                // Every group starts expanded, so all organizations are visible without tapping a
                // country.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
                listView.setOnChildClickListener((parent, view, groupPosition, childPosition, id) -> {
                    Intent result = new Intent();
                    // The chosen organization goes back whole as an extra, and the activity ends
                    // at once. Returning true marks the tap handled.
                    result.putExtra(EXTRA_ADD, (WebServer) adapter.getChild(groupPosition, childPosition));
                    setResult(RESULT_OK, result);
                    finish();
                    return true;
                });
            }

            @Override
            public void onPhonebookLoadFailed(ServiceError serviceError) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /** The adapter's country codes, in the order of its groups. */
    private static ArrayList<String> countries(WebServerListAdapter adapter) {
        // Walks the groups in order, so each index in the list matches the group position the
        // header view is asked for.
        ArrayList<String> countries = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            countries.add((String) adapter.getGroup(i));
        }
        return countries;
    }
}
