/*
 * Ties a feed cell to the RecyclerView and gives the cell the person being shown and the feed's
 * two listeners. The constructor registers the holder with the cell, so the cell can reach these
 * through its containerViewHolder field. bind records the person before handing the item to the
 * cell, so the cell's own bind can already read getPerson.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.FeatureListener;
import com.brivitra.patientengagement.homepage.FeedActionListener;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;

/**
 * View holder of the feed list holding one feed cell, with the person the feed is for and the feed's listeners.
 */
public class FeedContainerViewHolder extends RecyclerView.ViewHolder {
    /**
     * Replaced on each bind, and null until the first bind.
     */
    public IPEPerson mPerson;
    private final AbstractFeedCell cell;
    private final FeatureListener featureListener;
    private final FeedActionListener feedActionListener;

    public FeedContainerViewHolder(AbstractFeedCell cell, FeatureListener featureListener, FeedActionListener feedActionListener) {
        super(cell);
        this.cell = cell;
        this.featureListener = featureListener;
        this.feedActionListener = feedActionListener;
        // Registered here rather than in bind, so the cell knows its holder from creation on.
        cell.setContainerViewHolder(this);
    }

    public void bind(AbstractFeedItem item, IPEPerson person) {
        mPerson = person;
        cell.bind(item);
    }

    public IPEPerson getPerson() {
        return mPerson;
    }

    public FeatureListener getFeatureListener() {
        return featureListener;
    }

    public FeedActionListener getFeedActionListener() {
        return feedActionListener;
    }
}
