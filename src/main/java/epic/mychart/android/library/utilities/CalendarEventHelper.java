package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentTextBuilder;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;

import java.util.Date;
import java.util.TimeZone;

/**
 * A helper class used for Future Appointment Calendar event functionality
 */
public class CalendarEventHelper {

    /**
     * A deligate notifying the selection of the calendar event type
     */
    public interface CalendarChoiceListener {
        /**
         * True when the user picked the detailed option, false for the summary option.
         */
        void onSelected(boolean includeDetails);
        void onCancel();
    }

    /**
     * Generates a new calendar event intent
     *
     * @param activity The activity from which the intent is built
     * @param appointment The appointment for which the calendar event is added for
     * @param includeDetails Whether or not the detailed appointment information should be included
     * @return The calendar event intent
     */
    public static Intent createCalendarEventIntent(Activity activity, Appointment appointment, boolean includeDetails) {
        // Builds an ACTION_EDIT intent that opens a calendar app's editor, where the user saves
        // the event. Times are epoch milliseconds. All-day events are shifted so they land on
        // device-local midnight.
        String visitTitle;
        Date startTime;
        TimeZone timeZone;
        long startMillis;
        int durationMinutes;
        boolean isAllDay = false;
        // Admission and labor and delivery visits share this flag, which drives the title,
        // location and end time below.
        boolean isAdmissionOrLaborAndDelivery = appointment.isInAdmissionCategory();

        // For retrieving person's name
        Provider provider = appointment.getPrimaryProvider();
        Department department = appointment.getPrimaryDepartment();

        // Visits without a specific displayable time are added as all-day events
        if (appointment.isTimeTbdOrEmpty() || appointment.isSurgeryVisit() || appointment.hasSurgeryTimeOfDay() || appointment.shouldHideVisitTime()) {
            // All-day events carry no time of day, so only the day is kept and no end time is
            // added.
            isAllDay = true;
        }

        visitTitle = appointment.getVisitTypeTitle(activity);

        // If the arrival date is null or it is an all day event, then use the visit date instead. All day calendar events don't support time, so there's no point in having the appointment arrival time
        Date arrivalDateTime = appointment.getArrivalDateTime();
        // For all-day events the visit date replaces the arrival time, even when an arrival time
        // exists.
        if (arrivalDateTime == null || isAllDay) {
            arrivalDateTime = appointment.getDate();
        }

        // For all day events, there is some special time manipulation to make sure the calendar app interprets the event as intended.
        timeZone = appointment.getAppointmentTimeZone();
        if (!isAllDay) {
            startTime = arrivalDateTime;
            startMillis = startTime.getTime();
        }
        else {
            // adjust the start and end times so that they will be interpreted correctly...
            long appointmentTimeZoneOffset = timeZone.getOffset(new Date().getTime());
            long startTimeMillis = arrivalDateTime.getTime() + appointmentTimeZoneOffset;

            // the calendar app displays all-day events incorrectly when passed exactly midnight,
            // so offset startTimeMillis by 1ms in that case
            boolean isMidnight = startTimeMillis % 86400000L == 0;
            // Reads that wall time in the device zone. With a device offset of +1 h the example
            // becomes 23:00 UTC the day before, which is 00:00 device time. The midnight case then
            // gets +1 ms.
            startTimeMillis += -TimeZone.getDefault().getOffset(new Date().getTime());
            if (isMidnight) {
                startTimeMillis++;
            }

            // don't forget to update our all day vars with the newly calculated values
            startMillis = startTimeMillis;
            // The millis now describe device-local time, so the event zone has to change with
            // them.
            timeZone = TimeZone.getDefault();
        }

        // Set the duration to 0 if admission or labor&delivery, 60 mins if no duration is provided for the appointment and the default duration of 60.
        if (appointment.isInAdmissionCategory()) {
            durationMinutes = 0;
        } else if (appointment.getDurationMinutes() > 0 && appointment.getCanDisplayDuration()) {
            durationMinutes = appointment.getDurationMinutes();
        } else {
            durationMinutes = 60;
        }

        StringBuilder descBuilder = new StringBuilder();

        if (AppointmentTextBuilder.shouldShowTimeStamp(appointment)) {
            String timeStampString = AppointmentTextBuilder.getTimeStampText(activity, appointment);
            if (!StringHelper.isEmpty(timeStampString)) {
                descBuilder.append(timeStampString);
                descBuilder.append("\n");
            }
        }

        // The time text ends without a newline. Each later section adds a leading newline only
        // when the builder already holds text.
        if(!appointment.isTimeTbdOrEmpty() && !appointment.isArrivalPending()) {
            String dateStr = AppointmentTextBuilder.getAppointmentTimeText(activity, appointment);
            if (!dateStr.isEmpty()) {
                descBuilder.append(activity.getString(R.string.wp_appointment_calendar_appointment_time, dateStr));
            }
        }

        // Get the event title.
        String description;
        // This title is replaced below when details are not shared.
        if (isAdmissionOrLaborAndDelivery) {
            if (Session.isCurrentPatientProxy()) {
                description = activity.getString(R.string.wp_appointment_calendar_title_for_inpatient_subject,
                        visitTitle, Session.getCurrentPatientAccess().getName());
            } else {
                description = visitTitle;
            }
        } else { // Non-inpatient case.
            if (Session.isCurrentPatientProxy()) {
                // A missing provider puts an empty name in the title instead of null.
                description = activity.getString(R.string.wp_futureappointment_event_title_proxy, visitTitle, provider == null ? "" : provider.getName(),
                        Session.getCurrentPatientAccess().getName());
            } else {
                description = activity.getString(R.string.wp_futureappointment_event_title, visitTitle, provider == null ? "" : provider.getName());
            }
        }

        // Get the location to display on the calendar
        String location;
        // Location precedence is: the admission facility, then empty for virtual or home visits or
        // a missing department, then the department name.
        if (isAdmissionOrLaborAndDelivery) {
            // Admission and labor & delivery use the location of the facility
            location = appointment.getLocation().getName();
        } else if (appointment.isVirtualOrHomeVisit() || (department == null)) {
            // Virtual or home visits have no location
            // Set to empty string if there's no department
            location = "";
        }
        else {
            // Otherwise, use the department name
            location = department.getDepartmentName();
        }

        // If sharing details
        if (includeDetails) {
            // Directions: Arrival Location
            String arrivalLoc = "";
            // The arrival location comes only from an in-person visit's department.
            if (!appointment.isVirtualOrHomeVisit() && department != null) {
                arrivalLoc = department.getArrivalLocation();
            }

            // Don't add arrival location if it isn't provided
            if (!StringHelper.isEmpty(arrivalLoc)) {
                // If a value's already been added to the description, start a new line
                if (descBuilder.length() > 0) {
                    descBuilder.append("\n");
                }
                descBuilder.append(activity.getString(R.string.wp_futureappointment_event_description_arrival_location, arrivalLoc));
            }

            // Directions: Phone
            String phoneNumber = department != null ? department.getPhoneNumber() : "";
            // Telemedicine visits get no phone line, even when the department has a number.
            if (!appointment.isTelemedicine() && !StringHelper.isEmpty(phoneNumber)) {
                if (descBuilder.length() > 0) {
                    descBuilder.append("\n");
                }
                descBuilder.append(activity.getString(R.string.wp_futureappointment_event_description_phone, phoneNumber));
            }

            // Patient Instructions
            String preOpInstructions = appointment.getPatientInstructionsText();
            // Instructions are always appended, after a newline only if something came before
            // them.
            if (descBuilder.length() > 0) {
                descBuilder.append("\n");
            }
            descBuilder.append(preOpInstructions);
        }
        // If not sharing details
        else {
            // Don't use provider or patient name
            description = getNoDetailEventTitle(activity, appointment);

            // Put the generic description in and don't have a location
            if (descBuilder.length() > 0) {
                descBuilder.append("\n");
            }
            descBuilder.append(activity.getString(R.string.wp_futureappointment_event_description_lowdetail, Session.getMyChartBrandName()));
            // Clearing the location here means the EVENT_LOCATION extra is skipped below.
            location = "";
        }

        Intent calIntent = new Intent(Intent.ACTION_EDIT);

        calIntent.setType("vnd.android.cursor.item/event");

        calIntent.putExtra(CalendarContract.Events.TITLE, description);
        calIntent.putExtra(CalendarContract.Events.DESCRIPTION, descBuilder.toString());
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
        // The start is given both as the begin-time extra and as the DTSTART column.
        calIntent.putExtra(CalendarContract.Events.DTSTART, startMillis);

        // All-day events get no end time or duration extras.
        if (isAllDay) {
            calIntent.putExtra(CalendarContract.Events.ALL_DAY, true);
        }
        // If the duration is more than zero (or if admission Date time), add the end time
        else if((durationMinutes > 0) || isAdmissionOrLaborAndDelivery) {
            long endTimeMillis;
            // Admission has no known end, so its end time is the start time
            if (!isAdmissionOrLaborAndDelivery) {
                Date endTime = appointment.getDate();
                // The end is the visit date plus the duration, not the arrival time. Thirty
                // minutes adds 1,800,000 ms.
                endTimeMillis = endTime.getTime() + (durationMinutes * 60 * 1000); // Java dates are in milliseconds
            } else {
                endTimeMillis = startMillis;
            }
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimeMillis);
            calIntent.putExtra(CalendarContract.Events.DTEND, endTimeMillis);
            calIntent.putExtra(CalendarContract.Events.DURATION, durationMinutes);
        }

