package epic.mychart.android.library.api.classes;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * API access to the state of the current user.
 */
public final class WPAPIUserManager {
    private WPAPIUserManager() {
    }

    /**
     * @return FULLY_AUTHENTICATED after a full login, LIMITED_AUTHENTICATION while only a restricted access
     * (prelogin) session for this organization is active, NOT_AUTHENTICATED otherwise.
     */
    public static WPAPIAuthenticationStatus getAuthenticationStatus() {
        if (ActivityUtil.isLoggedIn()) {
            return WPAPIAuthenticationStatus.FULLY_AUTHENTICATED;
        }
        IMyChartRefComponentAPI refApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (refApi != null && Session.getWebServer() != null && refApi.isLoggedIn()) {
            return WPAPIAuthenticationStatus.LIMITED_AUTHENTICATION;
        }
        return WPAPIAuthenticationStatus.NOT_AUTHENTICATED;
    }
}
