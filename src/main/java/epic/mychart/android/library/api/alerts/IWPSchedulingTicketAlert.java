package epic.mychart.android.library.api.alerts;

/** Alert about a scheduling ticket. */
public interface IWPSchedulingTicketAlert extends IWPAlert {
}
