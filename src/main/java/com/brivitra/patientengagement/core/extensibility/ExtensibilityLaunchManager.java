package com.brivitra.patientengagement.core.extensibility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.extensibility.interfaces.IExtensibilityWebServiceListener;
import com.brivitra.patientengagement.core.extensibility.interfaces.IOnExtensibilityActionListener;
import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.mychartweb.ExternalJumpDialogFragment;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;

/**
 * Launches extensibility links and triggers actions depending on the type of link.
 */
public class ExtensibilityLaunchManager implements IExtensibilityWebServiceListener, ExternalJumpDialogFragment.Listener {
    /**
     * activity and actionListener are checked for null before each use, and a null value turns
     * that step into a no-op or a failure.
     */
    private FragmentActivity activity;
    private Context context;
    private IOnExtensibilityActionListener actionListener;

    /**
     * Notify the {@link IOnExtensibilityActionListener} of the given action
     * @param action The action that occurred
     */
    private void notifyAction(ExtensibilityAction action){
        // With no listener, every action is dropped silently.
        if (actionListener != null) {
            switch (action) {
                case WEB_SERVICE_STARTED:
                    actionListener.onWebServiceStarted();
                    break;

                case WEB_SERVICE_COMPLETE:
                    actionListener.onWebServiceComplete();
                    break;

                case LAUNCH_FAILURE:
                    actionListener.onLaunchFailure();
                    break;
            }
        }
    }

    /**
     * Notifies listener with an internal link
     * @param url The url to launch
     * @param allowedHosts The allowed hosts to navigate to
     */
    private void notifyInternalLink(String url, ArrayList<String> allowedHosts){
        // WEB_INTERNAL links are not opened here. The URL and its allowed hosts go to
        // onUrlRejected for the listener to handle.
        if(actionListener != null) {
            actionListener.onUrlRejected(url, allowedHosts);
        }
    }

    /**
     * Launches an external url.
     * @param url The url to launch
     */
    private void launchExternalUrl(String url){
        // Without an activity the external link is dropped, and no failure is reported.
        if (activity == null){
            return;
        }
        // With accessibility enabled, the user first confirms in a dialog, and the launch
        // continues in onExternalJumpAccepted. Otherwise the view intent starts at once, and no
        // ActivityNotFoundException is caught on this path.
        if (AccessibilityUtil.isAccessibilityEnabled(activity)) {
            Uri urlUri = Uri.parse(url);
            ExternalJumpDialogFragment externalJumpDialogFragment =
                    ExternalJumpDialogFragment.newInstance(ExternalJumpDialogFragment.Action.LAUNCH_APP, urlUri, null);
            externalJumpDialogFragment.setListener(this);
            externalJumpDialogFragment.show(activity.getSupportFragmentManager(), null);
        } else {
            Intent launchIntent = IntentUtil.createViewIntent(Uri.parse(url));
            activity.startActivity(launchIntent);
        }
    }

    /**
     * Starts the intent, notifying the listener if any issues occurred.
     * @param launchIntent The intent to start
     */
    private void launchIntent(Intent launchIntent){
        // A null intent or a missing activity counts as a launch failure, just like having no app
        // able to handle the intent.
        if (launchIntent == null || activity == null){
            notifyAction(ExtensibilityAction.LAUNCH_FAILURE);
            return;
        }
        try {
            activity.startActivity(launchIntent);
        } catch (ActivityNotFoundException e){
            notifyAction(ExtensibilityAction.LAUNCH_FAILURE);
        }
    }

    /**
     * Opens the link from the response, notifying the listener if the web service data is
     * invalid or if there is an error opening up the links.
     * @param response The extensibility response result
     */
    @Override
    public void onWebServiceComplete(@Nullable GetExtensibleLinkResponse response){
        // Completion is always reported first, so the listener sees COMPLETE before any
        // LAUNCH_FAILURE, even for a null response.
        notifyAction(ExtensibilityAction.WEB_SERVICE_COMPLETE);

        if (response == null) {
            notifyAction(ExtensibilityAction.LAUNCH_FAILURE);
            return;
        }

        String launchUrl;
        Intent launchIntent;
        switch (response.getLaunchType()){
            case WEB_EXTERNAL:
                launchExternalUrl(response.getUrl());
                break;
            case APP_EXTERNAL:
                // If the app URL is null or empty, the app-store URL is used instead.
                launchUrl = response.getUrl();
                if (StringUtils.isNullOrEmpty(launchUrl)){
                    launchUrl = response.getAppStoreUrl();
                }
                launchIntent = IntentUtil.getAppLaunchIntent(context, launchUrl);
                launchIntent(launchIntent);
                break;
            case WEB_INTERNAL:
                launchUrl = response.getUrl();
                notifyInternalLink(launchUrl, response.getAllowedHosts());
                break;
            // Any other launch type reports a failure rather than being ignored.
            default:
                notifyAction(ExtensibilityAction.LAUNCH_FAILURE);
                break;
        }
    }

    /**
     * Notifies the listener when the web service error response occurs.
     * @param e The error from the web service
     */
    @Override
    public void onWebServiceError(WebServiceFailedException e) {
        // Errors report completion and then failure, in the same order as a null response.
        notifyAction(ExtensibilityAction.WEB_SERVICE_COMPLETE);
        notifyAction(ExtensibilityAction.LAUNCH_FAILURE);
    }

    /**
     * Cancelling the dialog does nothing; no failure is reported to the listener.
     */
    @Override
    public void onExternalJumpCancelled(Uri uri){}

    /**
     * Launches the jump request after selecting the open button.
     * @param action The action to perform
     * @param uri    The uri to jump to
     */
    @Override
    public void onExternalJumpAccepted(ExternalJumpDialogFragment.Action action, Uri uri, FileDownloadArgs fileDownloadArgs){
        Intent launchIntent = IntentUtil.createViewIntent(uri);
        // If the activity is gone, the accepted jump is dropped silently.
        if (activity != null){
            activity.startActivity(launchIntent);
        }
    }

    /**
     * An action reported to the listener
     */
    private enum ExtensibilityAction {
        WEB_SERVICE_STARTED,
        WEB_SERVICE_COMPLETE,
        LAUNCH_FAILURE
    }
}
