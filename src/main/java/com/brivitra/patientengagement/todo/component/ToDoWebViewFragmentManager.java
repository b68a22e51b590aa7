/*
 * Handles URLs loaded in a MyChart web view opened from a To-Do task and reports the task outcome.
 * shouldOverrideUrl first lets the base manager decide, then sends medical-advice links to a deep
 * link, opens other non-backdoor links in a new drilldown web view through the component host, and
 * turns backdoor links with a result parameter into local broadcasts. A constructor stores the
 * task position in the extras, and onFragmentStart copies it into a field, so the broadcasts carry
 * that position only once the fragment has started.
 */
package com.brivitra.patientengagement.todo.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.models.EscalationProvider;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link MyChartWebViewFragmentManager} which completes or skips the to do task which prompted MyChart web to open.
 */
public class ToDoWebViewFragmentManager extends MyChartWebViewFragmentManager {
    /**
     * Position of the task sent with the completed and skipped broadcasts; it stays 0 when the
     * extras hold no position, as with the constructors that take none.
     */
    private int taskPosition;

    /**
     * Get the IComponentHost from either the parent fragment or the activity.
     */
    @Nullable
    private IComponentHost findComponentHost(MyChartWebViewFragment fragment) {
        // The parent fragment is checked first, so a hosting fragment wins over the activity; when
        // neither is a host, null is returned and no drilldown is launched.
        if (fragment.getParentFragment() instanceof IComponentHost) {
            return (IComponentHost)fragment.getParentFragment();
        } else if (fragment.getActivity() instanceof IComponentHost) {
            return (IComponentHost)fragment.getActivity();
        }

        return null;
    }

    @Override
    public boolean supportsRemoteOrganization() {
        // Always false, so the base manager is told remote organizations are not supported.
        return false;
    }

    private boolean openMedicalAdvice(Context context, String providerRecipient, PEOrganizationInfo organizationInfo) {

        // Without a registered deep-link API this returns false, and shouldOverrideUrl passes that
        // on, so the web view loads the URL itself.
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if(deepLinkComponentAPI == null) {
            return false;
        }

        HashMap<String, String> features = new HashMap<>();

        // The provider JSON is URL-encoded as UTF-8 under "provider"; if encoding throws, the
        // features are cleared and the deep link still opens, only without a provider.
        if(!StringUtils.isNullOrEmpty(providerRecipient)) {
            EscalationProvider escalationProvider = new EscalationProvider(providerRecipient, organizationInfo, true);
            String escalationProviderJson = new Gson().toJson(escalationProvider);
            try {
                features.put("provider", URLEncoder.encode(escalationProviderJson, "UTF-8"));
            } catch (Exception ex) {
                features.clear();
            }
        }

        Map<DeepLinkParam, Object> deepLinkParams = new HashMap<>();
        // Only external organizations add their ID as RemoteOrgId; for others the deep link opens
        // with no extra parameters.
        if(organizationInfo.isExternal()) {
            deepLinkParams.put(DeepLinkParam.RemoteOrgId, organizationInfo.getOrganizationID());
        }

        String deepLinkUrlMedicalAdvice = deepLinkComponentAPI.buildDeepLink(DeepLinkFeatureIdentifier.MEDICAL_ADVICE, features).getUrl();
        deepLinkComponentAPI.openDeepLink(context, deepLinkUrlMedicalAdvice, deepLinkParams);

        return true;
    }

