/*
 * Holds one appointment arrival event, and Gson maps its five fields to and from the server's
 * field names. equals and hashCode both use all five fields, so two events match only when type,
 * time, CSN, patient index and self-arrival mechanism all agree.
 */
package epic.mychart.android.library.location.models

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * This class is the pojo for tracking Appointment Arrival Event data.
 *
 *
 * AppointmentArrivalEvents include metadata such as when the event occurred and the appointment
 * that the event occurred on.
 */
class AppointmentArrivalEvent(
    @field:SerializedName("ArrivalEventType") val eventType: Int,
    @field:SerializedName("ArrivalEventTime") private val eventTime: Date,
    @field:SerializedName("CSN") val csn: String,
    @field:SerializedName("PatientIndex") private val patientIndex: Int,
    @field:SerializedName("SelfArrivalMechanism") private val selfArrivalMechanism: Int
) {

    /**
     * Reference equality is checked first; a non-AppointmentArrivalEvent argument or null yields
     * false before any field is compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AppointmentArrivalEvent) {
            return false
        }
        if (eventType != other.eventType) {
            return false
        }
        // Date equality compares millisecond timestamps, so two events created a millisecond apart
        // are unequal.
        if (eventTime != other.eventTime) {
            return false
        }
        if (csn != other.csn) {
            return false
        }
        if (patientIndex != other.patientIndex) {
            return false
        }
        return (selfArrivalMechanism == other.selfArrivalMechanism)
    }

    /**
     * Uses the same five fields as equals in a 31-multiplier chain, keeping equal events at equal
     * hashes. For example, eventType 10 seeds result with 10, then each later field adds onto 31
     * times the running value.
     */
    override fun hashCode(): Int {
        var result = eventType
        result = 31 * result + eventTime.hashCode()
        result = 31 * result + csn.hashCode()
        result = 31 * result + patientIndex
        result = 31 * result + selfArrivalMechanism
        return result
    }

    /**
     * Includes the private fields, so logged output shows every value that equals compares.
     */
    override fun toString(): String {
        return ("ArrivalEvent(eventType=" + eventType
                + ", eventTime=" + eventTime
                + ", csn=" + csn
                + ", patientIndex=" + patientIndex
                + ", SelfArrivalMechanism=" + selfArrivalMechanism + ")")
    }
}
