package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.utilities.Session;

/**
 * The theme in use: the logged-in organization's, else the current server's.
 */
public final class ThemeHelper {
    private ThemeHelper() {
    }

    public static IPETheme getTheme() {
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme == null) {
            theme = Session.getServer();
        }
        // before login no organization is chosen yet: the default branding
        return theme != null ? theme : new MyChartBrandingConfiguration();
    }
}