    @Override
    public boolean shouldOverrideUrl(MyChartWebViewFragment fragment, Uri uri, boolean isBackdoor) {
        // When the base manager handles the URL, none of the To-Do handling below runs.
        if (super.shouldOverrideUrl(fragment, uri, isBackdoor)) {
            return true;
        }
        // Substring match on the whole URI, so the path may appear anywhere in it; the outcome of
        // openMedicalAdvice becomes the return value.
        if(uri.toString().contains("communication-center/medical-advice")) {
            String providerRecipient = uri.getQueryParameter("provRecip");
            return openMedicalAdvice(fragment.getContext(), providerRecipient, fragment.getOrganizationInfo());
        } else if (!isBackdoor) {
            DirectUrlArgs directUrlArgs = null;
            // When the fragment reports no allowed domains, directUrlArgs stays null and is still
            // passed to createWithDirectUrl.
            if (fragment.getAllowedDomains() != null) {
                ArrayList<String> allowedDomains = new ArrayList<>(fragment.getAllowedDomains());
                UserContext userContext = (fragment.getWebArgs() == null) ? null : fragment.getWebArgs().getUserContext();
                directUrlArgs = new DirectUrlArgs(uri.toString(), allowedDomains, null, userContext);
            }

            String title = null;
            // The current fragment's title is reused for the drilldown fragment, or null when it
            // has no arguments.
            if (fragment.getArguments() != null) {
                title = fragment.getArguments().getString("MyChartWebViewFragment.KEY_TITLE");
            }

            IComponentHost componentHost = findComponentHost(fragment);
            if (componentHost != null) {
                componentHost.launchComponentFragment(
                        MyChartWebViewFragment.createWithDirectUrl(directUrlArgs, null, title, MyChartWebViewFragment.ButtonStyle.CLOSE),
                        NavigationType.DRILLDOWN);
            }
            // Returns true even when no host was found, so this web view never loads the
            // non-backdoor URL.
            return true;
        } else {
            Context context = fragment.getContext();
            if (context != null) {
                // The result value is compared case-insensitively, so "?result=Done" fires
                // LINK_TASK_COMPLETED and "skip" fires LINK_TASK_SKIPPED, each carrying
                // taskPosition.
                String responseCode = uri.getQueryParameter("result");
                if (!StringUtils.isNullOrEmpty(responseCode)) {

                    // Obtain instance of LocalBroadcastManager to use during this interaction.
                    LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);

                    if (responseCode.equalsIgnoreCase("done")) {
                        // Create and fire task completed event
                        Intent broadcastEvent = new Intent("LINK_TASK_COMPLETED");
                        broadcastEvent.putExtra("position", taskPosition);

                        instance.sendBroadcast(broadcastEvent);
                    } else if (responseCode.equalsIgnoreCase("skip")) {
                        // Create and fire task skipped event
                        Intent broadcastEvent = new Intent("LINK_TASK_SKIPPED");
                        broadcastEvent.putExtra("position", taskPosition);

                        instance.sendBroadcast(broadcastEvent);
                    }

                    // Sent for every non-empty result, including values other than done or skip;
                    // nothing is sent when result is missing or empty.
                    instance.sendBroadcast(new Intent("MyChartWebViewFragmentManager.ACTION_REFRESH"));
                }
            }
            // False lets the web view go on loading the backdoor URL after the broadcasts.
            return false;
        }
    }

    @Override
    public void onFragmentStart(MyChartWebViewFragment fragment) {
        super.onFragmentStart(fragment);
        // The field is set only when the extra is present; otherwise it keeps its current value.
        if(getExtras().containsKey("ToDoWebViewFragmentManager.KEY_TASK_POSITION")) {
            this.taskPosition = getExtras().getInt("ToDoWebViewFragmentManager.KEY_TASK_POSITION");
        }
    }

    /**
     * Constructor
     * @param patientContext The patient context
     */
    public ToDoWebViewFragmentManager(PatientContext patientContext) {
        super();
        // The patient context is kept in the base manager's extras bundle under its own key.
        getExtras().putParcelable("ToDoWebViewFragmentManager.ARGS_KEY_PATIENT_CONTEXT", patientContext);
    }

    /**
     * Constructor
     * @param patientContext The patient context
     * @param taskPosition The position of the task
     */
    public ToDoWebViewFragmentManager(PatientContext patientContext, int taskPosition) {
        super();
        getExtras().putParcelable("ToDoWebViewFragmentManager.ARGS_KEY_PATIENT_CONTEXT", patientContext);
        // The position is stored in the extras rather than the field and is copied into
        // taskPosition by onFragmentStart.
        getExtras().putInt("ToDoWebViewFragmentManager.KEY_TASK_POSITION", taskPosition);
    }

    /**
     * Constructor.
     */
    public ToDoWebViewFragmentManager() {
    }
}
