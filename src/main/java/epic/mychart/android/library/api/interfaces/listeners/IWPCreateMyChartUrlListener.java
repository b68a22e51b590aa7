package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.interfaces.IWPMyChartUrlResponse;

/**
 * Receives a MyChart url created for a custom mode.
 */
public interface IWPCreateMyChartUrlListener {
    void onUrlCreated(IWPMyChartUrlResponse response);

    void onUrlCreationFailed(WPAPIError error);
}
