package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * Web fragment manager of a MyChart web page opened for a deep link: the page linking back to that same deep link
 * does not launch it again.
 */
public class DeepLinkWebFragmentManager extends MyChartWebViewFragmentManager {
    private final String deepLinkUrl;

    public DeepLinkWebFragmentManager(String deepLinkUrl) {
        this.deepLinkUrl = deepLinkUrl;
    }

    @Override
    public void onDeepLink(MyChartWebViewFragment myChartWebViewFragment, IDeepLink deepLink, PEOrganizationInfo organizationInfo) {
        if (deepLinkUrl != null && new DeepLink(deepLinkUrl).isSchemeInsensitiveEqual(deepLink.getUrl())) {
            return;
        }
        super.onDeepLink(myChartWebViewFragment, deepLink, organizationInfo);
    }
}
