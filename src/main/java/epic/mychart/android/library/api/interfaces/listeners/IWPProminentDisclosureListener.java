package epic.mychart.android.library.api.interfaces.listeners;

import android.content.Context;

/**
 * Lets the host app show its own prominent disclosure before permissions are requested.
 */
public interface IWPProminentDisclosureListener {
    /**
     * @return true if the app shows the disclosure and will call back the completion.
     */
    boolean handleProminentDisclosure(Context context, String[] permissions, IWPProminentDisclosureCompletion completion);

    /** Called with whether the permission request should continue. */
    interface IWPProminentDisclosureCompletion {
        void onComplete(boolean shouldContinue);
    }
}
