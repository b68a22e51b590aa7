/*
 * Shows a login card that lets the user add an organization or ask for help by email. Tapping the
 * card or the add button opens the hosting application's organization-selection screen for a
 * result, but only when a host app exists and its EULA is accepted. The help button sends a local
 * broadcast instead. When the selection screen returns under ORG_SELECTION_REQUEST, any selected
 * org id is handed to the owning LoginActivity, and the activity-scoped LoginLiveModel is told the
 * org changed.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

public class AddOrgFragment extends Fragment {
    private CoreButton _emailEpicButton;
    private CoreButton _addOrgButton;
    private View _cardView;
    private ImageView _addIcon;

    /**
     * Request code that links the startActivityForResult call in launchOrgSelection to the check
     * in onActivityResult; both must use this same value.
     */
    private final int ORG_SELECTION_REQUEST = 1001;


    /**
     * Caches view references from the freshly inflated layout; it must run before initViews, which
     * dereferences every one of them.
     */
    private void getViews(View fragmentView) {
        _addIcon = fragmentView.findViewById(R.id.wp_add_icon);
        _cardView = fragmentView.findViewById(R.id.wp_add_org);
        _emailEpicButton = fragmentView.findViewById(R.id.wp_need_help_email_view);
        _addOrgButton = fragmentView.findViewById(R.id.wp_add_org_button);
    }

    private void initViews() {
        // The whole card and the button lead to the same selection flow, so either tap target
        // behaves identically.
        _cardView.setOnClickListener(v -> launchOrgSelection());
        _addOrgButton.setOnClickListener(v -> launchOrgSelection());
        _emailEpicButton.setOnClickListener(v -> launchEmailEpic());

        // The circle drawable becomes the icon's background, tinted with the login status-bar
        // color; the organization glyph set below is drawn on top of it in white.
        Drawable addIcon = getResources().getDrawable(R.drawable.wp_feature_circle);
        // mutate() gives this drawable its own state, so the tint does not leak into other users
        // of the same resource that share constant state.
        addIcon.mutate();
        addIcon.setTint(getResources().getColor(R.color.wp_DefaultLoginStatusBarTint));
        _addIcon.setBackground(addIcon);

        Drawable addOrg = getResources().getDrawable(R.drawable.wp_external_h2g_organization);
        addOrg.mutate();
        addOrg.setTint(getResources().getColor(R.color.wp_White));
        _addIcon.setImageDrawable(addOrg);



    }

    /**
     * Without a context there is no LocalBroadcastManager to reach, so the tap is silently
     * dropped; only receivers registered locally for this action string in the same process get
     * the event.
     */
    private void launchEmailEpic() {
        if(getContext() == null) {
            return;
        }
        Intent eventIntent = new Intent("LoginFragment.EmailEpicEvent");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(eventIntent);
    }

    private void launchOrgSelection() {
        IAuthenticationComponentHostingApplication app = IAuthenticationComponentHostingApplication.getInstance();
        // Does nothing when there is no hosting application or the EULA has not been accepted, so
        // the tap gives no feedback in those cases.
        if(app != null && app.isEULAAccepted(getContext())) {
            startActivityForResult(app.getOrgSelectionIntent(getContext(), true), ORG_SELECTION_REQUEST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is applied through LoginActivity methods and its ViewModel, so any other host
        // activity makes the result a no-op.
        if(!(getActivity() instanceof LoginActivity)) {
            // Should never get here - if we got here, we're not actually part of a login activity
            // If we're not part of a login activity / fragment, just return
            return;
        }
        LoginActivity loginActivity = (LoginActivity)getActivity();
        // resultCode is not examined, so any return for this request, with or without a selected
        // org id, ends in notifyOrgChanged.
        if(requestCode == ORG_SELECTION_REQUEST) {
            if(null != data && data.hasExtra("LoginFragment.Extras_Selected_Org_Id")) {
                loginActivity.setPreselectedOrgId(data.getStringExtra("LoginFragment.Extras_Selected_Org_Id"));
            }
            // Using the activity as the ViewModel owner returns the instance shared by everything
            // else scoped to that LoginActivity, so observers elsewhere in the login screen see
            // the change.
            LoginLiveModel loginLiveModel = new ViewModelProvider(loginActivity).get(LoginLiveModel.class);
            loginLiveModel.notifyOrgChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(R.layout.wp_login_add_org, container, false);
        getViews(fragmentView);
        initViews();
        return fragmentView;
    }
}
