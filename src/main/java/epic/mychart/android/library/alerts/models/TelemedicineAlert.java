/*
 * Models a video visit alert built from alert info: an appointment date, provider, appointment id,
 * remote organization details, and a description that marks the visit as on-demand or
 * cross-organization. The two flags decide both the tap target and the text. A cross-organization
 * alert opens that appointment's details for the remote organization when telemedicine and the
 * details screen are available. Any other alert opens one appointment's details when the count is
 * 1, or else the appointment list. Either path may return null. The text for a cross-organization
 * alert depends on the remote name and on whether telemedicine is enabled. Other alerts need a
 * date and a provider, and otherwise get an empty string.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFactory;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPTelemedicineAlert;
import epic.mychart.android.library.appointments.AppointmentNavigator;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.StringHelper;

/**
 * Defines the telemedicine alert.
 */
public class TelemedicineAlert extends BaseAlert implements IWPTelemedicineAlert {
    //region Members
    private AlertFactory appointmentDate;
    private String providerName;
    private String appointmentId;
    private boolean onDemand;
    private boolean crossOrg;
    private String remoteOrgName;
    private String remoteOrgId;

    /**
     * These are compared for exact equality with the DESCRIPTION value, so case or extra
     * whitespace makes both flags false.
     */
    private final String onDemandValue = "ondemand";
    private final String crossOrgValue = "xorg";
    //endregion

