package epic.mychart.android.library.googlefit;

/**
 * Outcome of uploading Google Fit readings to the server.
 */
enum GoogleFitSyncResult {
    SUCCESS,
    DISCONNECTED,
    TIMEOUT,
    FAILED
}
