package epic.mychart.android.library.accountsettings;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * Web view manager of the personal information (contact verification) page.
 */
public class PersonalInformationFragmentManager extends MyChartWebViewFragmentManager {
}