    //region Constructor
    public TelemedicineAlert(@NonNull Context context, @NonNull DummyAlert dummyAlert) {
        super(dummyAlert);
        // The appointment date is built by AlertFactory from the same alert data; getDisplayString
        // checks it for null before using it.
        appointmentDate = AlertFactory.forAppointment(context, dummyAlert);
        providerName = dummyAlert.getAlertInfo().getProviderName();
        // The appointment id comes from the alert's KEY value and is passed to the details screen
        // as given.
        appointmentId = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);
        String description = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.DESCRIPTION);

        // Calling equals on the constant makes a null description give false instead of throwing.
        // A description cannot match both values, so at most one flag is set.
        onDemand = onDemandValue.equals(description);
        crossOrg = crossOrgValue.equals(description);
        // The remote organization name and id matter only when crossOrg is true; the name chooses
        // the display text and the id goes into OrganizationInfo.
        remoteOrgName = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.VIDEO_VISIT_REMOTE_ORGANIZATION_NAME);
        remoteOrgId = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.VIDEO_VISIT_REMOTE_ORGANIZATION_ID);
    }
    //endregion

    //region BaseAlert Overrides
    @Override
    public Intent createIntent(@NonNull Context context) {
        Intent intent = null;

        // A cross-organization alert never falls back to the appointment list, so it gives null
        // when telemedicine or the details screen is unavailable.
        if (crossOrg) {
            if (TelemedicineUtil.isTelemedicineEnabled() && FutureAppointmentFragment.isAvailable(getPatientIndex())) {
                // The remote organization id is wrapped with a null second argument and true as
                // the third, then passed along with true to open the appointment for that
                // organization.
                OrganizationInfo remoteOrgIdInfo = new OrganizationInfo(remoteOrgId, null, true);

                intent = FutureAppointmentFragment.makeIntent(context, getAppointmentId(), true, remoteOrgIdInfo, null, null);
            }
        } else {
            // Example: a count of 1 with details available opens that appointment; a count of 2,
            // or details unavailable, moves on to the list check below.
            if (getCount() == 1 && FutureAppointmentFragment.isAvailable(getPatientIndex())) {
                intent = FutureAppointmentFragment.makeIntent(context, getAppointmentId(), false, null, null, null);
            }

            // The null check keeps this fallback from replacing a details intent already built
            // above.
            if (intent == null && AppointmentNavigator.isAvailable(getPatientIndex())) {
                intent = AppointmentNavigator.makeIntent(context);
            }
        }

        // Null is returned when none of the availability checks pass, and no dialog is shown here.
        return intent;
    }

    @Override
    public boolean isNavigable() {
        return true;
    }
    //endregion

    //region Helper Methods
    @NonNull
    @Override
    public String getDisplayString(@NonNull Context context) {
        String displayString = "";
        // A cross-organization alert returns early, so the date, provider and on-demand rules
        // below never apply to it.
        if (crossOrg) {
            String noOrgNameString = context.getString(R.string.wp_alert_cross_org_telemedicine_no_org_name);
            String crossOrgString = context.getString(R.string.wp_alert_cross_org_telemedicine, remoteOrgName);
            // With telemedicine disabled, both candidate strings are swapped for the disabled
            // wording before the choice on the remote name.
            if (!TelemedicineUtil.isTelemedicineEnabled()) {
                noOrgNameString = context.getString(R.string.wp_alert_cross_org_disabled_telemedicine_no_org_name);
                crossOrgString = context.getString(R.string.wp_alert_cross_org_disabled_telemedicine, remoteOrgName);
            }
            // A null, empty or whitespace-only remote name selects the wording without an
            // organization name.
            displayString = StringUtils.isNullOrWhiteSpace(remoteOrgName) ? noOrgNameString : crossOrgString;
            return displayString;
        }

        // Both values are required; if either is missing, the empty string is returned.
        if ((getAppointmentDate() != null) &&
                !StringHelper.isNullOrEmpty(getProviderName())) {
            if (ActivityUtil.shouldShowPatientName(getPatient())) {// Proxy access
                displayString = context.getString(R.string.wp_alert_telemedicine_pt, getPatient().getNickname(), getAppointmentDate().getFormattedDate(),
                        getAppointmentDate().getFormattedTime(), getProviderName());
                // The checks run in order: on-demand takes priority over the same-day wording,
                // which drops the date, and the full date-and-time string is kept otherwise.
                if (onDemand) {
                    displayString = context.getString(R.string.wp_alert_telemedicine_pt_ondemand, getPatient().getNickname(), getProviderName());
                } else if (getAppointmentDate().isToday()) {
                    displayString = context.getString(R.string.wp_alert_telemedicine_pt_today, getPatient().getNickname(),
                            getAppointmentDate().getFormattedTime(), getProviderName());
                }
            } else { // Regular access
                displayString = context.getString(R.string.wp_alert_telemedicine, getAppointmentDate().getFormattedDate(),
                        getAppointmentDate().getFormattedTime(), getProviderName());
                if (onDemand) {
                    displayString = context.getString(R.string.wp_alert_telemedicine_ondemand, getProviderName());
                } else if (getAppointmentDate().isToday()) {
                    displayString = context.getString(R.string.wp_alert_telemedicine_today, getAppointmentDate().getFormattedTime(),
                            getProviderName());
                }
            }
        }
        return displayString;
    }

    @Override
    public Bitmap getIcon() {
        return BaseFeatureType.APPOINTMENTS_LIST.getBitmap();
    }

    @Override
    public int getIconResource() {
        return R.drawable.branding_springboard_appointments;
    }
    //endregion

    //region Getters

    /**
     * @return AppointmentDate The date for this appointment.
     */
    @Override
    public IWPFormattedDate getAppointmentDate() {
        return appointmentDate;
    }

    /**
     * @return ProviderName The name of the provider for this appointment.
     */
    @Override
    public String getProviderName() {
        return providerName;
    }

    /**
     * @return AppointmentId The Id for this appointment.
     */
    @Override
    public String getAppointmentId() {
        return appointmentId;
    }

    /**
     * @return The number of appointments indicated by this alert.
     */
    @Override
    public int getCount() {
        // The count field is inherited from BaseAlert and returned unchanged; createIntent uses it
        // to choose the single-appointment path.
        return count;
    }

    @Override
    public boolean isAccountAlert() {
        return false;
    }

    @Override
    protected boolean isFeatureEnabled() {
        return false;
    }
    //endregion

    public boolean isCrossOrg() {
        // This exposes the flag set from the "xorg" description in the constructor.
        return crossOrg;
    }
}
