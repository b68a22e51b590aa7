/*
 * Builds an alert dialog listing people, each by round photo and nickname, for a set of subject
 * identifiers tied to one organization. newInstance packs the identifiers and organization into
 * the fragment's arguments bundle, and onCreateDialog reads them back to fill the dialog. The
 * title wording depends on how many identifiers were given. Rows come from a user context built
 * from the current organization context. Identifiers with no matching person add no row.
 */
package com.brivitra.patientengagement.core.ui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.UserContext

class ShowSubjectsForH2GOrgFragment : DialogFragment() {
    companion object {
        private const val ARG_SUBJECT_IDS = "ARG_SUBJECT_IDS"
        private const val ARG_ORG = "ARG_ORG"
        /**
         * Values travel in the arguments bundle rather than fields, so they are still there when
         * the framework recreates the fragment.
         */
        fun newInstance(subjectIds: ArrayList<String>, org: PEOrganizationInfo): ShowSubjectsForH2GOrgFragment {
            val args = Bundle()
            args.putStringArrayList(ARG_SUBJECT_IDS, subjectIds)
            args.putParcelable(ARG_ORG, org)
            val fragment = ShowSubjectsForH2GOrgFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Returns the first person whose identifier equals the given id, or null when personList is
     * null or nothing matches.
     */
    private fun findPersonByIdentifier(userContext: UserContext, subjectAccountId: String): IPEPerson? {
        return userContext.personList?.firstOrNull { it.identifier == subjectAccountId }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // When the fragment has no activity, the elvis branch throws IllegalStateException instead
        // of returning a dialog.
        return activity?.let { activity ->
            val builder = AlertDialog.Builder(activity)
            val inflater = requireActivity().layoutInflater
            val fragmentView = inflater.inflate(R.layout.wp_h2g_datasource_fragment, null)
            val txtTitle = fragmentView.findViewById<TextView>(R.id.wp_community_datasource_title)
            val organizationInfo = arguments?.getParcelable<PEOrganizationInfo>(ARG_ORG)
            val subjectIds = arguments?.getStringArrayList(ARG_SUBJECT_IDS)

            // Without organization info the title keeps whatever text the layout gives it.
            if (organizationInfo != null) {
                // Exactly one id picks the singular title; a null list or any other count,
                // including zero or three, picks the plural one.
                if (subjectIds != null && subjectIds.size == 1) {
                    txtTitle.text = fragmentView.context.resources
                        .getString(R.string.wp_community_information_for_title_single,
                            organizationInfo.organizationName)
                } else {
                    txtTitle.text = fragmentView.context.resources
                        .getString(R.string.wp_community_information_for_title,
                            organizationInfo.organizationName)
                }
            }

            val listRoot = fragmentView.findViewById<LinearLayout>(R.id.wp_community_datasource_listroot)
            val applicationCs = ContextProvider.getInstance()
            // Uses the first user of the organization context; if the context, its organization or
            // its user list is null, userContext stays null and no rows are added.
            val userContext = applicationCs.getOrganizationContext()?.let { org->org.organization?.let { orgContext-> org.users?.get(0)?.let {
                applicationCs.createUserContext(orgContext,
                    it
                )
            } } }
            subjectIds?.let { arrayList->
                arrayList.let { subjectList ->
                    userContext?.let {
                        // Rows follow the order of the subject id list; a duplicated id that
                        // matches a person yields a duplicate row.
                        subjectList.forEach { subjectAccountId ->
                            val person = findPersonByIdentifier(it, subjectAccountId)
                            person?.let { currentPerson->
                                val newListItem = inflater.inflate(
                                    R.layout.wp_h2g_datasource_item,
                                    listRoot,
                                    false) as LinearLayout
                                val logoImage = newListItem.findViewById<ImageView>(R.id.wp_community_datasource_logo)
                                val nameTextView = newListItem.findViewById<TextView>(R.id.wp_community_datasource_name)
                                val errorIndicatorView = newListItem.findViewById<ImageView>(R.id.wp_community_datasource_error_indicator)
                                val imageDrawable: RoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
                                    activity.resources,
                                    currentPerson.getPhoto(context, true)
                                )
                                // Crops the person's photo to a circle before it is shown as the
                                // row's logo.
                                imageDrawable.isCircular = true
                                logoImage.setImageDrawable(imageDrawable)
                                nameTextView.text = currentPerson.nickname
                                // The error indicator is hidden on every row this dialog builds.
                                errorIndicatorView.visibility = View.GONE
                                listRoot.addView(newListItem)
                            }
                        }
                    }
                }
            }

            builder.setView(fragmentView)
            // The only button dismisses the dialog and triggers nothing else.
            builder.setPositiveButton(R.string.wp_generic_ok) { dialog, _ -> dialog.dismiss() }
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }
}
