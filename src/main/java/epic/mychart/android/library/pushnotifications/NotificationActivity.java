/*
 * Trampoline activity started from notification taps that sends the user to the right place and
 * then closes itself. onCreate tries the handlers in a fixed order: a wrapped launch intent, a
 * group-summary tap, an arrival notification, an async WPR deep link, a FCM remote message, and
 * finally a deep link built from the push notification ID and org. finishOnResume starts true, so
 * the activity finishes on its first resume. It is set false only when a dialog or an org mismatch
 * must keep it alive; in the dialog case, onDismiss finishes it. resolveOrgId maps an org ID from
 * the payload onto one of the org IDs known to WebServerPreferences.
 */
package epic.mychart.android.library.pushnotifications;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.deeplink.DeepLinkExecutor;
import epic.mychart.android.library.deeplink.NotificationAlertProvider;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.fragments.MyChartDialogFragment;
import epic.mychart.android.library.general.DeepLinkHandler;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.WebServerPreferences;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.StringHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implements the dialog-fragment callbacks so that dismissing any shown dialog runs onDismiss and
 * closes this activity.
 */
public class NotificationActivity extends MyChartActivity implements MyChartDialogFragment.FragmentCallbacks {
	/**
	 * A boolean used to prevent calling finish too early.
	 */
    private boolean finishOnResume;

    /**
     * Null or empty input is returned unchanged. An exact match on the first hyphen-separated part
     * wins first; failing that, the first known org ID that begins with the whole input plus "-"
     * is used; if neither matches, the input is returned as is. Example: with known IDs {"abc-1"},
     * input "abc" does not match exactly, but "abc-1" starts with "abc-", so "abc-1" is returned.
     */
    public static String resolveOrgId(String orgId) {
		if (StringHelper.isEmpty(orgId)) {
			return orgId;
		}
        // Takes the text before the first hyphen, so "abc-123" is checked as "abc".
        String companioneEnv = orgId.split("-")[0];
        if (WebServerPreferences.getWebServerOrgIds().contains(companioneEnv)) {
            orgId = companioneEnv;
        } else {
            // Search for fuzzy match
            final String searchOrgId = orgId;
            // Search through the known org IDs; an empty string means nothing matched, and in that
            // case the original orgId is kept.
            companioneEnv = WebServerPreferences.getWebServerOrgIds().stream().filter(env -> orgIdMatches(searchOrgId, env)).findFirst().orElseGet(() -> "");
            if (!StringHelper.isEmpty(companioneEnv)) {
                orgId = companioneEnv;
            }
        }
		return orgId;
	}

