/*
 * A fragment that shows the care team as a scrolling vertical list. The provider and organization
 * lists travel in the fragment's arguments as parcelable lists. The view is built in code from
 * those arguments. A text header is added for each organization first, then a card for each
 * provider after all the headers.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the patient's care team: a card for each provider, under the organizations they come from.
 */
public class CareTeamFragment extends Fragment {
    private static final String KEY_PROVIDERS = "CareTeamFragment.providers";
    private static final String KEY_ORGANIZATIONS = "CareTeamFragment.organizations";

    /**
     * Copies both lists into ArrayLists because Bundle.putParcelableArrayList needs an ArrayList.
     * The fragment must be created here, since onCreateView calls requireArguments, and that
     * throws if no arguments were set.
     */
    public static CareTeamFragment newInstance(List<Provider> providers, List<OrganizationInfo> organizations) {
        CareTeamFragment fragment = new CareTeamFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_PROVIDERS, new ArrayList<>(providers));
        args.putParcelableArrayList(KEY_ORGANIZATIONS, new ArrayList<>(organizations));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // A missing list comes back as null and just adds nothing, so empty or absent lists give
        // an empty scroll view.
        List<OrganizationInfo> organizations = requireArguments().getParcelableArrayList(KEY_ORGANIZATIONS);
        if (organizations != null) {
            for (OrganizationInfo organization : organizations) {
                TextView header = new TextView(context);
                header.setText(organization.getName());
                list.addView(header);
            }
        }
        // Both feature flags are read once each time the view is created and passed to every card.
        // If a flag changes, the cards show it only after the view is created again.
        boolean canMessage = BaseFeatureType.MESSAGES_LIST.isFeatureEnabled();
        boolean canSchedule = BaseFeatureType.SCHEDULE_APPOINTMENT.isFeatureEnabled();
        List<Provider> providers = requireArguments().getParcelableArrayList(KEY_PROVIDERS);
        if (providers != null) {
            for (Provider provider : providers) {
                list.addView(new ProviderCardView(context, provider, canMessage, canSchedule).build());
            }
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        return scrollView;
    }
}
