/*
 * A linear layout manager whose smooth scrolls end with the target item aligned to the start edge,
 * so a horizontal list of pages settles on a whole page.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout manager whose smooth scrolls bring the target item to the start, as pages do.
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {
    public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                // LinearSmoothScroller's default preference depends on the scroll direction.
                // Forcing start alignment makes forward and backward scrolls both end with the
                // target page at the start edge. Only the horizontal preference is changed.
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
