package epic.mychart.android.library.location.interfaces;

/** Listener for arrival status observer **/
public interface ArrivalStatusListener {
    /**
     * Called when the observed arrival status changes, reporting whether arrival was updated.
     */
    void onStatusChanged(boolean isArrivalUpdated);
}
