package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;

/**
 * A cell of the home page feed, inflated from a layout and bound to one feed item.
 */
public abstract class AbstractFeedCell extends FrameLayout {
    /** The feed view holder showing this cell: the person and the listeners of the feed. */
    protected FeedContainerViewHolder containerViewHolder;

    public AbstractFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void setContainerViewHolder(FeedContainerViewHolder containerViewHolder) {
        this.containerViewHolder = containerViewHolder;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    /** Finds the cell's child views once it is inflated. */
    protected abstract void findViews();

    public void bind(AbstractFeedItem item) {
    }

    /**
     * Called when one of the cell's action buttons was used; cells that log feature usage override it.
     */
    public void trackFeatureUsage(FeedActionButtonsControl.ActionButtonsListener listener, Action action) {
    }
}
