package com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager

import androidx.recyclerview.widget.RecyclerView

/**
 * Makes a horizontal list of pages scroll page by page: reports the page shown while scrolling and settles on
 * the nearest page when the scroll stops.
 */
class PageScrollListener(
    private val recyclerView: RecyclerView,
    private val onPageSelected: (Int) -> Unit,
    private val pageWidth: Int
) : RecyclerView.OnScrollListener() {

    private fun currentPage(): Int {
        if (pageWidth <= 0) return 0
        val lastPage = (recyclerView.adapter?.itemCount ?: 1) - 1
        return Math.round(recyclerView.computeHorizontalScrollOffset().toFloat() / pageWidth).coerceIn(0, maxOf(lastPage, 0))
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        onPageSelected(currentPage())
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val page = currentPage()
            if (recyclerView.computeHorizontalScrollOffset() != page * pageWidth) {
                recyclerView.smoothScrollToPosition(page)
            }
            onPageSelected(page)
        }
    }
}
