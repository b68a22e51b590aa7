/*
 * Hosts a web-based appointment scheduling workflow inside a JavaScript web view activity. Static
 * factory methods pack a scheduling mode code, an optional organization and launch origin, and a
 * list of query parameters into an Intent. parseIntent unpacks them, merges them with any incoming
 * query parameters, appends fixed flags and starts a web session login for the mode's name. As the
 * page navigates, handleWorkflowParam watches each URL for a completed workflow or the
 * visit-details mode, then refreshes related screens, returns a result, opens details or the list,
 * or shows a message, and calls logoutAndFinish. The resultHandled flag keeps that outcome from
 * being delivered twice, and the back key runs a page script that either clicks the calendar's
 * last link or steps the workflow back.
 */
package epic.mychart.android.library.appointments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.PushAlertManager;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentTextBuilder;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.campaigns.CampaignCard;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;
import epic.mychart.android.library.utilities.UrlUtil;
import epic.mychart.android.library.webapp.Parameter;
import epic.mychart.android.library.webapp.WebAppJavaScriptInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one scheduling session; the fields below are filled in parseIntent and read later by the
 * URL, back-key and title callbacks.
 */
public class WebSchedulingActivity extends JavaScriptWebViewActivity
{
    /**
     * Scheduling modes travel between screens as int codes in intent extras, so each code must
     * stay unique and stable; valueOf(int) returns the first constant whose code matches.
     */
    public enum WebSchedulingType
    {
        Unknown(-1),
        Scheduling(0),
        Reschedule(1),
        CareTeamDirectScheduling(2),
        CareTeamApptRequest(3),
        MessageScheduling(4),
        OnDemandTelehealth(5),
        CampaignsScheduling(6),
        TicketScheduling(7);

        private int _value;

        WebSchedulingType(int value)
        {
            _value = value;
        }

        public int getValue()
        {
            return _value;
        }

        /**
         * Overloads the built-in name lookup with a lookup by code; any code without a match, such
         * as 99, gives Unknown rather than throwing, and parseIntent turns Unknown into a server
         * error.
         */
        public static WebSchedulingType valueOf(int value)
        {
            WebSchedulingType[] list = WebSchedulingType.values();
            for(WebSchedulingType type : list)
            {
                if(type.getValue() == value)
                {
                    return type;
                }
            }
            return WebSchedulingType.Unknown;
        }

        /**
         * Gives the mode name passed to startWebSessionLogin. Several modes share a name:
         * OnDemandTelehealth and CampaignsScheduling both log in as Scheduling, and
         * MessageScheduling uses a name unlike its constant. Unknown falls to the default and
         * yields null, but parseIntent returns before logging in with it.
         */
        public String getMode(){
            WebSchedulingType type = valueOf(_value);
            switch (type) {
                case Scheduling:
                    return "Scheduling";
                case Reschedule:
                    return "Reschedule";
                case CareTeamDirectScheduling:
                    return "CareTeamDirectScheduling";
                case CareTeamApptRequest:
                    return "CareTeamApptRequest";
                case MessageScheduling:
                    return "MessageAppointmentMake";
                case OnDemandTelehealth:
                    return "Scheduling";
                case CampaignsScheduling:
                    return "Scheduling";
                case TicketScheduling:
                    return "Ticket";
                default:
                    return null;
            }
        }
    }

    /**
     * Records which screen opened scheduling; handleWorkflowParam uses it to choose between
     * returning a result, broadcasting to the list or opening a new screen.
     */
    public enum SchedulingLaunchedFrom
    {
        UNKNOWN(0),
        VISITSLIST(1),
        VISITDETAILS(2);

        private int _value;

        SchedulingLaunchedFrom(int value)
        {
            _value = value;
        }

        /**
         * An unmatched code gives UNKNOWN; because Bundle.getInt returns 0 for a missing key and
         * UNKNOWN's code is 0, an intent without the launched-from extra also reads as UNKNOWN.
         */
        public static SchedulingLaunchedFrom valueOf(int value)
        {
            SchedulingLaunchedFrom[] list = SchedulingLaunchedFrom.values();
            for(SchedulingLaunchedFrom scheduling : list)
            {
                if (scheduling.getValue() == value)
                {
                    return scheduling;
                }
            }
            return SchedulingLaunchedFrom.UNKNOWN;
        }

