/*
 * Shows a swipeable group of linked-account pages under one switch-accounts title and icon, and
 * routes the link actions those pages raise. The pager base class gets the page count and items
 * from a LinkedAccountsGroupItem. It builds one LinkedAccountViewHolder per page with this cell as
 * its FeatureListener, then calls bindPageItem, which remembers the bound account item. Button
 * taps come back through trackFeatureUsage and handleLinkAction. Login and signup links open the
 * account flow here. The home link resolves a person from the remembered item and goes to the
 * container's feature listener, as menu population does.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.linkedaccounts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.AuditUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.anyFalse
import com.brivitra.patientengagement.homepage.FeatureListener
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.FeedPagerGroupFeedCell
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountFeedItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountsGroupItem
import com.brivitra.patientengagement.homepage.menu.HomeMenuActions
import java.lang.ref.WeakReference

class LinkedAccountGroupFeedCell : FeedPagerGroupFeedCell, FeatureListener {

    /**
     * Holds the account item bound most recently, weakly so the cell does not keep it alive;
     * handleLinkAction reads it for the home link.
     */
    private var linkedOrgRef : WeakReference<LinkedAccountFeedItem>? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Every page holder comes from createPageHolder, so the cast holds; the container's person,
     * possibly null, goes to the holder for its buttons.
     */
    override fun bindPageItem(viewHolder: FeedPagerGroupFeedCell.PageHolder, item: FeedPagerGroupFeedCell.PageItem) {
        if (item is LinkedAccountFeedItem) {
            // Kept so a MYCHART_HOME link can resolve its person through this item
            linkedOrgRef = WeakReference(item)
        }

        (viewHolder as LinkedAccountViewHolder).bind(item, containerViewHolder?.person)
    }

    /**
     * Expects a LinkedAccountsGroupItem, and any other type or null fails the cast; the count
     * matches the size of the list getPageItems returns.
     */
    override fun getPageCount(item: AbstractFeedItem?): Int {
        return (item as LinkedAccountsGroupItem).accounts.size
    }

    override fun getPageItems(item: AbstractFeedItem?): List<FeedPagerGroupFeedCell.PageItem> {
        return (item as LinkedAccountsGroupItem).accounts
    }

    override fun trackFeatureUsage(listener: FeedActionButtonsControl.ActionButtonsListener?, action: Action?) {
        super.trackFeatureUsage(listener, action)
        // Builds a user context from the current organization and its first user, which needs an
        // organization context with at least one user or the !! operators throw.
        val context = ContextProvider.getInstance().createUserContext(
                ContextProvider.getInstance().organizationContext!!.organization!!,
                ContextProvider.getInstance().organizationContext!!.users!![0])

        // Both conditions are evaluated before anyFalse runs, so the feature check happens even
        // without an action; a non-null result from anyFalse ends tracking with nothing logged.
        anyFalse(
                // Make sure an action was passed in
                action != null,
                // Make sure the organization supports feature usage logging
                context!!.organization!!.isFeatureAvailable(SupportedFeature.FEATURE_USAGE_LOGGING))?.let {
            return
        }

        // Maps the URI, compared scheme-insensitively: logout gives the login-page metric, signup
        // the signup metric and home the jump-to-account metric; any other URI stays UNKNOWN and
        // nothing extra is logged.
        var featureUsage = AuditUtil.FeatureTrackingMetric.UNKNOWN
        if (StringUtils.schemeInsensitiveCompare(action?.uri, DeepLinkFeatureIdentifier.LOGOUT.getFeatureString())) {
            featureUsage = AuditUtil.FeatureTrackingMetric.MOBILE_GO_TO_LOGIN_PAGE
        } else if (StringUtils.schemeInsensitiveCompare(action?.uri, DeepLinkFeatureIdentifier.GOTO_SIGNUP.getFeatureString())) {
            featureUsage = AuditUtil.FeatureTrackingMetric.MOBILE_GO_TO_SIGNUP
        } else if (StringUtils.schemeInsensitiveCompare(action?.uri, DeepLinkFeatureIdentifier.MYCHART_HOME.getFeatureString())) {
            featureUsage = AuditUtil.FeatureTrackingMetric.MOBILE_JUMP_TO_ACCOUNT
        }
        if (featureUsage != AuditUtil.FeatureTrackingMetric.UNKNOWN) {
            AuditUtil.logFeatureUsage(featureUsage)
        }
    }

    /**
     * Only the logout, signup and home links do anything; logout and signup open the account flow
     * with the view's own context, passing false and true respectively.
     */
    override fun handleLinkAction(context: Context?, person: IPEPerson?, uri: String?, organizationId: String?) {
        if (StringUtils.schemeInsensitiveCompare(uri, DeepLinkFeatureIdentifier.LOGOUT.getFeatureString())) {
            val componentAPIKey = ComponentAPIKey.Application;
            val appAPI = ComponentAPIProvider.getInstance().getComponentAPI(
                    componentAPIKey,
                    IApplicationComponentAPI::class.java
            );

            appAPI?.openAccountFlow(this.context, organizationId, false)
        } else if (StringUtils.schemeInsensitiveCompare(uri, DeepLinkFeatureIdentifier.GOTO_SIGNUP.getFeatureString())) {
            val componentAPIKey = ComponentAPIKey.Application;
            val appAPI = ComponentAPIProvider.getInstance().getComponentAPI(
                    componentAPIKey,
                    IApplicationComponentAPI::class.java
            );

            appAPI?.openAccountFlow(this.context, organizationId, true)
        } else if (StringUtils.schemeInsensitiveCompare(uri, DeepLinkFeatureIdentifier.MYCHART_HOME.getFeatureString())) {
            // For the home link, the person passed in is resolved through the remembered account
            // item, and the call goes on to the container's listener with the result.
            var personToUse : IPEPerson? = person
            if (StringUtils.schemeInsensitiveCompare(uri, DeepLinkFeatureIdentifier.MYCHART_HOME.getFeatureString())) {
                anyFalse(linkedOrgRef != null, linkedOrgRef!!.get() != null)
                personToUse = linkedOrgRef!!.get()!!.resolvePerson(personToUse)
            }

            containerViewHolder!!.featureListener.handleLinkAction(context, personToUse, uri, organizationId)
        }
    }

    override fun populateMenu(context: Context?, person: IPEPerson?, menuActions: HomeMenuActions?) {
        containerViewHolder!!.featureListener.populateMenu(context, person, menuActions)
    }

    override fun getItemLayoutId(): Int {
        return R.layout.wp_hmp_linked_account_item
    }

    /**
     * Passing this cell as the FeatureListener routes each page's button actions back to
     * trackFeatureUsage and handleLinkAction here.
     */
    override fun createPageHolder(itemView: View): FeedPagerGroupFeedCell.PageHolder {
        return LinkedAccountViewHolder(itemView, this)
    }

    /**
     * Ignores the item: every group shows the same local switch-organization icon and, in
     * getTitle, the same switch-accounts title.
     */
    override fun getImageSource(item: AbstractFeedItem?): IImageDataSource {
        return LocalImageDataSource(context, R.drawable.wp_switch_org_icon)
    }

    override fun getTitle(item: AbstractFeedItem?): String {
        return context.resources.getString(R.string.wp_switch_accounts_title)
    }
}
