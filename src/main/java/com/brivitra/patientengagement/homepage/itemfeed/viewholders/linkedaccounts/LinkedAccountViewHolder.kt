/*
 * Binds one linked-account page: logo, brand name, action buttons, an optional button listing the
 * organization's subject accounts, an alert bell, a failed-link state and the accessibility text
 * and order for these. The group cell creates each holder with itself as FeatureListener and calls
 * bind for each page. Bind hands that listener to the buttons control, so taps reach the cell.
 * Nested image sources supply the logo URL, and the portrait processor turns the loaded bitmap
 * into a circular drawable.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.linkedaccounts

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.ui.ShowSubjectsForH2GOrgFragment
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.homepage.FeatureListener
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.FeedPagerGroupFeedCell
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountFeedItem

class LinkedAccountViewHolder(
        view: View,
        featureListener: FeatureListener,
) : FeedPagerGroupFeedCell.PageHolder(view) {

    /**
     * Not private because PortraitImageProcessor reads its context when building the drawable.
     */
    val orgLogoView: ImageLoaderImageView = view.findViewById(R.id.wp_hmp_linked_account_item_org_logo)
    private val titleView: TextView = view.findViewById(R.id.wp_hmp_linked_account_item_title)
    private val buttonsControl: FeedActionButtonsControl = view.findViewById(R.id.wp_feed_buttons_control)
    private var accountsButton: ImageView = view.findViewById(R.id.wp_hmp_linked_account_ce)
    private val alertsIcon: ImageView = view.findViewById(R.id.wp_hmp_linked_account_has_alerts)
    private var failedLinkIcon: ImageView = view.findViewById(R.id.wp_hmp_linked_account_failed_link)
    private var errorText: TextView = view.findViewById(R.id.wp_hmp_linked_account_error)

    /**
     * Passed to the buttons control on every bind; it is the cell that created this holder.
     */
    private val featureListener: FeatureListener

    init {
        this.featureListener = featureListener
    }

    fun bind(item: FeedPagerGroupFeedCell.PageItem, person: IPEPerson?) {
        val linkedOrg: LinkedAccountFeedItem = item as LinkedAccountFeedItem

        orgLogoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
        // Logo choice: imageUrl first, through the circular portrait processor; else favoriteInfo,
        // loaded as is; else hidden with INVISIBLE, which keeps its layout space.
        if (!StringUtils.isNullOrEmpty(linkedOrg.imageUrl)) {
            orgLogoView.visibility = View.VISIBLE
            orgLogoView.setImageSource(PrimaryImageSource(linkedOrg), null, null, null, PortraitImageProcessor(linkedOrg, this))
        } else if (!StringUtils.isNullOrEmpty(linkedOrg.favoriteInfo)) {
            orgLogoView.visibility = View.VISIBLE
            orgLogoView.setImageSource(FallbackImageSource(linkedOrg), null, null, null, null)
        } else {
            orgLogoView.visibility = View.INVISIBLE
        }

        titleView.setText(linkedOrg.brandName)

        // The item's switch label is refreshed for the current person before the buttons control
        // is bound to the same item.
        linkedOrg.updateSwitchLabel(buttonsControl.context, person)
        buttonsControl.bindItem(linkedOrg, linkedOrg.activeAccountId, person, featureListener, linkedOrg, true);

        // The accounts button appears only for an item with an organization and at least one
        // subject account id; showSubjectsForOrg relies on this for its organization!!.
        if (linkedOrg.organization != null && linkedOrg.subjectAccountIds.size != 0) {

            accountsButton.visibility = View.VISIBLE;
            accountsButton.contentDescription = accountsButton.context.getResources().getString(R.string.wp_switch_accounts_ax_show_accounts_at_org)
            // Makes screen readers reach this button after the title.
            ViewCompat.setAccessibilityDelegate(accountsButton, object: AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                    info.setTraversalAfter(getTitleView(this@LinkedAccountViewHolder))
                    super.onInitializeAccessibilityNodeInfo(host, info)
                }
            })

            // Showing the fragment needs a support fragment manager, so taps are wired only when
            // the view's context is an AppCompatActivity; otherwise any listener from an earlier
            // bind is removed.
            val activity = accountsButton.context as? AppCompatActivity;

            if (activity != null) {
                accountsButton.setOnClickListener {
                    showSubjectsForOrg(linkedOrg, activity, it)
                }
            } else {
                accountsButton.setOnClickListener(null);
            }
        } else {
            accountsButton.visibility = View.GONE;
        }

        // Title description starts as the brand name, is replaced by the alerts wording for an
        // active item, then by the failed-link wording, so an item both active and failed gets the
        // failed-link text.
        var axContent = linkedOrg.brandName

        if (linkedOrg.isActive()) {
            axContent = alertsIcon.resources.getString(R.string.wp_switch_accounts_ax_org_name_with_alerts, linkedOrg.brandName)
            val bell = alertsIcon.resources.getDrawable(R.drawable.wp_linked_account_bell)
            UiUtil.setTintColor(bell, Color.WHITE);
            alertsIcon.setImageDrawable(bell);
            alertsIcon.visibility = View.VISIBLE;
        } else {
            alertsIcon.visibility = View.GONE;
        }

        if (linkedOrg.isFailedLink()) {
            // Only show the error text when there is no secondary action for this organization
            if (linkedOrg.secondaryAction == null) {
                errorText.visibility = View.VISIBLE
            } else {
                errorText.visibility = View.GONE
            }
            failedLinkIcon.visibility = View.VISIBLE

            val failedIcon: Drawable
            // The failed-link icon is a question mark when sign-up is available, otherwise the
            // warning icon.
            if (linkedOrg.getSignUpAvailable()) {
                failedIcon = errorText.context.resources.getDrawable(R.drawable.wp_question_circle)
            } else {
                failedIcon = errorText.context.resources.getDrawable(R.drawable.warning_banner_icon)
            }
            failedLinkIcon.setImageDrawable(failedIcon)

            axContent = alertsIcon.resources.getString(R.string.wp_switch_accounts_ax_org_name_failed_link, linkedOrg.brandName)
        } else {
            errorText.visibility = View.GONE
            failedLinkIcon.visibility = View.GONE
        }

        titleView.setContentDescription(axContent)
        titleView.setFocusable(true)
        // The card itself takes no focus; its title and buttons do
        itemView.setFocusable(false)

        titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        buttonsControl.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        // With the item itself out of the accessibility tree, only the title and the buttons
        // control are read as elements.
        itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
    }

    /**
     * Returns favoriteInfo as the logo URL; bind creates this only after checking that the field
     * is not null or empty.
     */
    private class FallbackImageSource constructor(private val linkedOrg: LinkedAccountFeedItem) : ICacheableImageDataSource {
        override fun getImageURL(): String {
            return linkedOrg.favoriteInfo!!
        }
    }

    /**
     * Same as FallbackImageSource but for imageUrl, which bind also checks before creating it.
     */
    private class PrimaryImageSource constructor(private val linkedOrg: LinkedAccountFeedItem) : ICacheableImageDataSource {
        override fun getImageURL(): String {
            return linkedOrg.imageUrl!!
        }
    }

    /**
     * Turns a loaded bitmap into a CircularBitmapDrawable on the default portrait background,
     * converting it to grayscale first for a failed link; a null input yields a plain white
     * drawable.
     */
    private class PortraitImageProcessor(private val linkedOrg: LinkedAccountFeedItem, private val holder: LinkedAccountViewHolder) : ImageLoaderImageView.IImageProcessor {
        override fun processImage(inputImage: BitmapDrawable?): Drawable {
            if (inputImage != null) {
                var inputBitmap = inputImage.bitmap

                if (linkedOrg.isFailedLink()) {
                    inputBitmap = UiUtil.toGrayscale(inputBitmap)
                }

                val backgroundColor = holder.orgLogoView.getContext().getResources().getColor(com.brivitra.patientengagement.core.R.color.wp_portrait_default_background)
                return CircularBitmapDrawable(holder.orgLogoView.getContext(), inputBitmap, ' ', backgroundColor, 1f)
            }

            return ColorDrawable(Color.WHITE)
        }
    }

    companion object {
        /**
         * Shows the subject list for the item's organization through the activity's support
         * fragment manager under the tag "fordata"; bind wires this only when the organization is
         * non-null.
         */
        private fun showSubjectsForOrg(item: LinkedAccountFeedItem, activity: AppCompatActivity, view: View) {
            val fragment = ShowSubjectsForH2GOrgFragment.newInstance(
                    item.subjectAccountIds, item.organization!!)
            fragment.show(activity.supportFragmentManager, "fordata")
        }

        /**
         * Lets the accessibility delegate created in bind, an anonymous object, reach the private
         * title view of a given holder.
         */
        fun getTitleView(holder: LinkedAccountViewHolder) : TextView {
            return holder.titleView
        }
    }
}
