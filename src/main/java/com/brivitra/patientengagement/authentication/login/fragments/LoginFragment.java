/*
 * Shows a pager of login pages, one per favorited organization plus an optional trailing add page,
 * and reacts to the progress broadcasts of a running login. onCreate takes the activity-scoped
 * LoginLiveModel and registers a local receiver for LoginHelper.LOGIN_EVENT_NOTIFY, which
 * onDestroy unregisters. onViewCreated observes the organization list, and onChanged rebuilds
 * _orgs and _showAddOrg and then refreshes the adapter. Login events toggle the progress bar, open
 * the two-factor or terms screen for a result, and show an alert on errors. onActivityResult
 * passes the outcome of those screens back to LoginHelper so the login can go on or fail.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one {@link OrgFragment} login page per favorite organization (and an {@link AddOrgFragment} page to add one),
 * and follows the login events: progress, errors, two-factor authentication, terms and conditions, success.
 */
public class LoginFragment extends Fragment implements Observer<List<OrganizationLogin>>, OrganizationLoginHelper.IOrganizationUpdateListener {
    /**
     * Request codes that onActivityResult uses to tell the terms screen apart from the two-factor
     * screen.
     */
    private static final int REQUEST_TERMS = 2002;
    private static final int REQUEST_TWO_FACTOR = 2003;

