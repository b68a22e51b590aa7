package epic.mychart.android.library.springboard;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.customobjects.ResultSet;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.utilities.Session;

/**
 * The springboard home screen: lists the features the current patient can open.
 */
public class MainActivity extends PostLoginMyChartActivity {
    private final List<SpringboardItem> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> openItem(items.get(position)));
        setContentView(listView);
        buildSpringboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SpringboardHelper.consumeRefreshRequest()) {
            buildSpringboard();
        }
    }

    private void buildSpringboard() {
        IWPPatient patient = Session.getCurrentPatientAccess();
        SpringboardBuilder builder = new SpringboardBuilder();
        builder.setPatient(patient != null ? patient : Session.getCurrentPatient());
        showItems(builder, null);
        // The server's custom features (and its names for standard features) come next
        ExtensibleLinkService.fetchCustomFeatures(new ExtensibleLinkService.CustomFeatureListCallback() {
            @Override
            public void onFailure(ServiceError error) {
            }

            @Override
            public void onSuccess(ResultSet<CustomFeature> customFeatures) {
                if (!isFinishing()) {
                    showItems(builder, customFeatures.getItems());
                }
            }
        });
    }

    private void showItems(SpringboardBuilder builder, List<CustomFeature> customFeatures) {
        items.clear();
        Map<String, Integer> alertCounts = new HashMap<>();
        if (customFeatures != null) {
            builder.addFeatures(this, items, alertCounts, customFeatures, null);
        }
        builder.addStandardFeatures(this, items, alertCounts, null);
        adapter.clear();
        for (SpringboardItem item : items) {
            adapter.add(item.getTitle());
        }
    }

    private void openItem(SpringboardItem item) {
        if (item instanceof CustomFeature && (((CustomFeature) item).getType() == CustomFeature.WPFeatureType.FDI
                || ((CustomFeature) item).getType() == CustomFeature.WPFeatureType.CONTEXTUAL_FDI)) {
            // Links to other systems are resolved by the server first
            ((CustomFeature) item).launch(this, null, null);
            return;
        }
        Intent intent = item.buildIntent(this);
        if (intent != null) {
            startActivity(intent);
        }
    }
}
