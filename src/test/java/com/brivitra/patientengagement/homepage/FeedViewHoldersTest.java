package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.exploremore.ExploreMoreViewHolder;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.linkedaccounts.LinkedAccountViewHolder;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedAccountGroup;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountsGroupItem;
import com.brivitra.patientengagement.homepage.menu.HomeMenuActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.utilities.Session;

/** The feed's linked-account and explore-more pages, bound to the stand-in's feed: what they show and what a tap hands on. */
@RunWith(RobolectricTestRunner.class)
public class FeedViewHoldersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> handed = new ArrayList<>();

    @Test
    public void pagesShowTheGroupAndHandOnTheirActions() throws Exception {
        FeedAccountGroup alex = ItemFeedTest.loadFeed(context).getSubjects().get(0);
        IPEPerson person = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess()).getPatient();
        LayoutInflater inflater = LayoutInflater.from(context);

        View explore = inflater.inflate(R.layout.wp_hmp_explore_more_item, null, false);
        new ExploreMoreViewHolder(explore).bind(alex.getExploreMoreGroupItem().getExploreMoreItems().get(0), person, new FeedActionListener() {
            public void onFeedAction(Context c, IPEPerson p, HomeMenuActions a) {
                handed.add("action");
            }

            public void onFeedActionWithLabels(Context c, IPEPerson p, String uri, String label) {
                handed.add(p.getIdentifier() + " " + uri + " " + label);
            }
        });
        assertEquals("Set health goals", ((TextView) explore.findViewById(R.id.wp_hmp_expre_more_item_title)).getText().toString());
        assertEquals("Track goals with your care team.", ((TextView) explore.findViewById(R.id.wp_hmp_explore_more_item_body)).getText().toString());
        ((ViewGroup) explore.findViewById(R.id.wp_feed_buttons_control)).getChildAt(0).performClick();

        View linked = inflater.inflate(R.layout.wp_hmp_linked_account_item, null, false);
        new LinkedAccountViewHolder(linked, new FeatureListener() {
            public void handleLinkAction(Context c, IPEPerson p, String uri, String organizationId) {
                handed.add(p.getIdentifier() + " " + uri + " " + organizationId);
            }

            public void populateMenu(Context c, IPEPerson p, HomeMenuActions m) {
            }
        }).bind(new LinkedAccountsGroupItem(context, alex.getLinkedAccounts(), alex.getAccountId()).getAccounts().get(0), person);
        assertEquals("North County Health", ((TextView) linked.findViewById(R.id.wp_hmp_linked_account_item_title)).getText().toString());
        assertEquals(View.VISIBLE, linked.findViewById(R.id.wp_hmp_linked_account_has_alerts).getVisibility()); // NCH has news
        assertEquals(View.GONE, linked.findViewById(R.id.wp_hmp_linked_account_failed_link).getVisibility());
        ((ViewGroup) linked.findViewById(R.id.wp_feed_buttons_control)).getChildAt(0).performClick();

        assertEquals(List.of("Z1001 epichttp://goals Try it", "Z1001 epichttp://home NCH"), handed);
    }
}