    /**
     * Scoped to the activity, so other fragments of the same activity (such as
     * SupportOptionsFragment) get this same instance.
     */
    private LoginLiveModel _loginModel;
    /**
     * Page order of the pager: getItem and getCount read it, and onChanged clears and refills it
     * before each adapter refresh.
     */
    private final List<OrganizationLogin> _orgs = new ArrayList<>();
    /**
     * When true, getCount adds one page after the organizations, and getItem fills it with an
     * AddOrgFragment.
     */
    private boolean _showAddOrg;
    private ViewPager _pager;
    private ProgressBar _progress;
    private BroadcastReceiver _loginReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _loginModel = new ViewModelProvider(requireActivity()).get(LoginLiveModel.class);
        // Organization updates arrive in onOrgUpdated.
        _loginModel.listenForOrgUpdates(this);
        _loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onLoginEvent(intent);
            }
        };
        // The broadcast is local to the process, so only LoginHelper's sendEvent in this app
        // reaches onLoginEvent.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(_loginReceiver, new IntentFilter(LoginHelper.LOGIN_EVENT_NOTIFY));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        _pager = new ViewPager(requireContext());
        // FragmentStatePagerAdapter adds its child fragments to the container by view id, so the
        // pager created in code needs one.
        _pager.setId(View.generateViewId());
        // Only the visible page is resumed, which getCurrentOrgFragment relies on when it picks
        // the resumed OrgFragment as the current page.
        _pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Positions past the organizations fall to the add page, and only the first
                // organization gets true. Example: 2 organizations with _showAddOrg set give 3
                // pages, and position 2 becomes an AddOrgFragment.
                return position < _orgs.size() ? OrgFragment.getInstance(_orgs.get(position), position == 0) : new AddOrgFragment();
            }

            @Override
            public int getCount() {
                return _orgs.size() + (_showAddOrg ? 1 : 0);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes notifyDataSetChanged rebuild every page, so the pages follow
                // the refilled _orgs instead of keeping fragments for old positions.
                return PagerAdapter.POSITION_NONE;
            }
        });
        root.addView(_pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _progress = new ProgressBar(requireContext());
        // The progress bar sits centered over the pager and stays visible until onChanged gets a
        // non-null list.
        root.addView(_progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view's lifecycle, so the observation ends with the view and starts again for
        // a recreated view.
        _loginModel.getOrganizations(requireContext()).observe(getViewLifecycleOwner(), this);
        _loginModel.tryToReloadOrganizations(requireContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(_loginReceiver);
    }

    @Override
    public void onChanged(List<OrganizationLogin> organizations) {
        Context context = getContext();
        // The observer can fire without a context or before onCreateView has built the pager, so
        // nothing is updated then.
        if (context == null || _pager == null) {
            return;
        }
        IAuthenticationComponentHostingApplication app = IAuthenticationComponentHostingApplication.getInstance();
        // With no hosting application, the organization selection counts as hidden.
        boolean hideOrgSelection = app == null || app.shouldHideOrgSelection(context);
        List<OrganizationLogin> favorites = _loginModel.getFavoritedOrgs(context);
        // When nothing is favorited yet, the first organization is favorited automatically, but
        // only if it is the only one or the selection is hidden. Example: no favorites and a list
        // of one organization give a single page for it.
        if (favorites.isEmpty() && organizations != null && !organizations.isEmpty() && (hideOrgSelection || organizations.size() == 1)) {
            _loginModel.ensureOrgIsFavorited(context, organizations.get(0));
            // The favorites are read again so the organization just favorited is shown.
            favorites = _loginModel.getFavoritedOrgs(context);
        }
        _loginModel.ensureOrganizationsAreLoaded(context);
        // A null list means the organizations are still loading.
        _progress.setVisibility(organizations == null ? View.VISIBLE : View.GONE);
        _orgs.clear();
        _orgs.addAll(favorites);
        // The add page appears only once the list is known and the selection is allowed.
        _showAddOrg = organizations != null && !hideOrgSelection;
        _pager.getAdapter().notifyDataSetChanged();

        // With a preselected id, the pager moves to the page of the organization that matches it.
        // A null id never matches, because getOrgId().equals(null) is false.
        String preselectedOrgId = getActivity() instanceof LoginActivity ? ((LoginActivity) getActivity()).getPreselectedOrgId() : null;
        for (int i = 0; i < _orgs.size(); i++) {
            if (_orgs.get(i).getOrgId().equals(preselectedOrgId)) {
                _pager.setCurrentItem(i, false);
            }
        }
    }

    @Override
    public void onOrgUpdated(OrganizationLogin org) {
        // Only the page on screen repopulates, and only when it shows the updated organization.
        OrgFragment orgFragment = getCurrentOrgFragment();
        if (orgFragment != null && orgFragment.isCorrectOrgId(org.getOrgId())) {
            orgFragment.populateViews();
        }
    }

    private OrgFragment getCurrentOrgFragment() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof OrgFragment && fragment.isResumed()) {
                return (OrgFragment) fragment;
            }
        }
        return null;
    }

    private void onLoginEvent(Intent intent) {
        // getEventCode gives UNKNOWN when the intent carries no event code, and the default branch
        // ignores it.
        switch (LoginHelper.getEventCode(intent)) {
            case LOGIN_STARTED:
                _progress.setVisibility(View.VISIBLE);
                break;
            case TWO_FACTOR_REQUIRED:
                Intent twoFactorIntent = LoginHelper.getTwoFactorIntent(requireContext());
                // A null intent means no login is waiting for two-factor, so it is canceled and
                // the login does not hang.
                if (twoFactorIntent != null) {
                    startActivityForResult(twoFactorIntent, REQUEST_TWO_FACTOR);
                } else {
                    LoginHelper.onTwoFactorCanceled();
                }
                break;
            case TERMS_REQUIRED:
                IAuthenticationComponentHostingApplication app = IAuthenticationComponentHostingApplication.getInstance();
                // Without a hosting application there is no terms screen to open, so the terms
                // count as declined and the login fails.
                if (app != null) {
                    startActivityForResult(app.getTermsAndConditionsActivity(requireContext()), REQUEST_TERMS);
                } else {
                    LoginHelper.onTermsDeclined();
                }
                break;
            case LOGIN_ERROR:
                _progress.setVisibility(View.GONE);
                // The result code comes from the intent's extras and is UNKNOWN when it is
                // missing.
                onLoginError(LoginHelper.getResultCode(intent));
                break;
            case LOGIN_SUCCESS:
                _progress.setVisibility(View.GONE);
                // The deep link is handed on only when the host is a LoginActivity.
                if (getActivity() instanceof LoginActivity) {
                    ((LoginActivity) getActivity()).onLoginSucceeded(LoginHelper.getDeepLink(intent));
                }
                break;
            default:
                break;
        }
    }

    private void onLoginError(LoginHelper.LoginResultCode code) {
        // The organization of the current page supplies the brand and field labels of the error
        // text. If several entries match, the last one wins.
        OrgFragment orgFragment = getCurrentOrgFragment();
        OrganizationLogin org = null;
        if (orgFragment != null) {
            for (OrganizationLogin candidate : _orgs) {
                if (orgFragment.isCorrectOrgId(candidate.getOrgId())) {
                    org = candidate;
                }
            }
            // Only these two result codes make the page disable the secondary login method used in
            // the last attempt.
            if (code == LoginHelper.LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN
                    || code == LoginHelper.LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED) {
                orgFragment.disableSecondaryLoginMethodForLastAttempt();
            }
            orgFragment.putFocusBackBeforeLoginAttempt();
        }
        // org may be null here, and getErrorMessage then falls back to generic labels.
        String message = code.getErrorMessage(requireContext(), org);
        // SUCCESS gives null and USER_CANCELED gives an empty string, so neither shows an alert.
        if (message == null || message.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(code.getErrorTitle(requireContext(), org))
                .setMessage(message)
                .setPositiveButton(R.string.wp_generic_ok, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including backing out of the screen, counts as
        // declining the terms or canceling two-factor.
        if (requestCode == REQUEST_TERMS) {
            if (resultCode == Activity.RESULT_OK) {
                LoginHelper.onTermsAccepted();
            } else {
                LoginHelper.onTermsDeclined();
            }
        } else if (requestCode == REQUEST_TWO_FACTOR) {
            if (resultCode == Activity.RESULT_OK) {
                LoginHelper.onTwoFactorCompleted();
            } else {
                LoginHelper.onTwoFactorCanceled();
            }
        }
    }
}
