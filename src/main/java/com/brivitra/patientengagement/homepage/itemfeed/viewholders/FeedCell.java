/*
 * Shows the title of a FeedItem in a TitleTextView. The base cell calls findViews once inflation
 * finishes, and findViews forwards to bindViews, which looks the title view up by id. bind then
 * sets the title text, so the inflated layout must contain that id before any item is bound.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;

/**
 * A feed cell with a title, showing a {@link FeedItem}.
 */
public class FeedCell extends AbstractFeedCell {
    /** The title of a feed cell. */
    public static class TitleTextView extends AppCompatTextView {
        public TitleTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setSemiBoldText(CharSequence text) {
            // The medium sans-serif family gives the semi-bold look. The typeface is set again on
            // each call, before the text.
            setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            setText(text);
        }
    }

    protected TitleTextView titleTextView;

    public FeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void findViews() {
        bindViews();
    }

    protected void bindViews() {
        titleTextView = findViewById(R.id.wp_hmp_feed_title);
    }

    @Override
    public void bind(AbstractFeedItem item) {
        super.bind(item);
        // Items that are not FeedItems leave the title text unchanged.
        if (item instanceof FeedItem) {
            titleTextView.setSemiBoldText(((FeedItem) item).getTitleDisplayText());
        }
    }
}
