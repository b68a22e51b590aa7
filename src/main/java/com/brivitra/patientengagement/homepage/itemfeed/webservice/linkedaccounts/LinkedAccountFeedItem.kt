/*
 * Models one organization card in the linked-accounts page feed. It is built either from a linked
 * organization (plain, active or failed link) or from a phonebook favorite entry. More links for
 * the same organization are folded in through applyActiveLink or applyFailedLink, which fill
 * missing fields, collect subject account ids and update the active, failed and sign-up flags. Two
 * ids are kept: organizationId from the linked organization, and orgId looked up in the MyChartRef
 * phonebook. getSecondaryAction reads switchLabel, so updateSwitchLabel must run first for the
 * home action to carry a label.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import android.content.Context
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.anyFalse
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.auxiliary.getCurrentUserContext
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.FeedPagerGroupFeedCell
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action

class LinkedAccountFeedItem : FeedPagerGroupFeedCell.PageItem, FeedActionButtonsControl.ActionButtonsListener {

    /**
     * Subject account ids seen for this organization; nulls are never added and mergeOrganization
     * skips duplicates, so each id appears once.
     */
    var subjectAccountIds = ArrayList<String>()
        private set
    var organizationKey: String? = null
        private set
    /**
     * Id taken from the linked organization; the favorite-entry constructor leaves it null.
     */
    private var organizationId: String? = null
    lateinit var brandName: String
        private set
    /**
     * Phonebook org id, resolved by findOrgId or copied from a favorite entry; null when no
     * phonebook entry matches.
     */
    private var orgId: String? = null
    var organization: LinkedOrganization? = null
        private set
    var imageUrl: String? = null
        private set
    var favoriteInfo: String? = null
        private set

    private var isFailedLink = false
    private var isActive = false
    private var canLogout = false
    private var isSignUpAvailable = false

    private var switchLabel: String? = null
    private var logoutLabel: String? = null
    private var signUpLabel: String? = null

    constructor(organization: LinkedOrganization, subjectAccountId: String?) {
        this.organization = organization
        this.organizationKey = organization.getOrganizationKey()
        this.organizationId = organization.getOrganizationID()
        brandName = organization.getOrganizationName()
        imageUrl = organization.getImageURL()
        if (subjectAccountId != null) {
            subjectAccountIds.add(subjectAccountId)
        }
        orgId = findOrgId(organization)
    }

    constructor(activeLink: ActiveLink, subjectAccountId: String?) : this(activeLink.getOrganization(), subjectAccountId) {
        isActive = activeLink.isActive()
        isFailedLink = false
    }

    constructor(context: Context, failedLink: FailedLink, subjectAccountId: String?) : this(failedLink.getOrganization(), subjectAccountId) {
        isActive = false
        isFailedLink = true
        // Relies on orgId, which the delegated primary constructor has already filled through
        // findOrgId.
        updateSignUpState(context, failedLink)
    }

    /**
     * Favorite entries have no linked organization, so organization, organizationId and imageUrl
     * stay null, and at construction logout is the only secondary action the card can offer.
     */
    constructor(favoriteOrg: IAuthenticationComponentAPI.IPhonebookEntry, context: Context) {
        orgId = favoriteOrg.getOrgId()
        organizationKey = favoriteOrg.getOrganizationKey()
        brandName = favoriteOrg.getMyChartBrandName()
        canLogout = true
        logoutLabel = context.getResources().getString(R.string.wp_switch_accounts_go_to_login)
        favoriteInfo = favoriteOrg.getFavoriteInfo()
    }

    private fun updateSignUpState(context: Context, link: FailedLink) {
        // The label is set even when sign-up turns out to be unavailable.
        signUpLabel = context.getResources().getString(R.string.wp_switch_accounts_go_to_sign_up)

        if (!link.isSignUpAllowed()) {
            isSignUpAvailable = false
            return
        }

        // Cleared before the lookups, so any early return below leaves sign-up unavailable.
        isSignUpAvailable = false
        val myChartRefComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java) ?: return
        val phonebookEntries = myChartRefComponentAPI.getPhonebookEntries() ?: return
        // Matches on orgId, so a card whose phonebook lookup found nothing never offers sign-up.
        val selection = phonebookEntries.firstOrNull { orgId == it.getOrgId() } ?: return
        if (myChartRefComponentAPI.canLaunchSignUpWorkflow(selection)) {
            isSignUpAvailable = true
        }
    }

    /**
     * Fills only fields that are still null, keeping the first organization's values. The
     * exception is brandName, which always takes the latest organization's name.
     */
    private fun mergeOrganization(organization: LinkedOrganization, subjectAccountId: String?) {
        if (imageUrl == null) imageUrl = organization.getImageURL()
        if (organizationKey == null) organizationKey = organization.getOrganizationKey()
        if (organizationId == null) organizationId = organization.getOrganizationID()
        if (this.organization == null) this.organization = organization
        if (subjectAccountId != null && !subjectAccountIds.contains(subjectAccountId)) {
            subjectAccountIds.add(subjectAccountId)
        }
        brandName = organization.getOrganizationName()
    }

    ////////////////////////////////
    /// Interface Implementation ///
    ////////////////////////////////

    override fun getPrimaryAction(): Action? = null
    override fun getTertiaryAction(): Action? = null
    override fun getSecondaryAction(): Action? {
        // Branches are tried in order. A linked, non-failed card with organizationId set gets home
        // even if canLogout is true; a failed card with sign-up available gets gotosignup; a
        // favorite with an orgId gets logout.
        return when {
            !StringUtils.isNullOrEmpty(organizationId) && !isFailedLink -> {
                Action("epichttp://home", switchLabel, Action.ActionUriType.REDIRECT)
            }
            isFailedLink && isSignUpAvailable -> {
                Action("epichttp://gotosignup", signUpLabel, Action.ActionUriType.REDIRECT)
            }
            !StringUtils.isNullOrEmpty(orgId) && canLogout -> {
                Action("epichttp://logout", logoutLabel, Action.ActionUriType.REDIRECT)
            }
            else -> {
                null
            }
        }
    }

    ////////////
    /// Util ///
    ////////////

    val activeAccountId: String? get() = if (!StringUtils.isNullOrEmpty(organizationId) && !isFailedLink) {
        this.organizationId
    } else if (!StringUtils.isNullOrEmpty(orgId)) {
        this.orgId
    } else {
        null
    }

    fun resolvePerson(person: IPEPerson?): IPEPerson {
        // Keeps the given person only when their identifier is one of this card's subject
        // accounts; otherwise it uses the current user context's user.
        return person.takeIf { subjectAccountIds.contains(it?.getIdentifier()) }
            ?: getCurrentUserContext()?.user as IPEPerson
    }

    fun applyFailedLink(context: Context, link: FailedLink, subjectAccountId: String?) {
        mergeOrganization(link.getOrganization(), subjectAccountId)
        // Marks the card failed without clearing isActive.
        isFailedLink = true
        updateSignUpState(context, link)
    }

    fun applyActiveLink(link: ActiveLink, subjectAccountId: String?) {
        mergeOrganization(link.getOrganization(), subjectAccountId)
        // isActive is only ever raised here, so once any active link is applied, later links never
        // make the card inactive.
        if (link.isActive()) {
            isActive = true
        }
    }

    fun updateSwitchLabel(context: Context, person: IPEPerson?) {
        val correctLabelIsEmpty = subjectAccountIds.size > 0
        if (anyFalse(correctLabelIsEmpty) != null) {
            switchLabel = ""
            return
        }

        val personList = getCurrentUserContext()?.personList
        val identifier: String? = getCurrentUserContext()?.user?.getIdentifier()
        // enterpriseId is the person in the current user's person list whose identifier equals the
        // first subject account id, or null.
        val enterpriseId: IPEPerson? = personList?.firstOrNull {
            it.getIdentifier() == subjectAccountIds.firstOrNull()
        }

        // A given person who is one of the subject accounts wins: the self label when they are the
        // logged-in user, otherwise a label with their nickname.
        if (person != null && subjectAccountIds.contains(person.getIdentifier())) {
            switchLabel = if (person.getIdentifier() == identifier) {
                context.getResources().getString(R.string.wp_switch_accounts_go_to_self_account)
            } else {
                context.getResources().getString(R.string.wp_switch_accounts_go_to_subject_account, person.getNickname(context, true))
            }
            return
        }

        if (person != null && subjectAccountIds.contains(person.getIdentifier())) {
            switchLabel = if (person.getIdentifier() == identifier) {
                context.getResources().getString(R.string.wp_switch_accounts_go_to_self_account)
            } else {
                context.getResources().getString(R.string.wp_switch_accounts_go_to_subject_account, person.getNickname(context, true))
            }

        } else if (!subjectAccountIds.contains(identifier) && enterpriseId != null) {
            // When the logged-in user is not a subject account, the label names the person
            // matching the first subject id.
            switchLabel = context.getResources().getString(R.string.wp_switch_accounts_go_to_subject_account, enterpriseId.getNickname(context, true))

        } else {
            // Falls back to the self label, for example when the logged-in user is itself one of
            // the subject accounts.
            switchLabel = context.resources.getString(R.string.wp_switch_accounts_go_to_self_account)
        }
    }

    fun getSignUpAvailable(): Boolean {
        return isSignUpAvailable
    }

    fun getOrgId(): String? {
        return orgId
    }

    fun isFailedLink(): Boolean {
        return isFailedLink
    }

    fun isActive(): Boolean {
        return isActive
    }

    companion object {
        // Matches the organization against the phonebook by its key, falling back to its alternate key
        fun findOrgId(org: LinkedOrganization): String? {
            val myChartRefComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            // Returns null when the MyChartRef component or its phonebook is unavailable.
            val phonebookEntries = myChartRefComponentAPI?.getPhonebookEntries() ?: return null
            var selection = phonebookEntries.firstOrNull { it.getOrganizationKey() == org.getOrganizationKey() }
            if (selection == null) {
                selection = phonebookEntries.firstOrNull { it.getOrganizationKey() == org.getAlternateOrganizationKey() }
            }
            return selection?.getOrgId()
        }
    }
}
