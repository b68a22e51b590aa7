/*
 * Supplies the pager hooks of FeedPagerGroupFeedCell for an ExploreMoreGroupItem: page count, page
 * items, header image, title, page layout and one ExploreMoreViewHolder per page, which binds each
 * page item. The cell passes itself to every page as the FeedActionListener, so actions from a
 * page's buttons are forwarded to the listener of containerViewHolder. Each item-based override
 * casts to ExploreMoreGroupItem, so this cell must be bound only to that item type.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.exploremore

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.homepage.FeedActionListener
import com.brivitra.patientengagement.homepage.ImageSourceFactory
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.FeedPagerGroupFeedCell
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem
import com.brivitra.patientengagement.homepage.menu.HomeMenuActions

class ExploreMoreGroupFeedCell : FeedPagerGroupFeedCell, FeedActionListener {
    /**
     * Constructor
     * @param context context
     * @param attrs   A collection of attributes, as found associated with a tag in an XML document.
     * See {@link AttributeSet}.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Constructor
     * @param context  context
     * @param attrs    A collection of attributes, as found associated with a tag in an XML document.
     * See {@link AttributeSet}.
     * @param defStyle the resource id of a style with extra styling attributes
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * The cast holds because createPageHolder only makes ExploreMoreViewHolder. The person is null
     * when there is no containerViewHolder.
     */
    override fun bindPageItem(
        pageHolder: PageHolder,
        pagerItem: PageItem
    ) {
        (pageHolder as ExploreMoreViewHolder).bind(
            pagerItem,
            containerViewHolder?.getPerson(),
            this
        )
    }

    /**
     * The count is the size of the same list getPageItems returns, so three explore-more items
     * give three pages. A null or different item type throws on the cast.
     */
    override fun getPageCount(item: AbstractFeedItem?): Int {
        return (item as ExploreMoreGroupItem).getExploreMoreItems().size
    }

    override fun getPageItems(item: AbstractFeedItem?): MutableList<out PageItem> {
        return (item as ExploreMoreGroupItem).getExploreMoreItems()
    }

    /**
     * The header icon is resolved from the group's header icon key through ImageSourceFactory.
     */
    override fun getImageSource(item: AbstractFeedItem?): IImageDataSource {
        val exploreMoreGroupItem = item as ExploreMoreGroupItem
        return ImageSourceFactory.getImageDataSource(
            context,
            exploreMoreGroupItem.getHeaderIconKey()
        )
    }

    override fun getTitle(item: AbstractFeedItem?): String {
        return (item as ExploreMoreGroupItem).headerDisplayText
    }

    /**
     * Each page's layout must contain the view ids that ExploreMoreViewHolder looks up in its
     * fields.
     */
    override fun getItemLayoutId(): Int {
        return R.layout.wp_hmp_explore_more_item
    }

    override fun createPageHolder(pageView: View): PageHolder {
        return ExploreMoreViewHolder(pageView)
    }

    override fun onFeedAction(
        context: Context?,
        person: IPEPerson?,
        feedAction: HomeMenuActions?
    ) {
        // Forwards the page action to the container's listener. This throws if containerViewHolder
        // is null when a page button fires.
        containerViewHolder!!.getFeedActionListener().onFeedAction(context, person, feedAction)
    }

    override fun onFeedActionWithLabels(
        context: Context?,
        person: IPEPerson?,
        actionType: String?,
        labelText: String?
    ) {
        // Label-based actions are forwarded the same way, with the same non-null requirement on
        // containerViewHolder.
        containerViewHolder!!.getFeedActionListener()
            .onFeedActionWithLabels(context, person, actionType, labelText)
    }
}
