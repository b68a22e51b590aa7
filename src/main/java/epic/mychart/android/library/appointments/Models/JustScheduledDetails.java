/*
 * Immutable record of whether the web scheduling flow just scheduled something, in which mode, and
 * how many appointments, passed between components as a Parcel.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What was just scheduled from the web scheduling workflow: whether anything was, how, and how many visits.
 */
public class JustScheduledDetails implements Parcelable {
    public enum ScheduleWebViewMode {
        Unknown,
        Schedule,
        Reschedule,
        ApptRequest
    }

    private final boolean justScheduled;
    private final ScheduleWebViewMode mode;
    private final int numAppts;

    public JustScheduledDetails(boolean justScheduled, ScheduleWebViewMode mode, int numAppts) {
        this.justScheduled = justScheduled;
        // A null mode becomes Unknown, so mode is never null and writeToParcel can always call
        // ordinal().
        this.mode = mode == null ? ScheduleWebViewMode.Unknown : mode;
        this.numAppts = numAppts;
    }

    protected JustScheduledDetails(Parcel in) {
        justScheduled = in.readByte() != 0;
        // The mode travels as its ordinal, so the order of the enum constants is part of the
        // Parcel format. Reschedule is written as 2 and read back through values()[2]. Reordering
        // or inserting constants shifts what a written number means, and an out-of-range number
        // throws.
        mode = ScheduleWebViewMode.values()[in.readInt()];
        numAppts = in.readInt();
    }

    public boolean getJustScheduled() {
        return justScheduled;
    }

    public ScheduleWebViewMode getMode() {
        return mode;
    }

    public int getNumAppts() {
        return numAppts;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One byte for the flag, then the mode ordinal and the count, matching the read order.
        dest.writeByte((byte) (justScheduled ? 1 : 0));
        dest.writeInt(mode.ordinal());
        dest.writeInt(numAppts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JustScheduledDetails> CREATOR = new Creator<JustScheduledDetails>() {
        @Override
        public JustScheduledDetails createFromParcel(Parcel in) {
            return new JustScheduledDetails(in);
        }

        @Override
        public JustScheduledDetails[] newArray(int size) {
            return new JustScheduledDetails[size];
        }
    };
}
