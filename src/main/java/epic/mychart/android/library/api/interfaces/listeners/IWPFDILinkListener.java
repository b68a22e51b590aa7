package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.classes.WPAPIError;

/**
 * Receives the url of an FDI link.
 */
public interface IWPFDILinkListener {
    void didGetUrlString(String url);

    void didFailToGetUrl(WPAPIError error);
}
