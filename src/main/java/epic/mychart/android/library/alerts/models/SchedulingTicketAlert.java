package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPSchedulingTicketAlert;
import epic.mychart.android.library.appointments.WebSchedulingActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.WebAppUtil;

/**
 * Model object representing SchedulingTicket alert.
 */
public class SchedulingTicketAlert extends BaseAlert implements IWPSchedulingTicketAlert {
    //region Constructors
    public SchedulingTicketAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }
    //endregion

    //region IAlert Overrides
    @Override
    public boolean isNavigable() {
        return false;
    }

    @Override
    public boolean isAccountAlert() {
        return false;
    }

    /**
     * Returns whether or not the OP can navigate to the Web Scheduling Ticket Feature.
     *
     * @return True if the OP should be able to navigate to the Web Scheduling Ticket.  False otherwise.
     */
    @Override
    protected boolean isFeatureEnabled() {
        // Navigation is disabled only when the patient's organization offers ticket scheduling on
        // the web alone (see isWebSchedulingOnly).
        return !isWebSchedulingOnly();
    }

    /**
     * Returns a value indicating whether the patient belongs to a org that only has web scheduling.
     *
     * @return True if the patient belongs to a org that only has web scheduling, otherwise false.
     */
    private boolean isWebSchedulingOnly() {
        // All three conditions must hold. A patient who has both MOBSCHED and TKTSCHED is not
        // web-only. Both category checks use this alert's patient index.
        return WebAppUtil.isPatientFacingWebEnabled()
                && !Session.patientAtHasCategory("MOBSCHED", getPatientIndex())
                && Session.patientAtHasCategory("TKTSCHED", getPatientIndex());
    }

    @Override
    public Intent createIntent(@NonNull Context context) {
        // Scheduling ticket feature.
        if (Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.TICKET_SCHEDULING)) {
            // When TICKET_SCHEDULING is available, the intent is built through the scheduling
            // helper with a null second argument. Otherwise a plain intent opens
            // WebSchedulingActivity with no extras.
            return WebSchedulingActivity.createSchedulingIntentFrom(context, null);
        }
        return new Intent(context, WebSchedulingActivity.class);
    }

    @NonNull
    @Override
    public String getDisplayString(@NonNull Context context) {
        // This wording takes no count. The patient-name variant replaces it when the patient name
        // is shown.
        String displayString = context.getString(R.string.wp_alert_schedulingticket);
        if (ActivityUtil.shouldShowPatientName(getPatient())) {
            displayString = context.getString(R.string.wp_alert_schedulingticket_pt, getPatient().getNickname());
        }
        return displayString;
    }

    @Override
    public Bitmap getIcon() {
        return BaseFeatureType.SCHEDULE_APPOINTMENT.getBitmap();
    }

    @Override
    public int getIconResource() {
        return R.drawable.branding_springboard_appointments;
    }
    //endregion

}
