/*
 * Binds a list of monitored appointments to rows of a debug list layout, one row per appointment.
 * Each row shows either iBeacon identifiers or geofence coordinates, with matching labels and
 * icon, followed by the arrival window, CSN and org id. The adapter keeps the caller's list
 * reference rather than a copy, so the row count and bound values follow that list's current
 * contents. Empty strings are shown as "None".
 */
package epic.mychart.android.library.location;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.StringHelper;

import java.util.List;

public class AppointmentMonitorAdapter extends RecyclerView.Adapter<AppointmentMonitorAdapter.MonitorViewHolder> {

    private List<MonitoredForArrivalAppointment> appointments;
    public AppointmentMonitorAdapter(List<MonitoredForArrivalAppointment> appointmentList) {
        this.appointments = appointmentList;
    }

    @Override
    public void onBindViewHolder(MonitorViewHolder viewHolder, int index) {
        // Guards against a position beyond the list, which can happen if the list shrinks before
        // the adapter is told.
        if (index >= this.appointments.size()) { return; }

        MonitoredForArrivalAppointment currentAppointment = this.appointments.get(index);
        if (currentAppointment == null) { return; }

        // iBeacon is checked first, so an appointment that uses both an iBeacon and a geofence is
        // shown with its beacon identifiers.
        if (LocationUtil.usesIBeacon(currentAppointment)) {
            viewHolder.iconView.setImageResource(R.drawable.wp_icon_bluetooth);
            viewHolder.firstLabel.setText("UUID");
            viewHolder.secondLabel.setText("Major Value");
            viewHolder.thirdLabel.setText("Minor Value");
            viewHolder.firstValue.setText(valueOrNone(currentAppointment.getIBeaconUuid()));
            viewHolder.secondValue.setText(valueOrNone(currentAppointment.getIBeaconMajor()));
            viewHolder.thirdValue.setText(valueOrNone(currentAppointment.getIBeaconMinor()));
        } else {
            // For an appointment that is neither iBeacon nor geofence, or whose geofence object is
            // missing, the method returns here. None of the row's text is set in that case,
            // including the window, CSN and org id fields.
            if (!LocationUtil.usesGeofence(currentAppointment) || currentAppointment.getGeofence() == null) { return; }
            viewHolder.iconView.setImageResource(R.drawable.wp_icon_location);
            viewHolder.firstLabel.setText("Latitude");
            viewHolder.secondLabel.setText("Longitude");
            viewHolder.thirdLabel.setText("Radius");
            viewHolder.firstValue.setText(valueOrNone(String.valueOf(currentAppointment.getGeofence().getLatitude())));
            viewHolder.secondValue.setText(valueOrNone(String.valueOf(currentAppointment.getGeofence().getLongitude())));
            viewHolder.thirdValue.setText(valueOrNone(String.valueOf(currentAppointment.getGeofence().getRadius())));
        }

        // These four fields are reached only after one of the two region branches has filled the
        // labels.
        viewHolder.windowStartView.setText(valueOrNone(currentAppointment.getArrivalWindowStartTime().toString()));
        viewHolder.windowEndView.setText(valueOrNone(currentAppointment.getArrivalWindowEndTime().toString()));
        viewHolder.csnView.setText(valueOrNone(currentAppointment.getCsn()));
        viewHolder.orgIdView.setText(valueOrNone(currentAppointment.getOrgId()));
    }

    @Override
    public MonitorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params, while leaving RecyclerView to attach the row itself.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.wp_apt_monitoring_debug_list_item, parent, false);
        return new MonitorViewHolder(view);
    }

    /**
     * Substitutes "None" for whatever StringHelper.isEmpty treats as empty. A value such as "12"
     * is returned unchanged.
     */
    private String valueOrNone(String str) {
        if (StringHelper.isEmpty(str)) {
            return "None";
        } else {
            return str;
        }
    }

    @Override
    public int getItemCount() {
        return appointments.size();
    }

    /**
     * Looks up each row's views once when the row is created, so binding only sets text and images
     * on the cached references.
     */
    public static class MonitorViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView firstLabel;
        TextView firstValue;
        TextView secondLabel;
        TextView secondValue;
        TextView thirdLabel;
        TextView thirdValue;
        TextView windowStartView;
        TextView windowEndView;
        TextView csnView;
        TextView orgIdView;

        public MonitorViewHolder(ViewGroup v) {
            super(v);
            iconView = (ImageView) v.findViewById(R.id.wp_regionmonitor_regiontypeicon);
            firstLabel = (TextView) v.findViewById(R.id.wp_regionmonitor_firstidentifier_label);
            firstValue = (TextView) v.findViewById(R.id.wp_regionmonitor_firstidentifier_value);
            secondLabel = (TextView) v.findViewById(R.id.wp_regionmonitor_secondidentifier_label);
            secondValue = (TextView) v.findViewById(R.id.wp_regionmonitor_secondidentifier_value);
            thirdLabel = (TextView) v.findViewById(R.id.wp_regionmonitor_thirdidentifier_label);
            thirdValue = (TextView) v.findViewById(R.id.wp_regionmonitor_thirdidentifier_value);
            windowStartView = (TextView) v.findViewById(R.id.wp_regionmonitor_windowstarttime_value);
            windowEndView = (TextView) v.findViewById(R.id.wp_regionmonitor_windowendime_value);
            csnView = (TextView) v.findViewById(R.id.wp_regionmonitor_CSN_value);
            orgIdView = (TextView) v.findViewById(R.id.wp_regionmonitor_orgid_value);
        }

    }
}
