/*
 * Shows a feed card with a title, a tinted icon, a horizontally scrolling row of pages and a row
 * of dots marking the current page. Subclasses supply the layout, title, image, page items, page
 * count and how a page is built and bound, and PageAdapter calls back into the cell for each of
 * these. bind fills the header and installs a layout-change listener that reruns setupPager
 * whenever the width changes. setupPager measures every page to fix one shared height, then
 * installs the adapter and a scroll listener that moves the dot highlight. findViews must run
 * before bind, because the lateinit views are read there.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.UiUtil
import androidx.core.graphics.ColorUtils
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.AbstractFeedCell
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem

abstract class FeedPagerGroupFeedCell : AbstractFeedCell {

    abstract class PageHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Width the pager was last set up for; the layout listener compares against it to decide
     * whether to rebuild.
     */
    private var pagerWidth = 0
    /**
     * Kept so a rebind can remove the previous listener, which still holds the previous item.
     */
    private var layoutChangeListener : OnLayoutChangeListener? = null
    private lateinit var recyclerView : RecyclerView
    private lateinit var pageIndicator: LinearLayout
    private lateinit var pageTitle: TextView
    private lateinit var titleImage: ImageLoaderImageView
    private lateinit var containerLayout: LinearLayout

    interface PageItem {

    }

    abstract fun getItemLayoutId() : Int

    abstract fun getTitle(item : AbstractFeedItem?) : String

    abstract fun getImageSource(item : AbstractFeedItem?) : IImageDataSource

    abstract fun getPageItems(item : AbstractFeedItem?) : List<PageItem>

    abstract fun getPageCount(item : AbstractFeedItem?) : Int

    abstract fun createPageHolder(v : View) : PageHolder

    abstract fun bindPageItem(holder: PageHolder, item : PageItem)

    /**
     * Forces every page view to the same cellWidth and cellHeight, so all pages share the tallest
     * page's height.
     */
    class PageAdapter(private val mItems: List<PageItem>, private val cellWidth : Int, private val cellHeight : Int, private val feedCell: FeedPagerGroupFeedCell) : RecyclerView.Adapter<PageHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
            val inflater = LayoutInflater.from(parent.context)
            // Inflating against the parent without attaching gives the view non-null layoutParams,
            // which the next line relies on.
            val view = inflater.inflate(feedCell.getItemLayoutId(), parent, false)
            val layoutParams = view.layoutParams
            layoutParams.width = cellWidth
            layoutParams.height = cellHeight
            view.layoutParams = layoutParams
            return feedCell.createPageHolder(view)
        }

        override fun getItemCount(): Int {
            return mItems.size
        }

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            val item = mItems[position]
            feedCell.bindPageItem(holder, item)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * -1 means no page is highlighted yet, so the first setPageIndicatorColor call always
     * repaints.
     */
    private var currentPage : Int  = -1

    private fun setupPager(item: AbstractFeedItem, width: Int) {
        pagerWidth = width
        var pageWidth = width
        val pageCount = getPageCount(item)
        // With several pages each page takes 87.5% of the width so the next one shows at the edge,
        // e.g. 400px wide gives 350px pages.
        if (pageCount > 1) {
            val margin = .875f
            pageWidth = (width * margin).toInt()
        }
        // Measure every page at the page width to find the tallest one
        var maxHeight = 0
        val inflater = LayoutInflater.from(context)
        val layoutId = getItemLayoutId()
        // One detached holder is reused to measure every page; it is never added to the view tree.
        val holder = createPageHolder(inflater.inflate(layoutId, null, false))
        for (itemData in getPageItems(item)) {
            bindPageItem(holder, itemData)
            // A height spec of 0 is UNSPECIFIED, so each page reports its natural height at the
            // fixed width.
            holder.itemView.measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY), 0)
            maxHeight = Math.max(holder.itemView.measuredHeight, maxHeight)
        }
        val layoutManager = LinearLayoutManagerWithSmoothScroller(context, LinearLayoutManager.HORIZONTAL, false)
        layoutManager.isItemPrefetchEnabled = true
        recyclerView.layoutManager = layoutManager
        val adapter = PageAdapter(getPageItems(item), pageWidth, maxHeight, this)
        recyclerView.adapter = adapter
        val layoutParams = recyclerView.layoutParams as LinearLayout.LayoutParams
        // Adds half a margin above and below, e.g. maxHeight 300 and a half margin of 8 gives 316.
        layoutParams.height = maxHeight + resources.getDimensionPixelSize(R.dimen.wp_general_margin_half) * 2
        recyclerView.layoutParams = layoutParams
        // A single page has no dots, so it gets no scroll listener.
        if(getPageCount(item) > 1)
            setScroll(pageWidth)
    }

    private fun setPageIndicatorColor(selectedPage:Int) {
        // Scroll callbacks can report the same page repeatedly; repainting only happens when the
        // page changes.
        if(selectedPage != currentPage) {
            currentPage = selectedPage
            for (i in 0 until pageIndicator.childCount) {
                // Each dot gets its own drawable, mutated so that setting its color does not alter
                // shared drawable state.
                val wrapDrawable = recyclerView.resources.getDrawable(R.drawable.wp_tutorial_page_indicator_selected, null)
                wrapDrawable.mutate()
                val bg = wrapDrawable as GradientDrawable
                bg.setColor(containerViewHolder!!.mPerson!!.getColor(context))
                pageIndicator.getChildAt(i).background = bg
                // The selected dot is fully opaque and the others are half transparent.
                pageIndicator.getChildAt(i).alpha = if (selectedPage== i) 1f else 0.5f
            }
        }
    }

    private fun setScroll(pageWidth: Int) {
        val listener = PageScrollListener(recyclerView, {setPageIndicatorColor(it)}, pageWidth)
        // Clearing first keeps a rebind from stacking listeners that point at old page widths.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(listener)
    }

    override fun bind(item: AbstractFeedItem) {
        super.bind(item)

        pageTitle.text = getTitle(item)
        containerViewHolder?.mPerson?.let{
            pageTitle.setTextColor(it.getTextColor(context))
        }

        pageTitle.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

        // The loaded bitmap is tinted with the person's color when one is set; otherwise it is
        // returned as is.
        titleImage.setImageSource(getImageSource(item), null, null, null, object : ImageLoaderImageView.IImageProcessor {
            override fun processImage(drawable: BitmapDrawable?): Drawable? {
                containerViewHolder?.mPerson?.let {
                    UiUtil.tintDrawable(drawable, it.getColor(context))
                }
                return drawable
            }
        })

        // Reset so the next layout pass sees a width difference and rebuilds the pager for the new
        // item.
        pagerWidth = 0
        if (layoutChangeListener != null) {
            removeOnLayoutChangeListener(layoutChangeListener)
        }
        layoutChangeListener = OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            val width = v.width
            if (width != pagerWidth) {
                pagerWidth = width
                // Deferred by 10ms so that setupPager's adapter and layout param changes are
                // applied after the current layout pass.
                postDelayed({ setupPager(item, width) }, 10)
            }
        }
        addOnLayoutChangeListener(layoutChangeListener)
        // If the view already has a width, set up now; otherwise the listener does it on first
        // layout.
        if (width > 0) {
            setupPager(item, width)
        }
        pageIndicator.removeAllViews()
        // Dots are rebuilt on every bind; zero or one page hides the row.
        if (getPageCount(item) <= 1) {
            pageIndicator.visibility = View.GONE
            currentPage  = -1
        } else {
            currentPage = -1
            pageIndicator.visibility = View.VISIBLE
            val size = resources.getDimensionPixelOffset(R.dimen.wp_explore_more_page_indicator_size)
            val margin = resources.getDimensionPixelSize(R.dimen.wp_general_margin_half)
            val layoutParams = LinearLayout.LayoutParams(size, size)
            layoutParams.marginStart = margin
            layoutParams.marginEnd = margin
            for (i in 0 until getPageCount(item)) {
                pageIndicator.addView(ImageView(context), layoutParams)
            }
            // The first page is highlighted at the start.
            setPageIndicatorColor(0)
        }

        containerViewHolder?.mPerson?.let {
            val color = it.getColor(context)
            // The card background is the person's color blended 10% toward white, with a 2px
            // border in the unblended color.
            val tintColor = ColorUtils.blendARGB(color, Color.WHITE, .1f)
            val shape = GradientDrawable()
            shape.setColor(tintColor)
            shape.setStroke(2, color)
            shape.shape = GradientDrawable.RECTANGLE
            containerLayout.background = shape
        }
    }

    override fun findViews() {
        pageTitle = findViewById(R.id.wp_pager_title)
        recyclerView = findViewById(R.id.wp_pager_recyclerview)
        pageIndicator = findViewById(R.id.wp_pager_page_indicator)
        titleImage = findViewById(R.id.wp_pager_image)
        containerLayout = findViewById(R.id.wp_container_layout)
    }
}