        // This is the appointment zone for timed events and the device zone for all-day events, as
        // set above.
        calIntent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());

        // The location extra is left out entirely when empty.
        if (!StringHelper.isEmpty(location)) {
            calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        }

        return calIntent;
    }

    /**
     * Shows an alert dialog providing the different calendar event options
     * @param context Context used to show an alert dialog
     * @param listener An event notifier for the selected calendar event option
     */
    public static void showAddToCalendarDialog(Context context, final CalendarChoiceListener listener){
        // Prepare the builder for an alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Order matters: position 0 maps to the detailed event and position 1 to the summary in
        // the switch below.
        String[] choices = { context.getString(R.string.wp_futureappointment_alert_addtocalendar_details),
                context.getString(R.string.wp_futureappointment_alert_addtocalendar_summary) };

        // Set the alert dialog item selection listener
        builder.setTitle(R.string.wp_futureappointment_addtocalendar).setItems(
                choices,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            listener.onSelected(true);
                            break;
                        case 1:
                            listener.onSelected(false);
                            break;
                        default:
                            // onCancel is reached only for an index other than 0 or 1. The dialog
                            // is dismissed in every case.
                            listener.onCancel();
                            break;
                    }

                    dialog.dismiss();
                }
        });

        // Show the alert dialog
        builder.create().show();
    }

    /**
     * Returns generic event title for a low detail calendar event
     */
    private static String getNoDetailEventTitle(Context context, Appointment appointment) {
        // With no current access there is no name and no PREADMISSION point, so the non-proxy
        // titles below are used.
        PatientAccess currentAccess = Session.getCurrentPatientAccess();

        // Proxy titles need both a proxy session and a non-empty name. Otherwise the non-proxy
        // branch applies.
        String proxyName = null;
        boolean hasPreAdmissionSecurityPoint = false;

        if (currentAccess != null) {
            proxyName = currentAccess.getName();
            hasPreAdmissionSecurityPoint = currentAccess.hasSecurityPoint("PREADMISSION");
        }

        // Generate proxy event title
        if (Session.isCurrentPatientProxy() && !StringUtils.isNullOrEmpty(proxyName)) {
            // Event description for upcoming labor and delivery appointment for when sharing calendar details is turned off and proxy
            if (appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingLD) {
                return context.getString(R.string.wp_appointment_no_detail_ld_proxy, proxyName);
            }
            // Event description for upcoming admission appointment for when sharing calendar details is turned off and proxy
            else if (appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingAdmission
                    && hasPreAdmissionSecurityPoint) {
                // The admission title needs the PREADMISSION security point; without it the
                // generic proxy title is used.
                return context.getString(R.string.wp_appointment_no_detail_admission_proxy, proxyName);
            }
            // Default event description for when sharing calendar details is turned off and proxy
            else{
                return context.getString(R.string.wp_appointment_no_detail_proxy, proxyName);
            }
        }

        // Generate non-proxy event title
        else {
            // Event description for upcoming labor and delivery appointment for when sharing calendar details is turned off (non-proxy)
            if (appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingLD) {
                return context.getString(R.string.wp_appointment_no_detail_ld);
            }
            // Event description for upcoming admission appointment for when sharing calendar details is turned off (non-proxy)
            else if (appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingAdmission
                && hasPreAdmissionSecurityPoint) {
                // The same PREADMISSION rule as in the proxy branch applies here.
                return context.getString(R.string.wp_appointment_no_detail_admission);
            }
            // Default event description for when sharing calendar details is turned off (non-proxy)
            else{
                return context.getString(R.string.wp_appointment_default_calendar_event_title);
            }
        }
    }
}
