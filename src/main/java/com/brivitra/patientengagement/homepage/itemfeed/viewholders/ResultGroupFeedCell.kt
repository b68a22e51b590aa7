package com.brivitra.patientengagement.homepage.itemfeed.viewholders

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ResultGroupFeedItem

class ResultGroupFeedCell : FeedCell {
    /**
     * Constructor
     *
     * @param context context
     * @param attrs A collection of attributes, as found associated with a tag in an XML document.
     *              See {@link AttributeSet}.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Constructor
     * @param context  to inflate the view for
     * @param attrs    A collection of attributes, as found associated with a tag in an XML document.
     * @param defStyle the resource id of a style with extra styling attributes
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    private lateinit var resultGroupText: TextView
    private lateinit var waterMark: ImageView
    private lateinit var chipHolder: FrameLayout
    private lateinit var chipText: TextView

    /**
     * Does nothing if there is no current theme or the chip background is not a GradientDrawable.
     */
    private fun applyChipColor() {
        val theme = ContextProvider.getCurrentTheme() ?: return
        val d = chipHolder.background
        if(d !is GradientDrawable) return
        d.setColor(theme.getBrandedColor(context, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR))
    }

    /**
     * Cells are recycled, so each optional view is explicitly shown or hidden on every bind.
     * Otherwise values from the previous item would stay visible. Other item types get only the
     * base binding.
     */
    override fun bind(item: AbstractFeedItem) {
        super.bind(item)
        if (item is ResultGroupFeedItem) {
            titleTextView.setSemiBoldText(item.titleDisplayText)

            if (StringUtils.isNullOrEmpty(item.resultGroupDetailsText)) {
                // The text is cleared as well as hidden, so a later bind cannot expose the old
                // item's text.
                resultGroupText.text = null
                resultGroupText.visibility = View.GONE
            } else {
                resultGroupText.text = item.resultGroupDetailsText
                resultGroupText.visibility = View.VISIBLE
            }

            if(item.shouldShowNewCommentText()) {
                chipHolder.visibility = View.VISIBLE
                chipText.text = item.newCommentText
                // The color is applied each time the chip is shown because the theme is read at
                // bind time.
                applyChipColor()
            } else {
                chipHolder.visibility = View.GONE
            }

            if(item.shouldShowWatermark()) {
                waterMark.visibility = View.VISIBLE
            } else {
                waterMark.visibility = View.GONE
            }
        }
    }

    /**
     * Assigns the lateinit views. Any bind before this throws
     * UninitializedPropertyAccessException.
     */
    override fun bindViews() {
        super.bindViews()
        resultGroupText = findViewById(R.id.wp_hmp_feed_result_group_text)
        waterMark = findViewById(R.id.wp_watermark)
        chipHolder = findViewById(R.id.wp_hmp_feed_result_group_chip)
        chipText = findViewById(R.id.wp_hmp_feed_result_group_chip_text)
    }
}
