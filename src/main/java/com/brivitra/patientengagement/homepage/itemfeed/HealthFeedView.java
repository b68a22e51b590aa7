/*
 * A RecyclerView that shows one person's part of the shared item feed. setPerson moves its
 * observer from the old feed LiveData to the one that ItemFeedRepository gives for the new person,
 * tied to the owner's lifecycle. Each onChanged rebuilds the item list from the subject group
 * whose account matches the person, then hands that list to the inner adapter. The view is also
 * the FeatureListener and FeedActionListener given to every cell, so taps come back here: a
 * MyChart home link switches the feed's person, and other actions open the feature through
 * HomePageComponentAPI.openFeature.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.FeatureListener;
import com.brivitra.patientengagement.homepage.FeedActionListener;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.AbstractFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FeedContainerViewHolder;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedAccountGroup;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.ItemFeedRepository;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.ItemFeedSubjectsResponse;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.ObserverTrackingLiveData;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ResultGroupFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountsGroupItem;
import com.brivitra.patientengagement.homepage.menu.HomeMenuActions;

import java.util.ArrayList;
import java.util.List;

/**
 * The health feed of one person: the person's group of the item feed, each item in its feed cell. Taps open the
 * feature for the person, or switch the feed to another person.
 */
public class HealthFeedView extends RecyclerView implements ItemFeedRepository.FeedObserver, FeatureListener, FeedActionListener {
    /**
     * The fragment view or activity whose lifecycle bounds every observation of the feed.
     */
    private final LifecycleOwner owner;
    private final UserContext userContext;
    private final FeedAdapter adapter = new FeedAdapter();
    /**
     * The person whose group is filtered out of each response and bound into each cell.
     */
    private IPEPerson person;
    private ObserverTrackingLiveData<ItemFeedSubjectsResponse> feed;

    public HealthFeedView(Context context, LifecycleOwner owner, UserContext userContext, IPEPerson person) {
        super(context);
        this.owner = owner;
        this.userContext = userContext;
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
        // Called after the adapter is set, so the first data delivered to onChanged has an adapter
        // to go into.
        setPerson(person);
    }

    /** Shows the feed of the person, loading it if it isn't held yet. */
    public void setPerson(IPEPerson person) {
        if (feed != null) {
            // Removing the old observer first keeps a previous person's feed from overwriting the
            // rows of the new person.
            feed.removeObserver(this);
        }
        this.person = person;
        feed = ItemFeedRepository.getFeed(getContext(), userContext, person);
        feed.observe(owner, this);
    }

    public IPEPerson getPerson() {
        return person;
    }

    @Override
    public void onChanged(ItemFeedSubjectsResponse response) {
        List<AbstractFeedItem> items = new ArrayList<>();
        if (response != null && response.getSubjects() != null) {
            for (FeedAccountGroup group : response.getSubjects()) {
                // Matching ignores case, and the person's identifier must be non-null; groups of
                // other accounts are skipped.
                if (!person.getIdentifier().equalsIgnoreCase(group.getAccountId())) {
                    continue;
                }
                if (group.getFeedItems() != null) {
                    items.addAll(group.getFeedItems());
                }
                if (group.getLinkedAccounts() != null) {
                    // The linked accounts are wrapped into one group item, which is added only if
                    // its account list is not empty.
                    LinkedAccountsGroupItem linked = new LinkedAccountsGroupItem(getContext(), group.getLinkedAccounts(), group.getAccountId());
                    if (!linked.getAccounts().isEmpty()) {
                        items.add(linked);
                    }
                }
                // The explore more group is added only when it has at least one item.
                if (group.getExploreMoreGroupItem() != null && !group.getExploreMoreGroupItem().getExploreMoreItems().isEmpty()) {
                    items.add(group.getExploreMoreGroupItem());
                }
            }
        }
        adapter.setItems(items);
    }

    @Override
    public void handleLinkAction(Context context, IPEPerson person, String uri, String organizationId) {
        // Only a link to the MyChart home, compared without regard to scheme and with a non-null
        // person, switches the feed; any other URI is ignored here.
        if (StringUtils.schemeInsensitiveCompare(uri, DeepLinkFeatureIdentifier.MYCHART_HOME.getFeatureString()) && person != null) {
            setPerson(person);
        }
    }

    @Override
    public void populateMenu(Context context, IPEPerson person, HomeMenuActions menuActions) {
    }

    @Override
    public void onFeedAction(Context context, IPEPerson person, HomeMenuActions feedAction) {
        // Every such action is audited as MENU_SELECTED with an empty string, whatever the action
        // was.
        HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_SELECTED, ""));
    }

    @Override
    public void onFeedActionWithLabels(Context context, IPEPerson person, String actionType, String labelText) {
        // actionType is the action's URI, passed on as the deep link; the label is not used.
        HomePageComponentAPI.openFeature(context, person, actionType);
    }

    /** Makes a feed cell for each item, chosen by the item's type. */
    private class FeedAdapter extends RecyclerView.Adapter<FeedContainerViewHolder> {
        private final List<AbstractFeedItem> items = new ArrayList<>();

        /**
         * Replaces the whole list and rebinds every row through notifyDataSetChanged.
         */
        void setItems(List<AbstractFeedItem> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the layout resource ID itself, so onCreateViewHolder can inflate it
            // directly; for example, a ResultGroupFeedItem gets the result group cell, and any
            // unmatched item gets the plain feed cell.
            AbstractFeedItem item = items.get(position);
            if (item instanceof ResultGroupFeedItem) {
                return R.layout.wp_hmp_result_group_feed_cell;
            } else if (item instanceof ExploreMoreGroupItem) {
                return R.layout.wp_hmp_explore_more_group_feed_cell;
            } else if (item instanceof LinkedAccountsGroupItem) {
                return R.layout.wp_hmp_linked_account_group_feed_cell;
            }
            return R.layout.wp_hmp_feed_cell;
        }

        @NonNull
        @Override
        public FeedContainerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Casting assumes that each of these layouts has an AbstractFeedCell as its root.
            AbstractFeedCell cell = (AbstractFeedCell) LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            // This view serves as both the feature listener and the feed action listener of every
            // cell.
            return new FeedContainerViewHolder(cell, HealthFeedView.this, HealthFeedView.this);
        }

        @Override
        public void onBindViewHolder(@NonNull FeedContainerViewHolder holder, int position) {
            AbstractFeedItem item = items.get(position);
            holder.bind(item, person);
            // Only a FeedItem can carry a primary action; for every other item the click handler
            // is cleared, so a recycled row cannot keep the handler of an earlier item.
            Action action = item instanceof FeedItem ? ((FeedItem) item).getPrimaryAction() : null;
            if (action != null) {
                // The person is read from the holder when the row is tapped, not captured at bind
                // time.
                holder.itemView.setOnClickListener(v -> onFeedActionWithLabels(getContext(), holder.getPerson(), action.getUri(), action.getLabel()));
            } else {
                holder.itemView.setOnClickListener(null);
            }
        }
    }
}
