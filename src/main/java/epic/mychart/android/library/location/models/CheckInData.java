/*
 * Carries one appointment's check-in state between components as a Parcelable: the appointment
 * CSN, check-in time, patient, which arrival mechanisms apply, whether check-in completed, and the
 * monitored appointment. writeToParcel and the Parcel constructor must keep the same field order,
 * including the four-slot boolean array. The monitored appointment travels as its encrypted JSON
 * string, with an empty string written when there is none.
 */
package epic.mychart.android.library.location.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.StringHelper;

import java.util.Date;

public class CheckInData implements Parcelable{
    private String appointmentCsn;
    private Date checkInTime;
    private PatientAccess patient;
    private boolean bluetoothBeacons;
    private boolean userInitiated;
    private boolean geolocationEnabled;
    private MonitoredForArrivalAppointment monitoring;
    private boolean checkedIn;

    /**
     * checkInCompleted, second in the argument list, is stored as checkedIn; the mechanism flags
     * are kept as given.
     */
    public CheckInData(String appointmentCsn, boolean checkInCompleted, Date checkInTime, PatientAccess patient,
                       boolean bluetoothBeacons, boolean userInitiated, boolean isGeolocationEnabled, MonitoredForArrivalAppointment monitoring) {
        this.appointmentCsn = appointmentCsn;
        this.checkedIn = checkInCompleted;
        this.checkInTime = checkInTime;
        this.patient = patient;
        this.bluetoothBeacons = bluetoothBeacons;
        this.userInitiated = userInitiated;
        this.geolocationEnabled = isGeolocationEnabled;
        this.monitoring = monitoring;
    }

    /**
     * Beacons win over user-initiated, which wins over geolocation; with neither of the first two
     * flags set the result is GEOLOCATION, even when geolocationEnabled is false.
     */
    public WPAPIAppointmentSelfArrivalMechanism getSelfArrivalMechanism() {

        if (isBluetoothBeacons())
            return WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS;

        if (isUserInitiated())
            return WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED;

        return WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION;
    }

    /**
     * Returns true only when the flag is set and a monitored appointment exists whose org id and
     * first user id are both non-empty; for example, flag true with null monitoring gives false.
     */
    public boolean isGeolocationEnabled() {
        // geolocation needs a monitored appointment with an org id and a user id
        return geolocationEnabled && (getMonitoring() == null || StringHelper.isEmpty(getMonitoring().getOrgId()) || StringHelper.isEmpty(getMonitoring().getFirstUserId())) ? false : geolocationEnabled;
    }

    private CheckInData(Parcel in) {
        this.appointmentCsn = in.readString();
        this.checkInTime = (Date) in.readSerializable();
        this.patient = (PatientAccess) in.readParcelable(PatientAccess.class.getClassLoader());
        // The slot order bluetoothBeacons, geolocationEnabled, userInitiated, checkedIn and the
        // length 4 must match writeToParcel, or the values land in the wrong fields or reading
        // fails.
        boolean[] boolArray = new boolean[4];
        in.readBooleanArray(boolArray);
        this.bluetoothBeacons = boolArray[0];
        this.geolocationEnabled = boolArray[1];
        this.userInitiated = boolArray[2];
        this.checkedIn = boolArray[3];
        String monitoringString = in.readString();
        // A null or empty string means no monitored appointment was written; anything else goes to
        // the MonitoredForArrivalAppointment constructor, which leaves its fields unset if
        // decryption fails.
        if (StringUtils.isNullOrEmpty(monitoringString)) {
            this.monitoring = null;
        } else {
            this.monitoring = new MonitoredForArrivalAppointment(monitoringString);
        }
    }

    /**
     * Leaves every field at its Java default: null references and false flags.
     */
    public CheckInData(){}

    public MonitoredForArrivalAppointment getMonitoring() {
        return monitoring;
    }

    public String getAppointmentCsn() {
        return appointmentCsn;
    }

    public Date getCheckInTime() { return checkInTime; }

    public PatientAccess getPatient() { return patient; }

    public boolean isBluetoothBeacons() {
        return bluetoothBeacons;
    }

    public boolean isUserInitiated() {
        return userInitiated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appointmentCsn);
        // The Date is written as a Serializable and cast back on read.
        dest.writeSerializable(this.checkInTime);
        dest.writeParcelable(this.patient, flags);

        boolean[] boolArray = new boolean[4];
        boolArray[0] = this.bluetoothBeacons;
        boolArray[1] = this.geolocationEnabled;
        boolArray[2] = this.userInitiated;
        boolArray[3] = this.checkedIn;
        dest.writeBooleanArray(boolArray);

        // The monitored appointment is written as its encrypted JSON representation
        if (this.monitoring != null)
            dest.writeString(this.monitoring.getEncryptedJson());
        else
            dest.writeString("");
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the private Parcel
     * constructor.
     */
    public static final Creator<CheckInData> CREATOR = new Creator<CheckInData>() {
        @Override
        public CheckInData createFromParcel(Parcel in) {
            return new CheckInData(in);
        }

        @Override
        public CheckInData[] newArray(int size) {
            return new CheckInData[size];
        }
    };
}
