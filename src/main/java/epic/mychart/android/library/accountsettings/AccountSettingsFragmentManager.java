package epic.mychart.android.library.accountsettings;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * Web view manager of the account settings pages.
 */
public class AccountSettingsFragmentManager extends MyChartWebViewFragmentManager {
}
