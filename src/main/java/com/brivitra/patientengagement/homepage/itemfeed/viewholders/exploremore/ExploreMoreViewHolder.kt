/*
 * Binds one explore-more page: the image, a title tinted with the organization's TINT_COLOR, the
 * body text and the action buttons. It then sets up accessibility so the title announces title and
 * body together, while the buttons stay separately reachable.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.exploremore

import android.view.View
import android.widget.TextView
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.homepage.FeedActionListener
import com.brivitra.patientengagement.homepage.ImageSourceFactory
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.FeedPagerGroupFeedCell
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreItem

/**
 * View holder for a single page of an ExploreMoreGroupFeedCell.
 */
internal class ExploreMoreViewHolder(view: View) : FeedPagerGroupFeedCell.PageHolder(view) {
    private val image: ImageLoaderImageView =
        view.findViewById(R.id.wp_hmp_explore_more_item_image)
    private val titleView: TextView = view.findViewById(R.id.wp_hmp_expre_more_item_title)
    private val bodyView: TextView = view.findViewById(R.id.wp_hmp_explore_more_item_body)
    private val buttonsControl: FeedActionButtonsControl =
        view.findViewById(R.id.wp_feed_buttons_control)

    fun bind(pagerItem: FeedPagerGroupFeedCell.PageItem, person: IPEPerson?, listener: FeedActionListener?) {
        // Throws ClassCastException if the page item is not an ExploreMoreItem.
        val item = pagerItem as ExploreMoreItem
        val source = ImageSourceFactory.getImageDataSource(itemView.context, item.getImageKey())
        // When the key yields no image source, the image view is hidden with GONE, so it takes no
        // space on the page.
        if (source != null) {
            image.visibility = View.VISIBLE
            image.setImageSource(source, null, null, null, null)
        } else {
            image.visibility = View.GONE
        }

        titleView.text = item.getTitleText()
        // The title color is read from the current organization theme on every bind. This throws
        // if the organization context or organization is not set.
        titleView.setTextColor(
            ContextProvider.getInstance().organizationContext!!.organization!!
                .theme.getBrandedColor(
                titleView.context,
                IPETheme.BrandedColor.TINT_COLOR
            )
        )
        bodyView.text = item.getBodyText()
        // In ExploreMoreGroupFeedCell the listener is that cell itself, so button actions end up
        // at its container's listener.
        buttonsControl.bindActions(
            item,
            null,
            person,
            listener,
            item,
            true
        )

        // For example, the title Flu shots and the body Book today give the description Flu shots.
        // Book today, read as one announcement.
        val titleContentDescription = "${item.getTitleText()}.  ${item.getBodyText()}"
        titleView.contentDescription = titleContentDescription
        // Only the title takes focus, so a screen reader stops once per page instead of on the
        // body and the page root separately.
        titleView.isFocusable = true
        bodyView.isFocusable = false
        itemView.isFocusable = false

        titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        // The body and page root are left out of accessibility because their text is already in
        // the title's description. The buttons stay reachable on their own.
        bodyView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
        buttonsControl.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
    }
}