	/**
	 * Executes a deep link built from the push notification ID and organization in the intent
	 * @param intent The intent
	 */
	private void handleDeepLinkIntent(Intent intent) {
		String deepLinkPnId = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#pnidserver");
		String deepLinkOrgId = resolveOrgId(intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid"));
		final Map<DeepLinkParam, Object> params = new HashMap<>();

		// If deep link has push notification id from the server
		if (!StringHelper.isEmpty(deepLinkPnId)) {
			// The ID is set on the shared PushNotification context value before that value is put
			// into the params map.
			DeepLinkContext.PushNotification.setId(deepLinkPnId);
			params.put(DeepLinkParam.Context, DeepLinkContext.PushNotification);

			// Ask server for the alert data associated with the Push Notification ID
			DeepLinkExecutor deepLinkExecutor = new DeepLinkExecutor(deepLinkPnId, null, null);
			params.put(DeepLinkParam.DataLoader, deepLinkExecutor);
		}
		// Added whether or not a push notification ID was present, so the org is always passed to
		// the handler.
		NotificationAlertProvider notificationAlertProvider = new NotificationAlertProvider(deepLinkOrgId);
		params.put(DeepLinkParam.AlertProvider, notificationAlertProvider);

		params.put(DeepLinkParam.OrgId, deepLinkOrgId);

		Set<DeepLinkOption> deepLinkOptions = new HashSet<>();
		deepLinkOptions.add(DeepLinkOption.PreventSwitchOrgsOnLoginPage);
		deepLinkOptions.add(DeepLinkOption.RetrieveExtraDataFromServer);
		deepLinkOptions.add(DeepLinkOption.ShowAlertForMismatchedOrg);
		deepLinkOptions.add(DeepLinkOption.ExternalDeepLink);
		// The URL is null, so the handler works only from the params and options built above.
		DeepLinkHandler.executeUrlWithParamsAndOptions(NotificationActivity.this, null, params, deepLinkOptions);
	}

	/**
	 * Ensures the correct org is selected before further processing of the incoming push notification.
	 * If there is no organization specified then the launcher is opened when this is the task root.
 	 * @param orgId The organization ID specified in the push notification
	 */
	private void handlePushNotificationOrg (final String orgId)
	{
		// If there is no organization specified then open the launcher.
		if (StringHelper.isEmpty (orgId) || orgId.equals ("epic.mychart") || MyChartManager.isSelfSubmittedApp ())
		{
			// The literal "epic.mychart" and self-submitted builds are treated the same as a
			// missing org.
			openLauncherIfRoot();
			return;
		}

		// Any pending deep link and deep-link state are cleared before the org is handled; this is
		// skipped if no such component is registered.
		IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
		if (deepLinkComponentAPI != null) {
			deepLinkComponentAPI.resetPendingDeepLink();
			deepLinkComponentAPI.resetDeepLinkState();
		}

		// Keeps the activity alive for the dialogs below; their onDismiss callbacks finish it. The
		// login branch calls finish itself.
		finishOnResume = false;
		if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED)
		{
			// Epic-submitted apps do no org comparison: they restart the main activity in a fresh
			// task and refresh the home page.
			if(MyChartManager.isEpicSubmittedApp())
			{
				Intent launchIntent =  MyChartManager.getMainActivityIntentInternal(this);
				if (launchIntent != null)
				{
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(launchIntent);
				}
				IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
				if (homePageComponentAPI != null)
				{
					homePageComponentAPI.refreshHomePage(this);
				}
			}
			else
			{
				// Same org as the current login: refresh the home page and tell the user they are
				// already logged in. The positive button relaunches the main activity in a new
				// task.
				if (WebServer.matchesOrgId(orgId))
				{
					IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
					if (homePageComponentAPI != null)
					{
						homePageComponentAPI.refreshHomePage(this);
					}
					DialogHelper.showMessageDialog(this, 0, R.string.wp_notification_already_logged_in, 0,0, false, new DialogHelper.DialogCallback2()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							NotificationActivity.this.onDismiss(dialog);
						}

						@Override
						public void onPositiveClick(DialogInterface dialog, int which)
						{
							Intent launchIntent =  MyChartManager.getMainActivityIntentInternal(NotificationActivity.this);
							if (launchIntent != null)
							{
								launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(launchIntent);
							}
						}

						@Override
						public void onNegativeClick(DialogInterface dialog, int which)
						{
						}
					});
				}
				else
				{
					// If the organization presented in the push notification is NOT the same as that which we are currently
					// logged in with, ask the user to log out.
					DialogHelper.showMessageDialog(this, 0, R.string.wp_pn_wrong_org_logout_android, 0,0, false, new DialogHelper.DialogCallback2()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							NotificationActivity.this.onDismiss(dialog);
						}

						@Override
						public void onPositiveClick(DialogInterface dialog, int which)
						{
							// Save the organization of the pending push notification before logging out.
							NotificationQueue.getInstance().enqueue(resolveOrgId(orgId));
							ActivityUtil.logout(NotificationActivity.this, false, false);
						}

						@Override
						public void onNegativeClick(DialogInterface dialog, int which)
						{
						}
					});
				}
			}
		}
		else
		{
			// If the user is not currently logged in, then launch the login screen for the organization.
			final Intent intent = new Intent (this, LoginActivity.class);
			// Opens login in a cleared task, preselecting the resolved org under "OrgSelected",
			// then finishes directly because finishOnResume is now false.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("OrgSelected",resolveOrgId(orgId));

			startActivity(intent);

			finish();
		}
	}

	/**
	 * Starts the app's launch intent only when this activity is the root of its task.
	 */
	private void openLauncherIfRoot() {
		if(isTaskRoot()) {
			startActivity(MyChartManager.getLaunchIntent(this));
		}
	}

	/**
	 * Returns true, and sets the monitored appointment, only when the arrived-appointment extra is
	 * non-empty; otherwise onCreate moves on to the next handler.
	 */
	private boolean handleArrivalNotification(Intent startIntent)
    {
		String appointmentTimes =  startIntent.getStringExtra("epic.mychart.android.library.device.notificationactivity#arrivedappt");
    	if(!StringHelper.isEmpty(appointmentTimes))
		{
			AppointmentLocationManager.setMonitoredAppointment(new MonitoredForArrivalAppointment(appointmentTimes));
			return true;
		}
		return false;
    }

    /**
     * Returns true whenever the intent carries a RemoteMessage, whatever the deep-link result was,
     * so onCreate stops here. The application-error queueing below runs even when no message is
     * present.
     */
    private boolean handleRemoteMessage(Intent startIntent)
    {
        // For an application-error notification while the user is not fully authenticated, the
        // resolved org is queued for later handling.
        if (startIntent.getBooleanExtra("ApplicationError", false) &&
            (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED))
        {
            String orgId = startIntent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid");
            if (!StringHelper.isEmpty(orgId))
            {
            	// Record the organization in the queue.
                NotificationQueue.getInstance().enqueue(resolveOrgId(orgId));
            }
        }

		RemoteMessage message = startIntent.getParcelableExtra("epic.mychart.android.library.utilities.NotificationUtil#remotemessage");
		if (message != null)
		{
			// Execute push notification
			WPAPIDeepLinkExecuteResult result = DeepLinkHandler.executePushNotification(NotificationActivity.this, message);
			// On an org mismatch the activity is kept open instead of finishing on resume.
			if(result == WPAPIDeepLinkExecuteResult.ExecuteFailedMismatchedOrganization)
			{
				finishOnResume = false;
			}
			return true;
		}
		return false;
    }

	/**
	 * Passes the WPR ID and org as params along with the given URL; the orgId is passed
	 * unresolved.
	 */
	public void openWprDeepLink(String wprid, String deeplinkUrl, String orgId) {
		final Map<DeepLinkParam, Object> params = new HashMap<>();
		params.put(DeepLinkParam.WprId, wprid);
		params.put(DeepLinkParam.OrgId, orgId);
		DeepLinkHandler.executeUrlWithParams(NotificationActivity.this, deeplinkUrl, params);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before any handler runs; handlers that must keep the activity alive reset it to
        // false.
        finishOnResume = true;
        setContentView(R.layout.wp_web_view);

        Intent startIntent = getIntent();

		// Runs before every branch, so a tap with no app task behind it first launches the app.
		openLauncherIfRoot();
		// A wrapped launch intent takes priority: lone group summaries are cancelled, this
		// activity finishes, and the wrapped intent is started in its place.
		if (startIntent.hasExtra("epic.mychart.android.library.utilities.NotificationUtil#launchintent")) {
			NotificationUtil.cancelLonelyGroupSummaries(this);
			Intent redirectedIntent = startIntent.getParcelableExtra("epic.mychart.android.library.utilities.NotificationUtil#launchintent");
			finish();
			startActivity(redirectedIntent);
			return;
		}

		// Group summary was clicked.
		if (startIntent.getBooleanExtra("epic.mychart.android.library.utilities.NotificationUtil#isGroupSummary", false)) {
			// The group-summary path only handles the org and skips the handlers after it.
			handlePushNotificationOrg(startIntent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid"));
			return;
		}

		if(handleArrivalNotification(startIntent)) {
			return;
		}

		if(isAsyncNotification(startIntent))
		{
			openWprDeepLink(startIntent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#wprid"),
					startIntent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#deeplinkurl"),
							startIntent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid"));
			return;
		}

        // Handle push notifications
        if (handleRemoteMessage(startIntent)) {
			// Only reached when no RemoteMessage extra was present.
			return;
		}

		// Fallback for intents that matched none of the earlier handlers.
		handleDeepLinkIntent(startIntent);
    }

    /**
     * A prefix test with a hyphen appended, so "abc" matches "abc-1" but not "abcd".
     */
    private static boolean orgIdMatches(String orgId, String apiOrgId) {
		return apiOrgId.startsWith(orgId + "-");
	}

	/**
	 * True only when the "H2GPPAsynNotifications" boolean extra is set; it defaults to false.
	 */
	private boolean isAsyncNotification(Intent startIntent)
	{
		return startIntent.getBooleanExtra("H2GPPAsynNotifications", false);
	}
    
    /**
     * The state, loading and data hooks from the base activity are empty or report nothing loaded,
     * since this activity only routes and then finishes.
     */
    @Override
    protected void saveCustomState(Bundle outState)
    {

    }

    @Override
    protected void restoreFromBundle(Bundle savedInstanceState)
    {

    }

    @Override
    protected boolean restoreCustomState(Object info)
    {
        return false;
    }

    @Override
    protected Object retainCustomState()
    {
        return null;
    }

    @Override
    protected void startLoading()
    {

    }

    @Override
    protected boolean isLoadComplete()
    {
        return false;
    }

    @Override
    protected boolean isDataAvailable()
    {
    	return false;
    }

    @Override
    protected void initLoadingViews()
    {
        
    }

    @Override
    protected void onDataReady()
    {
        
    }
    
    /**
     * Called for any of the dialogs above; it finishes the activity unless it is already
     * finishing.
     */
    @Override
	public void onDismiss(DialogInterface dialog)
	{
    	if (!this.isFinishing())
    	{
    		this.finish();
    	}
	}
	
	/**
	 * Closes the activity on resume unless a handler set finishOnResume to false.
	 */
	@Override
    public void onResume()
    {
    	super.onResume();
    	if (!isFinishing())
    	{
    		if(finishOnResume)
			{
				finish();
			}
    	}
    }
}
