/*
 * Supplies the default behaviour of a MyChart web view fragment, which calls these hooks as links
 * open, pages load and its lifecycle moves. Every deep link and URL load is checked for a
 * moworkflow query parameter: "complete" reaches an empty hook, and "completeandclose" ends the
 * fragment session. Deep links are handed to the deep link component, and logout links first end
 * the session and close the activity. Most lifecycle hooks are empty, and the protected methods
 * are the points a subclass can override.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

public class MyChartWebViewFragmentManager implements IRemoteOrganizationSupport {

    /**
     * Null until getExtras or setExtras runs; setExtras(null) makes the next getExtras create a
     * new empty bundle.
     */
    private Bundle bundle;

    /**
     * Creates the bundle on first use and then returns that same instance, so values put into the
     * result stay in this manager.
     */
    public Bundle getExtras() {
        if (bundle == null) {
            bundle = new Bundle();
        }

        return bundle;
    }

    public void setExtras(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Handles any moworkflow parameter of {@code deepLink}, then passes the link, without that parameter and
     * with the given organization, to the deep link component. A logout link also logs out.
     *
     * @param myChartWebViewFragment The associated {@link MyChartWebViewFragment}.
     * @param deepLink The {@link IDeepLink} to open.
     * @param organizationInfo The {@link PEOrganizationInfo} for the {@code deepLink}.
     */
    public void onDeepLink(MyChartWebViewFragment myChartWebViewFragment, IDeepLink deepLink, PEOrganizationInfo organizationInfo) {
        // Runs on the URL before the parameter is stripped below, so a "completeandclose" link
        // ends the session even when no deep link component is registered.
        handleMoWorkflow(myChartWebViewFragment, Uri.parse(deepLink.getUrl()));

        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        // Without a registered deep link component the link is neither checked for logout nor
        // launched.
        if (deepLinkComponentAPI != null) {
            deepLink = deepLink.withUrl(WebUtil.removeQueryParameter(deepLink.getUrl(), "moworkflow"));
            // This is a substring test on the lower-cased toString of the whole link; when it
            // matches, logout runs first and the link is still launched afterwards.
            if (deepLink.toString().toLowerCase().contains(DeepLinkFeatureIdentifier.LOGOUT.getFeatureString())) {
                logout(myChartWebViewFragment);
            }
            // Changes the link's own option collection in place, together with the organization
            // set on the next line.
            deepLink.getOptions().add(DeepLinkOption.SwitchPersonContext);
            deepLink.setOrganizationInfo(organizationInfo);
            deepLinkComponentAPI.launchDeepLink(myChartWebViewFragment.getContext(), deepLink);
        }
    }

    @Override
    public boolean supportsRemoteOrganization() {
        return true;
    }

    public void refreshFragment(MyChartWebViewFragment myChartWebViewFragment) {
        myChartWebViewFragment.updateFinishMenu();
        reloadFragment(myChartWebViewFragment);
    }

    /**
     * Show a toast for community deep link errors.  If the current {@link MyChartWebViewFragment} was configured
     * with an organization query parameter, the error names the organization. Ends the session afterwards.
     *
     * @param myChartWebViewFragment The associated {@link MyChartWebViewFragment}
     */
    public void showCommunityDeepLinkError(MyChartWebViewFragment myChartWebViewFragment) {
        Context context = myChartWebViewFragment.getContext();
        Activity activity = myChartWebViewFragment.getActivity();
        if (context != null && activity != null) {
            String message;
            String orgName;
            String orgRequested;
            // Each step of this chain must be non-null because the else branch dereferences them.
            boolean hasMyChartServerEnvironment = myChartWebViewFragment.getOrganizationInfo() != null
                    && myChartWebViewFragment.getWebArgs() != null
                    && myChartWebViewFragment.getWebArgs().getUserContext() != null
                    && myChartWebViewFragment.getWebArgs().getUserContext().getOrganization() != null;
            // If the fragment has no organization query parameter, or any link in the chain is
            // missing, a generic server error toast is shown instead.
            if (!myChartWebViewFragment.hasOrgQueryParameter() || !hasMyChartServerEnvironment) {
                // Toasts are posted through runOnUiThread, so this method can be called from a
                // background thread.
                activity.runOnUiThread(() -> showServerErrorToast(context));
            } else {
                orgName = myChartWebViewFragment.getOrganizationInfo().getOrganizationName();
                orgRequested = myChartWebViewFragment.getWebArgs().getUserContext().getOrganization().getMyChartBrandName();
                // For example, with an empty organization name and a requested brand "X", the
                // message uses the shorter string that names only "X".
                if (StringUtils.isNullOrEmpty(orgName)) {
                    message = context.getString(R.string.wp_community_deeplink_error_message_no_org_name, orgRequested);
                } else {
                    message = context.getString(R.string.wp_community_deeplink_error_message, orgRequested, orgName);
                }

                activity.runOnUiThread(() -> showToast(context, message));
            }
        }

        // Runs even when context or activity is null, so the session still ends although no toast
        // appears.
        myChartWebViewFragment.endSession();
    }

    public boolean allowsBackNavigation() {
        return true;
    }

    public boolean allowsForwardNavigation() {
        return true;
    }

    public IntentFilter getRefreshIntentFilter() {
        // Returns a new filter on each call, always for this one action string.
        return new IntentFilter("MyChartWebViewFragmentManager.ACTION_REFRESH");
    }

    /**
     * Always returns false, so the web view loads the URL itself; the only effect here is the
     * moworkflow handling.
     */
    public boolean shouldOverrideUrl(MyChartWebViewFragment myChartWebViewFragment, Uri url, boolean isOffsite) {
        handleMoWorkflow(myChartWebViewFragment, url);
        return false;
    }

    private void handleMoWorkflow(MyChartWebViewFragment myChartWebViewFragment, Uri url){
        // Android's Uri.getQueryParameter throws on opaque URIs such as "mailto:" links, so they
        // are skipped.
        if(url.isOpaque()){
            return;
        }
        String moworkflowParam = url.getQueryParameter("moworkflow");
        // Matching ignores case, and a missing parameter (null) matches neither value.
        if("complete".equalsIgnoreCase(moworkflowParam)) {
           onMoWorkflowComplete(myChartWebViewFragment);
        }
        if ("completeandclose".equalsIgnoreCase(moworkflowParam)) {
            onCompleteAndClose(myChartWebViewFragment);
        }
    }

    /**
     * A title change is treated as the end of loading: reloadFragment hides the loading view.
     */
    public void onPageTitleChanged(MyChartWebViewFragment fragment, String title) {
        reloadFragment(fragment);
    }

    public void onPageUrlChanged(MyChartWebViewFragment fragment, String url) {

    }

    public void onUrlRequested(MyChartWebViewFragment fragment, String url) {
    }

    public boolean shouldShowOrganizationPicker() {
        return false;
    }

    /**
     * Shows the loading view; reloadFragment hides it.
     */
    protected void reloadPage(MyChartWebViewFragment fragment) {
        fragment.showLoadingView();
    }

    protected void reloadFragment(MyChartWebViewFragment fragment) {
        fragment.hideLoadingView();
    }

    private void onMoWorkflowComplete(MyChartWebViewFragment myChartWebViewFragment) {
    }

    /**
     * Protected so a subclass can replace what a "completeandclose" workflow does.
     */
    protected void onCompleteAndClose(MyChartWebViewFragment myChartWebViewFragment) {
        myChartWebViewFragment.endSession();
    }

    public void onFragmentStart(MyChartWebViewFragment fragment) {

    }

    public void onFragmentResume(MyChartWebViewFragment fragment) {

    }

    public void onFragmentPause(MyChartWebViewFragment fragment) {

    }

    public void onFragmentStop(MyChartWebViewFragment fragment) {

    }

    public void onFragmentDestroy(MyChartWebViewFragment fragment) {

    }

    public void onFragmentDetach(MyChartWebViewFragment fragment) {

    }

    /**
     * Back navigation ends the session through finishFragment, which a subclass can override.
     */
    public void onFragmentBack(MyChartWebViewFragment fragment) {
        finishFragment(fragment);
    }

    public void finishFragment(MyChartWebViewFragment fragment) {
        fragment.endSession();
    }

    /**
     * Order matters: the session ends first, then the application component logs out, then the
     * activity reports result 10001 and finishes.
     */
    public void logout(MyChartWebViewFragment myChartWebViewFragment) {
        myChartWebViewFragment.endSession();

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null) {
            applicationComponentAPI.logout(myChartWebViewFragment.getContext(), null, false);
        }
        Activity context = myChartWebViewFragment.getActivity();
        if (context != null) {
            context.setResult(10001);
            context.finish();
        }
    }

    private static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private static void showServerErrorToast(Context context) {
        Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }
}
