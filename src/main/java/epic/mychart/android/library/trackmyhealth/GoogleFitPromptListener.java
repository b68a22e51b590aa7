package epic.mychart.android.library.trackmyhealth;

/**
 * Answer to the prompt asking to read the patient's Google Fit data.
 */
interface GoogleFitPromptListener {
    /**
     * The patient said no; onAccept is the yes answer.
     */
    void onDecline();

    void onAccept();
}
