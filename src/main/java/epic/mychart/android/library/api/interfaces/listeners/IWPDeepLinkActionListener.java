package epic.mychart.android.library.api.interfaces.listeners;

import java.util.Map;

import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.IWPPerson;

/**
 * Lets the host app take over deep links and person switches.
 */
public interface IWPDeepLinkActionListener {
    /**
     * @return true if the app handled the deep link itself.
     */
    boolean onDeepLinkInvoked(IWPDeepLink deepLink, Map<String, String> queryParams);

    /**
     * @return true if the deep link may switch to the given person.
     */
    boolean shouldExecuteDeepLink(IWPDeepLink deepLink, IWPPerson person);
}
