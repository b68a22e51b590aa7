/*
 * The springboard screen that lists feature titles in a ListView and opens the feature tapped.
 * buildSpringboard shows the standard features at once, then starts up to three async requests:
 * custom features, custom links and, when there is a patient access, alerts. Each successful
 * response calls showItems, which rebuilds the list from the current state. So the result does not
 * depend on which response comes back first. The items list and the adapter are filled in the same
 * order, so a tapped position indexes straight into items.
 */
package epic.mychart.android.library.springboard;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import epic.mychart.android.library.alerts.PushAlertManager;
import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.api.alerts.IWPAlert;
import epic.mychart.android.library.api.alerts.WPAPIAlerts;
import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.customobjects.ResultSet;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.utilities.Session;

/**
 * The springboard home screen: lists the features the current patient can open.
 */
public class MainActivity extends PostLoginMyChartActivity {
    /**
     * Each entry sits at the same index as its title in the adapter. showItems rebuilds both
     * together.
     */
    final List<SpringboardItem> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private List<CustomFeature> customFeatures;
    private List<CustomFeature> customLinks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        // Uses the position directly as an index, which holds only because showItems fills items
        // and the adapter in the same order.
        listView.setOnItemClickListener((parent, view, position, id) -> openItem(items.get(position)));
        setContentView(listView);
        buildSpringboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds only when SpringboardHelper.consumeRefreshRequest reports a pending refresh, so
        // an ordinary resume keeps the current list.
        if (SpringboardHelper.consumeRefreshRequest()) {
            buildSpringboard();
        }
    }

    private void buildSpringboard() {
        IWPPatient patient = Session.getCurrentPatientAccess();
        SpringboardBuilder builder = new SpringboardBuilder();
        // Uses the patient access when there is one, and the current patient otherwise. The alert
        // request below runs only when the access is not null.
        builder.setPatient(patient != null ? patient : Session.getCurrentPatient());
        // Clears the custom results from a previous build. Until the new responses arrive, only
        // the standard features are shown. A failed request leaves its part null and left out.
        customFeatures = null;
        customLinks = null;
        showItems(builder);
        // The server's custom features (and its names for standard features) come next
        ExtensibleLinkService.fetchCustomFeatures(new ExtensibleLinkService.CustomFeatureListCallback() {
            @Override
            public void onFailure(ServiceError error) {
            }

            @Override
            public void onSuccess(ResultSet<CustomFeature> customFeatures) {
                if (!isFinishing()) {
                    MainActivity.this.customFeatures = customFeatures.getItems();
                    showItems(builder);
                }
            }
        });
        // The organization's custom links are listed with them
        ExtensibleLinkService.fetchCustomLinks(new ExtensibleLinkService.LinkListCallback() {
            @Override
            public void onFailure(ServiceError error) {
            }

            @Override
            public void onSuccess(ResultSet<CustomFeature> links) {
                if (!isFinishing()) {
                    MainActivity.this.customLinks = links.getItems();
                    showItems(builder);
                }
            }
        });
        // The features' badges count the patient's alerts
        if (patient != null) {
            WPAPIAlerts.getAlertsForPatient(this, patient, new WPAPIAlerts.IWPAlertsCallback() {
                @Override
                public void onAlertsReceived(List<IWPAlert> alerts) {
                    if (!isFinishing()) {
                        showItems(builder);
                    }
                }

                @Override
                public void onAlertsFailed(IWPPatient patient, WPAPIError error) {
                }
            });
        }
    }

    /**
     * Runs on every response and rebuilds from scratch. The order is custom features, then
     * standard features, then custom links, each added only when present.
     */
    private void showItems(SpringboardBuilder builder) {
        items.clear();
        Map<String, Integer> alertCounts = new HashMap<>();
        for (BaseAlert alert : PushAlertManager.getInstance().getAlerts(Session.getCurrentPatientAccess())) {
            // Adds the counts per alert type string. Two alerts of the same type with counts 2 and
            // 3 give 5 for that type.
            alertCounts.merge(alert.getAlertType().getTypeString(), alert.getCount(), Integer::sum);
        }
        if (customFeatures != null) {
            builder.addFeatures(this, items, alertCounts, customFeatures, null);
        }
        builder.addStandardFeatures(this, items, alertCounts, null);
        if (customLinks != null) {
            items.addAll(customLinks);
        }
        adapter.clear();
        for (SpringboardItem item : items) {
            adapter.add(item.getTitle());
        }
    }

    private void openItem(SpringboardItem item) {
        // Custom features of type FDI or CONTEXTUAL_FDI are launched through their own launch
        // call. Every other item opens its own intent.
        if (item instanceof CustomFeature && (((CustomFeature) item).getType() == CustomFeature.WPFeatureType.FDI
                || ((CustomFeature) item).getType() == CustomFeature.WPFeatureType.CONTEXTUAL_FDI)) {
            // Links to other systems are resolved by the server first
            ((CustomFeature) item).launch(this, null, null);
            return;
        }
        Intent intent = item.buildIntent(this);
        // An item that builds no intent is ignored, so tapping it does nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }
}
