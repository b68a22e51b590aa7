package epic.mychart.android.library.healthsummary;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * Web fragment manager of the screening (health summary) MyChart web pages: the default behaviour.
 */
public class ScreeningWebFragmentManager extends MyChartWebViewFragmentManager {
}
