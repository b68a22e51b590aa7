/*
 * Shows a dialog that lists organizations, one row per organization with its logo and a name line
 * whose wording depends on the mode flags. The factory methods pack the list, title and flags into
 * the fragment arguments. onCreate unpacks them into fields, and onCreateDialog builds the rows
 * from those fields, so the rows can only be built after onCreate has run. In dedup mode each row
 * reports how fresh its data is; otherwise each row shows an error indicator and error wording.
 * Logos load asynchronously and replace the row image when ImageLoader reports success.
 */
package com.brivitra.patientengagement.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class H2GDataSourceFragment extends DialogFragment {

    /**
     * When true, rows show freshness text; when false, rows show the error indicator and error
     * text instead.
     */
    private boolean dedupDataSource;
    private boolean shouldShowUpToDateString;
    private boolean shouldShowOrgErrorText;
    private List<PEOrganizationInfo> organizations;
    private String title;

    /**
     * Integer link states compared against PEOrganizationInfo.getLinkStatus(); this class checks
     * only MissingDataDueToInactiveAccount.
     */
    private enum CommunityLinkStatus {
        Blank(0),
        Success(1),
        SessionTokenRequested(2),
        SessionTokenObtained(3),
        SessionTokenFailed(4),
        TicketObtained(5),
        TicketFailed(6),
        DataRequestFailed(7),
        MissingDataDueToInactiveAccount(1000);

        /**
         * Linear search over values(); an integer with no matching constant, such as 8, maps to
         * Blank rather than throwing.
         */
        public static CommunityLinkStatus getEnum(int value) {
            for (CommunityLinkStatus v : values()) {
                if (v._value == value) {
                    return v;
                }
            }
            return Blank;
        }

        private int _value;

        CommunityLinkStatus(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    private static final String ARG_ORGINFO = "ARG_ORGINFO";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_DEDUP_DATA_SOURCE = "ARG_DEDUP_DATA_SOURCE";
    private static final String ARG_SHOULD_SHOW_UPTODATE_STRING = "ARG_SHOULD_SHOW_UPTODATE_STRING";
    private static final String ARG_SHOULD_SHOW_ORG_ERROR_TEXT = "ARG_SHOULD_SHOW_ORG_ERROR_TEXT";

    public H2GDataSourceFragment() {
    }

    public static H2GDataSourceFragment newInstance(List<PEOrganizationInfo> orgInfo, String title, boolean dedupDataSource, boolean shouldShowUpToDateString, boolean shouldShowOrgErrorText) {
        H2GDataSourceFragment fragment = new H2GDataSourceFragment();
        Bundle bundle = new Bundle();
        // The cast requires orgInfo to be an ArrayList of Parcelable items; any other List
        // implementation fails here with ClassCastException.
        bundle.putParcelableArrayList(ARG_ORGINFO, (ArrayList<? extends Parcelable>) orgInfo);
        bundle.putString(ARG_TITLE, title);
        bundle.putBoolean(ARG_DEDUP_DATA_SOURCE, dedupDataSource);
        bundle.putBoolean(ARG_SHOULD_SHOW_UPTODATE_STRING, shouldShowUpToDateString);
        bundle.putBoolean(ARG_SHOULD_SHOW_ORG_ERROR_TEXT, shouldShowOrgErrorText);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static H2GDataSourceFragment newInstanceDefault(List<PEOrganizationInfo> orgInfo, String title, boolean dedupDataSource) {
        // Turns on the up-to-date string and, through newInstanceWithUpToDate, the generic error
        // text.
        return newInstanceWithUpToDate(orgInfo, title, dedupDataSource, true);
    }

    public static H2GDataSourceFragment newInstanceWithUpToDate(List<PEOrganizationInfo> orgInfo, String title, boolean dedupDataSource, boolean shouldShowUpToDateString) {
        // Always turns on the generic connection error text.
        return newInstance(orgInfo, title, dedupDataSource, shouldShowUpToDateString, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults and organizations stays null, but
        // onCreateDialog iterates it, so instances are expected to come from the factory methods.
        if (getArguments() != null) {
            organizations = getArguments().getParcelableArrayList(ARG_ORGINFO);
            title = getArguments().getString(ARG_TITLE);
            dedupDataSource = getArguments().getBoolean(ARG_DEDUP_DATA_SOURCE);
            shouldShowUpToDateString = getArguments().getBoolean(ARG_SHOULD_SHOW_UPTODATE_STRING);
            shouldShowOrgErrorText = getArguments().getBoolean(ARG_SHOULD_SHOW_ORG_ERROR_TEXT);
        }
    }

    @SuppressWarnings("ResourceType")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null root because the AlertDialog built below becomes the view's
        // container.
        View v = getActivity().getLayoutInflater().inflate(R.layout.wp_h2g_datasource_fragment, null);

        // Set title
        TextView titleTextView = (TextView) v.findViewById(R.id.wp_community_datasource_title);
        titleTextView.setText(title);

        LinearLayout listRoot = v.findViewById(R.id.wp_community_datasource_listroot);

        for (PEOrganizationInfo info : organizations) {
            // Inflating against listRoot with attachToRoot false applies the parent's layout
            // params without adding the row; the row is added explicitly once it is filled in.
            LinearLayout datasourceItem = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.wp_h2g_datasource_item, listRoot, false);

            ImageView logo = (ImageView) datasourceItem.findViewById(R.id.wp_community_datasource_logo);
            loadOrganizationLogo(info, logo);

            TextView name = (TextView) datasourceItem.findViewById(R.id.wp_community_datasource_name);
            String orgName = info.getOrganizationName();
            Date orgDate = info.getLastRefreshDate();

            // Dedup rows get the name, a newline, then one status line. A Dxr-linked org with a
            // refresh date shows that date in long month form, and a Dxr org without a date shows
            // the out-of-date text. Any other org shows the up-to-date text only when that flag is
            // set; otherwise the line after the newline stays empty.
            if (dedupDataSource) {
                StringBuilder builder = new StringBuilder().append(orgName).append("\n");
                if (info.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue()) {
                    if (orgDate != null) {
                        builder.append(getString(R.string.wp_community_organization_last_refresh_date, DateUtil.formatDate(orgDate, DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR)));
                    } else {
                        builder.append(getString(R.string.wp_community_organization_out_of_date_missing));
                    }
                } else if (shouldShowUpToDateString) {
                    builder.append(getString(R.string.wp_community_organization_up_to_date));
                }

                orgName = builder.toString();

                name.setText(orgName);
            } else {
                ImageView error = (ImageView) datasourceItem.findViewById(R.id.wp_community_datasource_error_indicator);
                // Yellow indicator is the default; only an inactive-account status swaps in the
                // broken-link badge.
                int errorBg = R.drawable.yield_yellow;

                // The inactive-account wording replaces the name whatever shouldShowOrgErrorText
                // says, and the indicator keeps its layout position.
                if (info.getLinkStatus() == CommunityLinkStatus.MissingDataDueToInactiveAccount.getValue()) {
                    orgName = getString(R.string.wp_community_inactive_account_error, orgName);
                    errorBg = R.drawable.wp_brokenlink_badge;
                } else {
                    if (shouldShowOrgErrorText) {
                        orgName = getString(R.string.wp_community_generic_connection_error, orgName);
                    }
                    // For other statuses the indicator is re-anchored to the logo's top edge, and
                    // ALIGN_BOTTOM is removed so the two vertical rules do not conflict. The cast
                    // requires the indicator's parent to be a RelativeLayout.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) error.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.wp_community_datasource_logo);
                    layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
                    error.setLayoutParams(layoutParams);
                }

                error.setImageResource(errorBg);
                error.setVisibility(View.VISIBLE);
                name.setText(orgName);
            }

            listRoot.addView(datasourceItem);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The only button just dismisses the dialog; no result is passed back to the caller.
        builder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setView(v);
        return builder.create();
    }

    private void loadOrganizationLogo(PEOrganizationInfo peOrganizationInfo, final ImageView logo) {
        // The color is resolved before the request is made and captured by the callback below.
        final int backgroundColor = getContext().getResources().getColor(R.color.wp_portrait_default_background);

        // The organization info itself is passed as the image data source. On failure nothing
        // changes, so the logo keeps whatever image the item layout supplies.
        ImageLoader.loadImage(getContext(), peOrganizationInfo, new IImageLoaderListener() {
            @Override
            public void onImageLoadFailed(IImageDataSource dataSource) {
                //Do Nothing
            }

            @SuppressWarnings("ResourceType")
            @Override
            public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource dataSource) {
                // The loaded bitmap is wrapped in a CircularBitmapDrawable with a blank character
                // and the default portrait background color before it replaces the logo image.
                CircularBitmapDrawable circularBitmapDrawable = new CircularBitmapDrawable(getContext(), bitmapDrawable.getBitmap(), ' ', backgroundColor, 1);
                logo.setImageDrawable(circularBitmapDrawable);
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
