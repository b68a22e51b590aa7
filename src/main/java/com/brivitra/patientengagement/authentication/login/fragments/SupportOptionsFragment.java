/*
 * Builds a list dialog of support choices for the organization whose id is passed in its
 * arguments. The choices are its support features, then its support phone and email. Names and
 * target uris are gathered into two lists kept in the same order, and a tapped row's index selects
 * the uri that PreloginDeeplinkManager handles for that organization.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Need help?" choices of an organization's login page: its support features and support phone/email.
 */
public class SupportOptionsFragment extends DialogFragment {
    /**
     * Argument keys, so getInstance and onCreateDialog share them and the values survive the
     * fragment being recreated from its arguments.
     */
    private static final String KEY_ORG_ID = "SupportOptionsFragment.ORG_ID";
    private static final String KEY_TITLE = "SupportOptionsFragment.TITLE";

    /**
     * @param title The dialog title, or null for the default one
     */
    public static SupportOptionsFragment getInstance(String orgId, String title) {
        SupportOptionsFragment fragment = new SupportOptionsFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ORG_ID, orgId);
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This is the same activity-scoped model the login pages use. When it knows no
        // organization with this id, the dialog has no rows, only the cancel button.
        final OrganizationLogin org = new ViewModelProvider(requireActivity()).get(LoginLiveModel.class)
                .getOrganization(requireArguments().getString(KEY_ORG_ID));
        // names and uris are index-aligned: row i shows names.get(i) and opens uris.get(i), with
        // `which` as the index.
        final List<String> names = new ArrayList<>();
        final List<String> uris = new ArrayList<>();
        if (org != null) {
            for (LoginFeature feature : org.getSupportFeatures()) {
                // populateMissingInfo runs first, so a feature without a name shows its target
                // instead.
                feature = LoginHelper.populateMissingInfo(requireContext(), feature);
                names.add(feature.getName());
                uris.add(feature.getUri());
            }
            IAuthenticationComponentAPI.IPhonebookEntry entry = org.getPhonebookEntry();
            if (!StringUtils.isNullOrEmpty(entry.getSupportPhone())) {
                names.add(entry.getSupportPhone());
                // The phone number becomes a tel: uri, encoded as the appuri parameter of a
                // nativeapp link, so it goes through the same deep-link handling as the features.
                // Example: "555" gives "tel:555", encoded as "tel%3A555".
                uris.add("epichttp://nativeapp?appuri=" + android.net.Uri.encode("tel:" + entry.getSupportPhone()));
            }
            if (!StringUtils.isNullOrEmpty(entry.getSupportEmail())) {
                names.add(entry.getSupportEmail());
                // The email follows the same path as the phone, with a mailto: uri.
                uris.add("epichttp://nativeapp?appuri=" + android.net.Uri.encode("mailto:" + entry.getSupportEmail()));
            }
        }
        // A null title from getInstance falls back to the default need-help text.
        String title = requireArguments().getString(KEY_TITLE);
        return new AlertDialog.Builder(requireContext())
                .setTitle(title != null ? title : getString(R.string.wp_login_need_help_button))
                .setItems(names.toArray(new String[0]), (dialog, which) ->
                        PreloginDeeplinkManager.handleDeeplink(requireActivity(), org, uris.get(which)))
                .setNegativeButton(R.string.wp_generic_cancel, null)
                .create();
    }
}