        public int getValue()
        {
            return _value;
        }
    }

    // The script to run to check for the calendar element
    protected final String calendarCheckScript = "$('#calendar').length";

    // Script to click on the last anchor in the calendar div, closing the window if that fails
    protected final String calendarClickScript = "try{var calendarAnchors = $('#calendar a'); calendarAnchors[calendarAnchors.length-1].click();}catch(err){Android.closeWindow();}";

    /**
     * Set in parseIntent; stays Scheduling when the intent has no extras.
     */
    private WebSchedulingType schedulingType;
    private SchedulingLaunchedFrom launchedFrom = SchedulingLaunchedFrom.UNKNOWN;
    /**
     * Becomes true once handleWorkflowParam has delivered an outcome, so later completion URLs in
     * the same activity do not reopen screens, show toasts or broadcast again.
     */
    private boolean resultHandled = false;
    /**
     * While true, handleWorkflowParam returns at once for every URL.
     */
    private boolean suppressWorkflowHandling = false;
    /**
     * Chosen in parseIntent from the scheduling mode; null until then.
     */
    private String activityTitle;

    // <editor-fold desc="Public Static Methods">
    public static Intent createCampaignIntent(Context context, @NonNull CampaignCard card)
    {
        // The workflow is sent only when non-blank; a non-blank reason for visit is sent as
        // selRfvId together with rfvStep=hide, and the campaign ID is always sent. The list goes
        // under extraParameters for parseIntent to merge.
        Intent intent = new Intent(context, WebSchedulingActivity.class);
        intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extramode", WebSchedulingType.CampaignsScheduling.getValue());

        List<Parameter> params = new ArrayList<>();
        String workflow = card.getSchedulingDetails().getWorkflow();
        if (!StringHelper.isNullOrWhiteSpace(workflow))
        {
            params.add(new Parameter("workflow", workflow));
        }

        String rfvId = card.getSchedulingDetails().getReasonForVisitId();
        if (!StringUtils.isNullOrWhiteSpace(rfvId))
        {
            params.add(new Parameter("selRfvId", rfvId));
            params.add(new Parameter("rfvStep", "hide"));
        }

        params.add(new Parameter("campaignID", card.getCampaignId()));
        intent.putParcelableArrayListExtra("extraParameters", (ArrayList) params);
        return intent;
    }

    /**
     * Returns an Android Intent for creating a new Web Scheduling Activity for the specified Care Team member
     *
     * @param context  The activity context
     * @param provider The provider object
     * @return The intent
     */
    public static Intent createCareTeamIntent(Context context, @NonNull IAppointmentComponentAPI.IAppointmentProvider provider)
    {
        Intent intent = new Intent(context, WebSchedulingActivity.class);
        // Providers that allow direct scheduling get the direct mode; all others get the
        // appointment request mode.
        if (provider.canDirectSchedule())
        {
            intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extramode", WebSchedulingType.CareTeamDirectScheduling.getValue());
        }
        else
        {
            intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extramode", WebSchedulingType.CareTeamApptRequest.getValue());
        }

        // The provider's organization is attached only with multi-organization support on;
        // otherwise parseIntent falls back to an empty, non-external organization.
        if (Session.isMultiOrgEnabled())
        {
            PEOrganizationInfo orgInfo = provider.getOrganization();
            intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extraorgkey", new OrganizationInfo(orgInfo));
        }

        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("prov", provider.getId()));
        intent.putParcelableArrayListExtra("extraParameters", parameters);
        return intent;
    }

    public static Intent createProcedureIntent(Context context, String rfvId, @Nullable String topicId, boolean dontEncryptTopic)
    {
        // No mode extra is written, so parseIntent reads code 0 and runs in Scheduling mode; the
        // procedure path is selected only by the workflow parameter.
        Intent intent = new Intent(context, WebSchedulingActivity.class);

        ArrayList parameters = new ArrayList<>();
        parameters.add(new Parameter("rfvId", rfvId));
        parameters.add(new Parameter("workflow", "procedure"));
        // topicId may be null and is passed as is; dontEncryptTopic is sent as 1 when set and as
        // an empty string otherwise.
        parameters.add(new Parameter("topic", topicId));
        parameters.add(new Parameter("dontEncryptTopic", dontEncryptTopic ? "1" : ""));

        intent.putParcelableArrayListExtra("extraParameters", parameters);

        return intent;
    }

    public static Intent createMessageIntent(Context context, String messageId, String task, OrganizationInfo orgKey) {
        // The message id and task go as mid and task parameters, alongside the given organization.
        Intent intent = new Intent(context, WebSchedulingActivity.class);
        intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extramode", WebSchedulingType.MessageScheduling.getValue());
        intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extraorgkey", orgKey);

        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("mid", messageId));
        params.add(new Parameter("task", task));
        intent.putParcelableArrayListExtra("extraParameters", (ArrayList) params);

        return intent;
    }

    public static Intent createRescheduleIntent(Context context, String csn, OrganizationInfo orgKey, @Nullable SchedulingLaunchedFrom launchedFrom)
    {
        Intent intent = new Intent(context, WebSchedulingActivity.class);
        intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extramode", WebSchedulingType.Reschedule.getValue());
        intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extraorgkey", orgKey);

        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("csn", csn));
        intent.putParcelableArrayListExtra("extraParameters", (ArrayList) params);

        // A null origin is stored as UNKNOWN's code, so the launched-from extra is always present.
        if(launchedFrom != null) {
            intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extralaunchedfrom", launchedFrom.getValue());
        }
        else {
            intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extralaunchedfrom", SchedulingLaunchedFrom.UNKNOWN.getValue());
        }

        return intent;
    }

    public static Intent createLaunchedFromIntent(Context context, SchedulingLaunchedFrom from)
    {
        // Carries only the launch origin: with no mode extra parseIntent uses code 0, Scheduling,
        // and with no organization extra it builds an empty non-external one. from must not be
        // null, since getValue is called on it.
        Intent intent = new Intent(context, WebSchedulingActivity.class);
        intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extralaunchedfrom", from.getValue());
        return intent;
    }

    /**
     * Create an Android Intent for creating a new Web Scheduling Activity
     *
     * @param context   The activity context
     * @param rfvId     The ticket ID (optional)
     * @param messageId (OPTIONAL) the message id if the scheduling was initiated from a message
     * @param task      (OPTIONAL) the message task, only used together with a message id
     * @param orgKey    The organization key
     * @param from The enum value that represents where scheduling was launched from.
     * @return The intent
     */
    public static Intent createSchedulingIntent(Context context, String rfvId, String messageId, String task, OrganizationInfo orgKey, SchedulingLaunchedFrom from)
    {
        Intent intent = new Intent(context, WebSchedulingActivity.class);
        // A non-blank message id selects message scheduling; otherwise the ticket mode is used,
        // even when no ticket id is given.
        if (!StringUtils.isNullOrWhiteSpace(messageId))
        {
            intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extramode", WebSchedulingType.MessageScheduling.getValue());
        }
        else
        {
            intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extramode", WebSchedulingType.TicketScheduling.getValue());
        }
        intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extraorgkey", orgKey);

        // Add the parameters
        if (!StringHelper.isNullOrWhiteSpace(rfvId))
        {
            // Parameters are built only for a non-blank ticket id, and mid and task are nested
            // under it, so a message id without a ticket id changes the mode but sends no mid. For
            // example rfvId null and messageId m1 give MessageScheduling with no extraParameters
            // extra at all.
            ArrayList<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter("ticketId", rfvId));
            if (!StringUtils.isNullOrWhiteSpace(messageId))
            {
                parameters.add(new Parameter("mid", messageId));
                if(!StringUtils.isNullOrWhiteSpace(task)) {
                    parameters.add(new Parameter("task", task));
                }
            }
            intent.putParcelableArrayListExtra("extraParameters", parameters);
        }

        if(from != null) {
            intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extralaunchedfrom", from.getValue());
        }
        else {
            intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extralaunchedfrom", SchedulingLaunchedFrom.UNKNOWN.getValue());
        }

        return intent;
    }

    /**
     * Create an Android Intent for creating a new Web Scheduling Activity without a ticket
     * @param context      The activity context
     * @param from         Where scheduling was launched from
     * @return The Intent
     */
    public static Intent createSchedulingIntentFrom(Context context, SchedulingLaunchedFrom from)
    {
        // Passes no ticket, message or task, so createSchedulingIntent picks the ticket mode and
        // adds no parameters.
        return WebSchedulingActivity.createSchedulingIntent(context, null, null, null, new OrganizationInfo(false), from);
    }

    /**
     * Create an Android Intent for creating a new Web Scheduling Activity for a ticket,
     * with an unknown launch origin
     * @param context      The activity context
     * @return The Intent
     */
    public static Intent createTicketSchedulingIntent(Context context, String rfvId, String messageId, String task, OrganizationInfo orgKey)
    {
        // The null origin makes createSchedulingIntent store UNKNOWN's code.
        return WebSchedulingActivity.createSchedulingIntent(context, rfvId, messageId, task, orgKey, null);
    }
    //</editor-fold>

    private List<Parameter> addDefaultParameters(List<Parameter> parameters)
    {
        // Appends the two fixed flags to the given list in place and returns that same list, so
        // the caller's list is changed; a null list is replaced by a new one holding only the
        // flags.
        if (parameters == null)
        {
            parameters = new ArrayList<>();
        }

        parameters.add(new Parameter("supportsmobilebannerlinks", "1"));
        parameters.add(new Parameter("skipmobilelogout", "1"));
        return parameters;
    }

    @Override
    protected void dismissOverlays()
    {
        // Same click-or-close logic as calendarClickScript, wrapped as a javascript: URL in a
        // function that runs at once. With no anchors, the last element is undefined, the click
        // throws, and the catch calls Android.closeWindow.
        final String script1 = "javascript:(function(){try{var calendarAnchors = $('#calendar a'); calendarAnchors[calendarAnchors.length-1].click();}catch(err){Android.closeWindow();}})()";

        // If the calendar is found, click its last anchor. Otherwise go to the previous workflow step.
        javaScriptBridge.setElementCheckListener(new WebAppJavaScriptInterface.ElementCheckListener()
        {
            @Override
            public void onElementFound()
            {
                evaluateScript(script1);
            }

            @Override
            public void onElementNotFound()
            {
                // No calendar is present, so the workflow steps back instead of clicking or
                // closing.
                previousStepWorkflow();
            }
        });

        // Ask the page whether the calendar element is present
        final String script3 = "javascript:(function(){Android.findElement($('#calendar').length);})()";
        // Runs only after the listener above is set, so the listener is in place when the page
        // reports the calendar count through Android.findElement; the count is 0 when there is no
        // calendar.
        evaluateScript(script3);
    }

    @Override
    protected void initLoadingViews()
    {
        // LOAD_DEFAULT keeps normal HTTP cache rules, and the title is whatever parseIntent chose.
        setWebViewCacheMode(WebSettings.LOAD_DEFAULT);
        setTitle(activityTitle);
    }

    @Override
    protected void handleWorkflowParam(String url)
    {
        // Acts on a url carrying "workflowcomplete=1" or the "visitdetails" mode.
        // The eCSN (or csn) value on that url is used to bring up the appointment details.

        if (suppressWorkflowHandling)
        {
            return;
        }
        // Query keys below are matched exactly, while the mode value is compared ignoring case.
        Uri link = Uri.parse(url);
        String complete = link.getQueryParameter("workflowcomplete");
        // Only the exact value 1 counts as complete; a missing key or any other value does not.
        boolean workflowComplete = complete != null && complete.equals("1");
        String mode = link.getQueryParameter("mode");
        String scheduled = link.getQueryParameter("scheduled");
        String visitsList = link.getQueryParameter("visitslist");
        String xorgId = link.getQueryParameter("xorgid");


        // Any other URL is ignored; past this check the method always ends in logoutAndFinish,
        // even when the result was already handled.
        if (!workflowComplete && !"visitdetails".equalsIgnoreCase(mode))
        {
            return;
        }

        // Clear the appointment locations
        AppointmentLocationManager.setLocationsLoaded(false);

        // Refresh the alerts
        PushAlertManager.getInstance().refreshAlerts(this, Session.getCurrentUser());

        // This is the same action refreshReceiver listens for, so besides other listeners it also
        // reloads this activity's own web view.
        Intent refreshIntent = new Intent("MyChartWebViewFragmentManager.ACTION_REFRESH");
        LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);

        // Take note if something was scheduled
        int apptCount = 1;
        // The count stays 1 when the URL has no apptcount or a blank one; apptcount=3 gives 3.
        String apptTotal = link.getQueryParameter("apptcount");
        if (!StringUtils.isNullOrWhiteSpace(apptTotal))
        {
            apptCount = Integer.valueOf(apptTotal);
        }
        JustScheduledDetails.ScheduleWebViewMode webViewMode;
        // Order matters: a reschedule session is always Reschedule whatever the URL says; then
        // mode=apptmake gives Schedule; then a scheduled parameter, OnDemandTelehealth mode or a
        // URL containing ondemandvideovisits gives Unknown; anything else is an appointment
        // request. For example workflowcomplete=1&visitslist=1 in Scheduling mode gives
        // ApptRequest.
        if(schedulingType == WebSchedulingType.Reschedule) {
            webViewMode = JustScheduledDetails.ScheduleWebViewMode.Reschedule;
        }
        else if("apptmake".equalsIgnoreCase(mode)){
            webViewMode = JustScheduledDetails.ScheduleWebViewMode.Schedule;
        }
        else if(scheduled != null || "OnDemandTelehealth".equalsIgnoreCase(mode) || url.toLowerCase().contains("ondemandvideovisits")){
            webViewMode = JustScheduledDetails.ScheduleWebViewMode.Unknown;
        }
        else {
            webViewMode = JustScheduledDetails.ScheduleWebViewMode.ApptRequest;
        }

        JustScheduledDetails justScheduledDetails = new JustScheduledDetails(true, webViewMode, apptCount);

        // eCSN is preferred and csn is read only when eCSN is absent entirely; an empty eCSN is
        // kept as an empty string and then fails the blank check below.
        String csn = link.getQueryParameter("eCSN");
        if (csn == null)
        {
            csn = link.getQueryParameter("csn");
        }

        // if have appt csn && haven't handled the result yet
        if (!StringHelper.isNullOrWhiteSpace(csn) && !resultHandled)
        {
            // When opened from visit details, the id and scheduled details go back to the caller
            // as an activity result instead of opening a new screen.
            if (launchedFrom == SchedulingLaunchedFrom.VISITDETAILS)
            {
                Intent intent = new Intent();
                intent.putExtra("eCSN", csn);
                intent.putExtra("justScheduledDetails", justScheduledDetails);
                setActivityResult(true, intent);
            }
            else
            {
                // Otherwise, when appointment details are available, they are opened for the id;
                // an xorgid on the URL gives the details an external organization with that id,
                // and without one the organization passed is null.
                if (FutureAppointmentFragment.isAppointmentDetailsAvailable())
                {
                    // If have the orgId in url, create an organizationInfo & pass to the details intent
                    OrganizationInfo orgInfo = null;
                    if (!StringUtils.isNullOrWhiteSpace(xorgId))
                    {
                        orgInfo = new OrganizationInfo();
                        orgInfo.setOrganizationId(xorgId);
                        orgInfo.setIsExternal(true);
                    }

                    // Open the appointment details for the eCSN
                    Intent bringUpDetails = FutureAppointmentFragment.createDetailsIntent(this, csn, true, orgInfo, null, justScheduledDetails);
                    if (bringUpDetails != null)
                    {
                        startActivity(bringUpDetails);
                    }

                }
                else {
                    // Without details, a session launched from the visits list broadcasts the
                    // scheduled details for the list; any other origin shows the message as a
                    // short toast, only when its text is non-blank.
                    AppointmentTextBuilder.JustScheduledMessage result = AppointmentTextBuilder.getJustScheduledMessage(justScheduledDetails, false);
                    if (launchedFrom == SchedulingLaunchedFrom.VISITSLIST)
                    {
                        Intent updateListIntent = new Intent("epic.mychart.android.library.WebSchedulingActivity.Broadcast_refresh_just_scheduled");
                        updateListIntent.putExtra("justScheduledDetails", justScheduledDetails);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(updateListIntent);
                    }
                    else
                    {
                        if(result.message != null && !StringHelper.isNullOrWhiteSpace(result.message.getText(this)))
                        {
                            Toast.makeText(this, result.message.getText(this), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                // If they are on the visit details page, close the page
                if ("visitdetails".equalsIgnoreCase(mode)) {
                    finish();
                }

                // The VISITDETAILS path above sets its own result and never reaches this flag.
                setResultFlag(true);
            }

            // don't handle result anymore
            resultHandled = true;

        }
        else { //handle webViewSch with no appt csn info, or a result that was already handled

            // Without a usable id: a visitslist parameter, or a completed workflow not launched
            // from the visits list, opens the appointments list when that feature is enabled, or
            // else shows the toast. For example workflowcomplete=1 launched from VISITSLIST skips
            // this branch and only sends the just-scheduled broadcast.
            boolean handleVisitsList = !StringHelper.isNullOrWhiteSpace(visitsList);
            boolean handleWorkflowComplete = workflowComplete && launchedFrom != SchedulingLaunchedFrom.VISITSLIST;

            if ((handleVisitsList || handleWorkflowComplete) && !resultHandled)
            {
                if (BaseFeatureType.APPOINTMENTS_LIST.isSecurityEnabled())
                {
                    // Open the appointments list
                    Intent bringUpList = AppointmentNavigator.createAppointmentListIntent(this, null, justScheduledDetails);
                    if (bringUpList != null)
                    {
                        startActivity(bringUpList);
                    }
                }
                else
                {
                    AppointmentTextBuilder.JustScheduledMessage result = AppointmentTextBuilder.getJustScheduledMessage(justScheduledDetails, false);
                    if(result.message != null && !StringHelper.isNullOrWhiteSpace(result.message.getText(this)))
                    {
                        Toast.makeText(this, result.message.getText(this), Toast.LENGTH_SHORT).show();
                    }
                }

                resultHandled = true;

            }
            else if(!resultHandled){
                // Tell listeners what was just scheduled
                Intent updateListIntent = new Intent("epic.mychart.android.library.WebSchedulingActivity.Broadcast_refresh_just_scheduled");
                updateListIntent.putExtra("justScheduledDetails", justScheduledDetails);
                LocalBroadcastManager.getInstance(this).sendBroadcast(updateListIntent);
                resultHandled = true;
            }

            // Set even when the result was handled earlier, unlike the id branch.
            setResultFlag(true);
        }

        // Reached for every completion or visit-details URL that passed the early checks.
        logoutAndFinish();
    }

    @Override
    public boolean handleBackKey()
    {
        // Before the page has loaded there is nothing to dismiss, so back closes the activity.
        if(!pageLoaded)
        {
            finish();
        }
        else if(!backPending.getAndSet(true))
        {
            // getAndSet returns the previous value, so only a press made while no back is pending
            // marks the error state and runs dismissOverlays; further presses do nothing while the
            // flag stays set.
            inErrorState = true;

            dismissOverlays();
        }

        // Returns true on every path, including after finish.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Register for broadcasted intents
        IntentFilter filter = new IntentFilter();
        filter.addAction("MyChartWebViewFragmentManager.ACTION_REFRESH");
        // Registered after super.onCreate; the receiver field is already set by its initializer,
        // which runs before onCreate.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void onDestroy()
    {
        // Pairs with the registration in onCreate; LocalBroadcastManager keeps a receiver until it
        // is unregistered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);

        super.onDestroy();
    }

    /**
     * A receiver that reloads the page when a refresh is broadcast.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Rechecks the action and guards against nulls even though the filter holds only this
            // one action.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("MyChartWebViewFragmentManager.ACTION_REFRESH"))
            {
                // Reload the scheduling page
                webView.reload();
            }
        }
    };

    @Override
    protected void parseIntent(Intent intent)
    {
        super.parseIntent(intent);
        buttonType = 1;
        loadingContainer = findViewById(R.id.Loading_Container);

        List<Parameter> parameters = new ArrayList<>();

        // Scheduling is the default without extras; with extras, a missing mode key reads as 0,
        // which is also Scheduling.
        schedulingType = WebSchedulingType.Scheduling;
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            schedulingType = WebSchedulingType.valueOf(extras.getInt("epic.mychart.android.library.appointments.WebSchedulingActivity#extramode"));
            organizationInfo = extras.getParcelable("epic.mychart.android.library.appointments.WebSchedulingActivity#extraorgkey");

            // A missing organization becomes an empty, non-external one, so the login call below
            // never gets a null organizationInfo on this path.
            if(organizationInfo == null)
            {
                organizationInfo = new OrganizationInfo("", "", false);
            }
            // An unmatched mode code shows a server error and returns before the title is chosen
            // and before any login starts.
            if(schedulingType == WebSchedulingType.Unknown)
            {
                showServerError();
                return;
            }

            launchedFrom = SchedulingLaunchedFrom.valueOf(extras.getInt("epic.mychart.android.library.appointments.WebSchedulingActivity#extralaunchedfrom"));
        }

        if (schedulingType == WebSchedulingType.Reschedule)
        {
            // Reschedule and on-demand telehealth get their own titles; every other mode uses the
            // general scheduling feature name.
            activityTitle = getString(R.string.wp_futureappointment_rescheduletitle);
        }
        else if (schedulingType == WebSchedulingType.OnDemandTelehealth)
        {
            activityTitle = BaseFeatureType.QUICKSCHEDULE.getName(this);
        }
        else
        {
            activityTitle = BaseFeatureType.WEB_SCHEDULE_APPOINTMENT.getName(this);
        }

        // Incoming query parameters come first: h2g_org_id replaces the organization with an
        // external one holding that id and is not forwarded, and each other parameter has its
        // value replaced by its decoded form before it is kept.
        if (intent.hasExtra("queryparameters"))
        {
            List<Parameter> list = intent.getParcelableArrayListExtra("queryparameters");
            if (list != null && !list.isEmpty())
            {
                for (Parameter p : list)
                {
                    if ("h2g_org_id".equalsIgnoreCase(p.getName()))
                    {
                        organizationInfo = new OrganizationInfo(p.getValue(), "", true);
                    }
                    else
                    {
                        p.setValue(p.getDecodedValue());
                        parameters.add(p);
                    }
                }
            }
        }

        // Check if there are any extra query parameters added to this activity.
        if (intent.hasExtra("extraParameters"))
        {
            // An extra is added only when no kept parameter has the same name, compared exactly
            // and case-sensitively, so incoming query parameters win; for example queryparameters
            // workflow=x and extra workflow=procedure leave workflow=x.
            List<Parameter> extraParameters = intent.getParcelableArrayListExtra("extraParameters");
            for (Parameter extraParameter: extraParameters)
            {
                boolean parameterAlreadyExists = false;
                for (Parameter parameter: parameters)
                {
                    if (parameter.getName().equals(extraParameter.getName()))
                    {
                        parameterAlreadyExists = true;
                    }
                }

                if (!parameterAlreadyExists)
                {
                    parameters.add(extraParameter);
                }
            }
        }

        // The fixed flags are appended after the duplicate check, so they are added even if a
        // same-named parameter is already present. The login uses the mode name and the
        // organization as finally resolved above.
        List<Parameter> loginParameters = addDefaultParameters(parameters);
        startWebSessionLogin(schedulingType.getMode(), loginParameters, true, organizationInfo.isExternal(), organizationInfo.getOrganizationId());
    }

    @Override
    protected boolean handleUrlOverride(WebView view, String url)
    {
        // A URL taken by tryProviderBioLink stops here; every other URL gets providerbio=true
        // added, and that changed URL is what the checks below and the base class see.
        if (tryProviderBioLink(url))
        {
            return true;
        }
        else
        {
            Uri startUrl = Uri.parse(url);
            url = UrlUtil.withQueryParameter(startUrl, "providerbio", "true").toString();
        }

        // For on-demand telehealth, a URL containing fdiredirect, webid and ecsn as case-sensitive
        // substrings sets ignoreNextOverride before the base class handles it.
        if (schedulingType == WebSchedulingType.OnDemandTelehealth && url.contains("fdiredirect") && url.contains("webid") && url.contains("ecsn"))
        {
            ignoreNextOverride = true;
        }
        return super.handleUrlOverride(view, url);
    }
}
